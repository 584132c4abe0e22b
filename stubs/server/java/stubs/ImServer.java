/*
 * Stand-in for the IM (chat) server, port 9080: a small socket.io 0.9 server over xhr-polling, the
 * protocol the app's client (AndroidAsync 1.4.1) speaks. Handshake POST/GET /socket.io/1/ answered
 * "<sid>:60:60:xhr-polling"; the client long-polls GET /socket.io/1/xhr-polling/<sid> for queued frames
 * and POSTs its own frames to the same path. It relays what the app emits: bind (a second bind of the
 * same user from another connection gets force_off_line), say -> msg, say_in_group -> group_msg to the
 * group's other members (the membership the school server keeps for classes "2#id" and associations
 * "3#id"), exit_group, disslove_group; messages for users not bound wait and are sent after their next
 * bind. A bound user gets friend_ship (their friends) and group_ship (their groups with the members) after
 * the bind, and again when the school server POSTs their ids to /sync (it changed their friends or groups).
 * All state is in memory.
 */
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ImServer {

	public static final int PORT = 9080;
	/** Seconds announced in the handshake: heartbeat and close timeout. */
	private static final int TIMEOUT = 60;
	/** How long a poll waits for frames before it answers a noop. */
	private static final long POLL_MILLIS = 20000;
	private static final String SEP = "\ufffd";

	/** One client connection (a socket.io session). */
	public static class Session {
		final String id = UUID.randomUUID().toString().replace("-", "");
		final LinkedBlockingQueue<String> frames = new LinkedBlockingQueue<String>();
		volatile String userId;
		volatile long lastSeen = System.currentTimeMillis();
		volatile boolean closed;
	}

	private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	/** Bound users: user id -> the session that bound it last. */
	public final Map<String, Session> bound = new ConcurrentHashMap<String, Session>();
	/** Messages waiting for users not bound: user id -> items of "msg" / "group_msg". */
	public final Map<String, List<JSONObject>> offline = new ConcurrentHashMap<String, List<JSONObject>>();
	public final Map<String, List<JSONObject>> offlineGroup = new ConcurrentHashMap<String, List<JSONObject>>();
	/** Members who left a group here (exit_group) and groups dissolved here (disslove_group). */
	public final Map<String, Set<String>> left = new ConcurrentHashMap<String, Set<String>>();
	public final Set<String> dissolved = ConcurrentHashMap.newKeySet();

	public ImServer start(int port) throws IOException {
		StubServer.listen(port, this::serve);
		return this;
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
			byte[] body = StubServer.readAll(ex.getRequestBody());
			if (path.equals("/socket.io/1/") || path.equals("/socket.io/1")) {
				Session s = new Session();
				sessions.put(s.id, s);
				// The client takes the default endpoint as connected when the first poll brings "1::".
				s.frames.add("1::");
				send(ex, 200, s.id + ":" + TIMEOUT + ":" + TIMEOUT + ":xhr-polling");
			} else if (path.equals("/sync")) {
				for (Object user : JSON.parseArray(new String(body, StandardCharsets.UTF_8))) {
					sync(String.valueOf(user));
				}
				send(ex, 200, "");
			} else if (path.startsWith("/socket.io/1/xhr-polling/")) {
				Session s = sessions.get(path.substring("/socket.io/1/xhr-polling/".length()));
				if (s == null || s.closed) {
					// An unknown or closed session: the connection is dropped unanswered, which stops the
					// client's polling of it (a live client then shakes hands again).
					return;
				} else if ("GET".equals(ex.getRequestMethod())) {
					send(ex, 200, poll(s));
				} else {
					s.lastSeen = System.currentTimeMillis();
					send(ex, 200, received(s, new String(body, StandardCharsets.UTF_8)));
				}
			} else {
				send(ex, 404, "");
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String text) throws IOException {
		StubServer.send(ex, status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	/** The frames queued for the session, framed as 0.9 does when there are several; a noop after a quiet wait. */
	private String poll(Session s) throws InterruptedException {
		s.lastSeen = System.currentTimeMillis();
		String first = s.frames.poll(POLL_MILLIS, TimeUnit.MILLISECONDS);
		s.lastSeen = System.currentTimeMillis();
		if (first == null) {
			return "8::";
		}
		List<String> all = new ArrayList<String>();
		all.add(first);
		s.frames.drainTo(all);
		if (all.size() == 1) {
			return first;
		}
		StringBuilder sb = new StringBuilder();
		for (String f : all) {
			sb.append(SEP).append(f.length()).append(SEP).append(f);
		}
		return sb.toString();
	}

	/** Handles the frames a client posted; the answer is read by the client as frames too. */
	private String received(Session s, String body) {
		String answer = "8::";
		List<String> frames = new ArrayList<String>();
		if (body.startsWith(SEP)) {
			String[] parts = body.split(SEP);
			for (int i = 2; i < parts.length; i += 2) {
				frames.add(parts[i]);
			}
		} else {
			frames.add(body);
		}
		for (String frame : frames) {
			String[] f = frame.split(":", 4);
			switch (f[0]) {
			case "1":
				answer = "1::" + (f.length > 2 ? f[2] : "");
				break;
			case "0":
				close(s);
				break;
			case "5":
				JSONObject event = JSON.parseObject(f[3]);
				JSONArray args = event.getJSONArray("args");
				JSONObject arg = args == null || args.isEmpty() ? new JSONObject() : args.getJSONObject(0);
				Object ack = onEvent(s, event.getString("name"), arg);
				if (f[1].endsWith("+") && ack != null) {
					s.frames.add("6:::" + f[1].substring(0, f[1].length() - 1) + "+" + JSON.toJSONString(StubServer.list(ack)));
				}
				flush(s);
				if ("bind".equals(event.getString("name")) && s.userId != null) {
					sync(s.userId);
				}
				break;
			default:
				break;
			}
		}
		return answer;
	}

	private static JSONObject result(boolean success, String msg) {
		JSONObject o = new JSONObject(true);
		o.put("success", success ? 1 : 0);
		o.put("msg", msg);
		return o;
	}

	private Object onEvent(Session s, String name, JSONObject arg) {
		switch (name) {
		case "bind":
			return bind(s, arg.getString("user_id"));
		case "say": {
			String to = arg.getString("to_user_id");
			if (isEmpty(to) || isEmpty(arg.getString("msg"))) {
				return result(false, "消息不完整");
			}
			JSONObject item = new JSONObject(true);
			item.put("msg", arg.getString("msg"));
			item.put("from_user_id", arg.getString("from_user_id"));
			item.put("to_user_id", to);
			item.put("in_time", StubServer.now());
			item.put("fun", arg.getString("fun") == null ? "" : arg.getString("fun"));
			return deliver(to, "msg", item, offline) ? result(true, "已送达") : result(true, "对方不在线，已保存为离线消息");
		}
		case "say_in_group": {
			String group = arg.getString("to_group_id");
			String from = arg.getString("from_user_id");
			Collection<String> mems = groupMembers(group, from);
			if (isEmpty(arg.getString("msg")) || !mems.contains(from)) {
				return result(false, "不是该群组的成员");
			}
			JSONObject item = new JSONObject(true);
			item.put("msg", arg.getString("msg"));
			item.put("from_user_id", from);
			item.put("fun", arg.getString("fun") == null ? "" : arg.getString("fun"));
			item.put("to_group_id", group);
			item.put("in_time", StubServer.now());
			for (String m : mems) {
				if (!m.equals(from)) {
					deliver(m, "group_msg", item, offlineGroup);
				}
			}
			return result(true, "已发送");
		}
		case "exit_group": {
			String group = arg.getString("group_id");
			String member = arg.getString("op_user_id");
			if (!groupMembers(group, member).contains(member)) {
				return result(false, "不是该群组的成员");
			}
			left.computeIfAbsent(group, k -> ConcurrentHashMap.newKeySet()).add(member);
			return result(true, "已退出群组");
		}
		case "disslove_group": {
			String group = arg.getString("group_id");
			if (isEmpty(group) || dissolved.contains(group)) {
				return result(false, "群组不存在");
			}
			dissolved.add(group);
			return result(true, "群组已解散");
		}
		default:
			return result(false, "不支持的事件 " + name);
		}
	}

	private Object bind(Session s, String userId) {
		if (isEmpty(userId)) {
			return result(false, "缺少用户");
		}
		if (s.userId != null && !s.userId.equals(userId)) {
			bound.remove(s.userId, s);
		}
		Session old = bound.put(userId, s);
		if (old != null && old != s && !old.closed) {
			old.userId = null;
			old.frames.add(event("force_off_line", result(true, "您的账号已在别处登录")));
		}
		s.userId = userId;
		return result(true, "绑定成功");
	}

	/** Sends what waited for the session's user, after the bind's ack: one msg and one group_msg event. */
	private void flush(Session s) {
		String user = s.userId;
		if (user == null) {
			return;
		}
		List<JSONObject> items = offline.remove(user);
		if (items != null && !items.isEmpty()) {
			s.frames.add(event("msg", items));
		}
		items = offlineGroup.remove(user);
		if (items != null && !items.isEmpty()) {
			s.frames.add(event("group_msg", items));
		}
	}

	/** Queues the item as an event to the user's live session, or keeps it for the user's next bind. */
	private boolean deliver(String user, String name, JSONObject item, Map<String, List<JSONObject>> waiting) {
		Session target = bound.get(user);
		if (target != null && !target.closed && System.currentTimeMillis() - target.lastSeen < TIMEOUT * 1000L) {
			target.frames.add(event(name, StubServer.list(item)));
			return true;
		}
		if (target != null) {
			close(target);
		}
		waiting.computeIfAbsent(user, k -> new CopyOnWriteArrayList<JSONObject>()).add(item);
		return false;
	}

	private void close(Session s) {
		s.closed = true;
		sessions.remove(s.id);
		if (s.userId != null) {
			bound.remove(s.userId, s);
		}
	}

	private static String event(String name, Object arg) {
		JSONObject o = new JSONObject(true);
		o.put("name", name);
		o.put("args", StubServer.list(arg));
		return "5:::" + JSON.toJSONString(o);
	}

	public Collection<String> groupMembers(String groupId, String askedBy) {
		Set<String> out = new LinkedHashSet<String>();
		if (isEmpty(groupId) || dissolved.contains(groupId)) {
			return out;
		}
		out.addAll(membersFromSchoolServer(groupId, askedBy));
		Set<String> gone = left.get(groupId);
		if (gone != null) {
			out.removeAll(gone);
		}
		return out;
	}

	/**
	 * The members of a group as the school server keeps them: asks its /alumni/getAlumniOrClassUinfo, as the
	 * app does, which members the groups of askedBy have, and keeps those of groupId.
	 */
	private static Collection<String> membersFromSchoolServer(String groupId, String askedBy) {
		List<String> out = new ArrayList<String>();
		for (Object o : fromSchoolServer("/alumni/getAlumniOrClassUinfo", askedBy)) {
			JSONObject m = (JSONObject) o;
			if (groupId.equals(m.getString("groupId"))) {
				out.add(m.getString("userId"));
			}
		}
		return out;
	}

	/** The items of the school server's answer to path for the user, asked as the app asks it; none if it can't be had. */
	private static JSONArray fromSchoolServer(String path, String userId) {
		try {
			JSONObject param = new JSONObject();
			param.put("userId", Integer.valueOf(userId));
			JSONArray items = JSON.parseObject(StubServer.post(SchoolServer.PORT, "/activeschool" + path, param)).getJSONArray("items");
			return items == null ? new JSONArray() : items;
		} catch (Exception e) {
			System.err.println("IM: " + path + " of " + userId + " not known: " + e);
			return new JSONArray();
		}
	}

	/**
	 * Sends the bound user friend_ship and group_ship: the friends, and the classes and associations the user is
	 * in (not left or dissolved here) with their members, from the school server's contacts of the user.
	 */
	private void sync(String user) {
		Session s = bound.get(user);
		if (s == null || s.closed) {
			return;
		}
		JSONArray members = fromSchoolServer("/alumni/getAlumniOrClassUinfo", user);
		JSONArray friends = new JSONArray();
		JSONArray groups = new JSONArray();
		for (Object o : fromSchoolServer("/alumni/touch/list", user)) {
			JSONObject kind = (JSONObject) o;
			for (Object c : kind.getJSONArray("list")) {
				JSONObject contact = (JSONObject) c;
				String groupId = contact.getString("groupId");
				if ("1".equals(kind.getString("code"))) {
					friends.add(person(contact.getString("id"), contact));
				} else if ("1".equals(contact.getString("isJoin")) && !dissolved.contains(groupId) && !left(groupId, user)) {
					JSONArray mems = new JSONArray();
					for (Object m : members) {
						JSONObject member = (JSONObject) m;
						if (groupId.equals(member.getString("groupId")) && !left(groupId, member.getString("userId"))) {
							mems.add(person(member.getString("userId"), member));
						}
					}
					JSONObject group = new JSONObject(true);
					group.put("group_id", groupId);
					group.put("group_name", contact.getString("name"));
					group.put("group_type", kind.getString("code"));
					group.put("create_user_id", text(contact, "createrId"));
					group.put("mems", mems);
					groups.add(group);
				}
			}
		}
		s.frames.add(event("friend_ship", friends));
		s.frames.add(event("group_ship", groups));
	}

	private boolean left(String groupId, String userId) {
		Set<String> gone = left.get(groupId);
		return gone != null && gone.contains(userId);
	}

	/** A friend or member as friend_ship and group_ship name them; online while bound. */
	private JSONObject person(String userId, JSONObject from) {
		JSONObject p = new JSONObject(true);
		p.put("user_id", userId);
		p.put("name", text(from, "name"));
		p.put("head", text(from, "head"));
		Session s = bound.get(userId);
		p.put("online", s != null && !s.closed ? "1" : "0");
		return p;
	}

	private static String text(JSONObject o, String key) {
		String v = o.getString(key);
		return v == null ? "" : v;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static void main(String[] args) throws Exception {
		new ImServer().start(PORT);
		System.out.println("IM server (socket.io 0.9, xhr-polling) on " + StubServer.host() + ":" + PORT);
	}
}
