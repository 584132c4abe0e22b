/*
 * Stand-in routes of the school server for the forum screens: the forum answers each author's head as
 * "pic", a path the app loads from the school server (SERVER_URL + pic), so the heads of the users are
 * served here (a placeholder picture from stubdata/forum.json).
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
				s.route(head, req -> png);
			}
		}
	}
}
