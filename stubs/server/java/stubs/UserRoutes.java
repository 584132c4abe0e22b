/*
 * Stand-in routes of the school server: login, register, user detail, crash log.
 */
package stubs;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class UserRoutes {

	public static void register(final SchoolServer s) {
		s.route("/ul/login/new2", req -> {
			JSONObject u = s.userByAccount(String.valueOf(req.str("account")));
			if (u == null) {
				return StubServer.fail("1001");
			}
			if (!u.getString("passwd").equals(req.str("passwd"))) {
				return StubServer.fail("1002");
			}
			JSONObject view = SchoolServer.view(u);
			List<JSONObject> poslulant = new ArrayList<JSONObject>();
			for (JSONObject v : s.usersWhere("volunteer", "1")) {
				poslulant.add(SchoolServer.view(v));
			}
			view.put("poslulant", poslulant);
			return StubServer.ok(SchoolServer.list(view));
		});
		s.route("/user/register/new", req -> {
			String account = req.str("account");
			if (account == null || account.isEmpty() || req.str("passwd") == null) {
				return StubServer.fail("1003");
			}
			if (s.userByAccount(account) != null) {
				return StubServer.fail("1004");
			}
			JSONObject u = new JSONObject(true);
			u.putAll(req.params);
			u.remove("deviceId");
			u.put("userId", s.nextUserId.getAndIncrement());
			if (u.getString("registerType") == null) {
				u.put("registerType", "1");
			}
			if (u.getString("roleType") == null) {
				u.put("roleType", "3");
			}
			s.users.put(u.getInteger("userId"), u);
			return StubServer.ok(SchoolServer.list(SchoolServer.view(u)));
		});
		s.route("/user/info/detail", req -> {
			JSONObject u = s.users.get(req.integer("userId"));
			return u == null ? StubServer.fail("1001") : StubServer.ok(SchoolServer.list(SchoolServer.view(u)));
		});
		s.route("/sys/common/app/crash/log", req -> {
			s.crashLogs.add(req.params);
			return StubServer.ok(SchoolServer.list());
		});
	}
}
