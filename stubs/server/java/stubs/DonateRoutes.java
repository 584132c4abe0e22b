/*
 * Stand-in routes of the school server for donations: the donation orders of each user (the app sends
 * userId 1 for donors who are not logged in, so anonymous orders are kept under 1), their status
 * ("1" waiting for payment, "2" cancelled, "3" done) and the user's totals. Each order names the
 * notifyUrl where the payment service would send its notice that the order was paid; the app only hands
 * it on to the payment SDK, whose stand-in contacts nobody, so nothing marks an order done here: the
 * done ones are seed data.
 * Seed data: stubs/server/data/stubdata/donate.json.
 */
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class DonateRoutes {

	public static void register(final SchoolServer s) {
		final JSONObject data = JSON.parseObject(StubServer.data("donate.json"));
		final String sellerEmail = data.getString("sellerEmail");
		final String notifyUrl = "http://" + StubServer.host() + ":" + SchoolServer.PORT + "/activeschool/donate/notify";
		final List<JSONObject> orders = new CopyOnWriteArrayList<JSONObject>();
		final AtomicInteger nextId = new AtomicInteger(1);
		for (Object o : data.getJSONArray("donates")) {
			JSONObject order = (JSONObject) o;
			order.put("totalFee", order.getDouble("totalFee"));
			order.put("sellerEmail", sellerEmail);
			order.put("notifyUrl", notifyUrl);
			orders.add(order);
			nextId.set(Math.max(nextId.get(), order.getInteger("donorId") + 1));
		}

		// A new order waiting for payment, for the user (or 1 for anonymous donors).
		s.route("/donate/generatorOrder", req -> {
			Double fee = req.params.getDouble("totalFee");
			if (fee == null || fee <= 0) {
				return StubServer.fail("15003");
			}
			Date now = new Date();
			int donorId = nextId.getAndIncrement();
			JSONObject order = new JSONObject(true);
			order.put("donorId", donorId);
			order.put("userId", req.integer("userId"));
			order.put("isAnonymous", req.str("isAnonymous"));
			order.put("totalFee", fee);
			order.put("outTradeNo", "DN" + new SimpleDateFormat("yyyyMMddHHmmss").format(now) + String.format("%04d", donorId));
			order.put("gmtCreate", new SimpleDateFormat(StubServer.TIME).format(now));
			order.put("tradeStatus", "1");
			order.put("sellerEmail", sellerEmail);
			order.put("notifyUrl", notifyUrl);
			orders.add(order);
			return StubServer.ok(StubServer.list(order));
		});

		// One page (1-based) of the user's orders, newest first, with the count and sum of the done ones.
		s.route("/donate/queryDonateList", req -> {
			Integer userId = req.integer("userId");
			int pageIndex = req.integer("pageIndex") == null ? 1 : req.integer("pageIndex");
			int pageSize = req.integer("pageSize") == null ? 30 : req.integer("pageSize");
			List<JSONObject> mine = new ArrayList<JSONObject>();
			int count = 0;
			BigDecimal sum = BigDecimal.ZERO;
			for (JSONObject order : orders) {
				if (order.getInteger("userId").equals(userId)) {
					mine.add(order);
					if ("3".equals(order.getString("tradeStatus"))) {
						count++;
						sum = sum.add(BigDecimal.valueOf(order.getDouble("totalFee")));
					}
				}
			}
			mine.sort((a, b) -> {
				int c = b.getString("gmtCreate").compareTo(a.getString("gmtCreate"));
				return c != 0 ? c : b.getInteger("donorId") - a.getInteger("donorId");
			});
			JSONObject total = new JSONObject(true);
			total.put("totalCount", count);
			total.put("totalFee", sum.doubleValue());
			JSONObject result = new JSONObject(true);
			result.put("donates", StubServer.page(mine, pageIndex - 1, pageSize));
			result.put("total", total);
			return StubServer.ok(StubServer.list(result));
		});

		// Deletes one of the user's orders; a done one stays.
		s.route("/donate/deleteDonate", req -> {
			JSONObject order = find(orders, "donorId", req.str("donorId"));
			if (order == null || !order.getInteger("userId").equals(req.integer("userId"))) {
				return StubServer.fail("15002");
			}
			if ("3".equals(order.getString("tradeStatus"))) {
				return StubServer.fail("15001");
			}
			orders.remove(order);
			return StubServer.ok(new JSONArray());
		});
	}

	private static JSONObject find(List<JSONObject> orders, String key, String value) {
		for (JSONObject order : orders) {
			if (order.getString(key).equals(value)) {
				return order;
			}
		}
		return null;
	}
}
