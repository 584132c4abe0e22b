/*
 * Stand-in routes of the school server for the forum screens: the forum answers each author's head as
 * "pic", a path the app loads from the school server (SERVER_URL + pic), so the seeded users' heads (the
 * paths in users.json) are served here, one placeholder picture from stubdata/forum.json for all. The
 * other screens that show a user's head load the same paths.
 */
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Base64;

public class ForumRoutes {

	public static void register(final SchoolServer s) {
		final byte[] png = Base64.getDecoder().decode(JSON.parseObject(StubServer.data("forum.json")).getString("headPng"));
		for (JSONObject u : s.users.values()) {
			String head = u.getString("head");
			if (head != null && head.startsWith("/")) {
				s.file(head, png);
			}
		}
	}
}
