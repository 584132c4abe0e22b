/*
 * Stand-in routes of the school server for the campus card: /yktnjmu/his, a card holder's transactions
 * of one type (inputObject: 13 存入, 14 提现, 15 消费, 16 转账, 17 补助, 18 扣款), grouped by month, newest
 * first. The transactions are kept in memory, seeded from stubs/server/data/stubdata/onecard.json.
 */
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class OneCardRoutes {

	public static void register(final SchoolServer s) {
		final List<JSONObject> transactions = JSON.parseObject(StubServer.data("onecard.json")).getJSONArray("transactions")
				.toJavaList(JSONObject.class);
		s.route("/yktnjmu/his", req -> {
			String account = req.str("userName");
			if (account == null || s.userByAccount(account) == null) {
				return StubServer.fail("1001");
			}
			String type = req.str("inputObject");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject t : transactions) {
				if (account.equals(t.getString("account")) && t.getString("type").equals(type)) {
					rows.add(t);
				}
			}
			// "yyyy/MM/dd HH:mm:ss" sorts as text
			rows.sort(Comparator.comparing((JSONObject t) -> t.getString("effectdate")).reversed());
			JSONArray months = new JSONArray();
			JSONObject month = null;
			for (JSONObject t : rows) {
				String d = t.getString("effectdate");
				String key = d.substring(0, 4) + "年" + d.substring(5, 7) + "月";
				if (month == null || !key.equals(month.getString("key"))) {
					month = new JSONObject(true);
					month.put("key", key);
					month.put("value", new JSONArray());
					months.add(month);
				}
				JSONObject row = new JSONObject(true);
				for (String f : new String[] { "effectdate", "sysname1", "ftranAmt", "fcardBalance" }) {
					row.put(f, t.get(f));
				}
				month.getJSONArray("value").add(row);
			}
			return StubServer.ok(months);
		});
	}
}
