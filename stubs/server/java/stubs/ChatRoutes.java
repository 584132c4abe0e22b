/*
 * Stand-in routes of the school server for chat: the members of the chat groups a user is in (classes
 * "2#<classId>", associations "3#<alumniId>"), which the app loads after login and the IM server asks
 * to relay group messages. Membership lives in SchoolServer.groupMembers.
 */
package stubs;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

public class ChatRoutes {

	public static void register(final SchoolServer s) {
		s.route("/alumni/getAlumniOrClassUinfo", req -> {
			Integer userId = req.integer("userId");
			if (s.user(userId) == null) {
				return StubServer.fail("1001");
			}
			JSONArray items = new JSONArray();
			for (Map.Entry<String, List<Integer>> g : s.groupMembers.entrySet()) {
				if (!g.getValue().contains(userId)) {
					continue;
				}
				for (Integer member : g.getValue()) {
					JSONObject u = s.users.get(member);
					if (u == null) {
						continue;
					}
					JSONObject m = new JSONObject(true);
					m.put("userId", member);
					m.put("groupId", g.getKey());
					m.put("name", u.getString("name"));
					m.put("head", u.getString("head"));
					items.add(m);
				}
			}
			return StubServer.ok(items);
		});
	}
}
