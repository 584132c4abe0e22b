/*
 * Stand-in routes of the school server for the alumni association screens: classes (faculty, year,
 * admins; a new one has its creator as admin and first member), associations, friends, the contacts
 * built from them, and the join requests (friend and class) that wait until the other side approves
 * or refuses them. Kept in memory, seeded from stubs/server/data/stubdata/alumni.json; its faculties
 * and classes (with their members) are seeded into SchoolServer, which shares them with ProfileRoutes.
 * Members of a class ("2#<classId>") and of an association ("3#<alumniId>") live in
 * SchoolServer.groupMembers, the membership the IM server relays group messages to; each change of a user's
 * friends or groups is told to the IM server (SchoolServer.relationsChanged). Joining an
 * association needs no approval: the app has no screen that approves one.
 */
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class AlumniRoutes {

	/** First GB2312 code of each pinyin initial (level-1 hanzi are ordered by pinyin); 0xD7FA ends level 1. */
	private static final int[] PINYIN_STARTS = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7,
			0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1 };
	private static final String PINYIN_LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";
	private static final int PINYIN_END = 0xD7FA;

	private final SchoolServer s;
	private final Map<Integer, JSONObject> associations = new ConcurrentHashMap<Integer, JSONObject>();
	private final Map<Integer, Set<Integer>> friends = new ConcurrentHashMap<Integer, Set<Integer>>();
	/** Join requests: authId, userId (who asks), targetId (user or class), joinType "1" friend / "2" class, status "0" waiting / "1" approved / "2" refused, rejectReason (the message). */
	private final List<JSONObject> requests = new CopyOnWriteArrayList<JSONObject>();
	private final AtomicInteger nextAuthId = new AtomicInteger(1);

	private AlumniRoutes(SchoolServer s) {
		this.s = s;
		JSONObject seed = JSON.parseObject(StubServer.data("alumni.json"));
		for (Object o : seed.getJSONArray("associations")) {
			JSONObject a = (JSONObject) o;
			List<Integer> members = a.getJSONArray("members").toJavaList(Integer.class);
			a.remove("members");
			associations.put(a.getInteger("alumniId"), a);
			s.groupMembers.put("3#" + a.getInteger("alumniId"), new CopyOnWriteArrayList<Integer>(members));
		}
		for (Object o : seed.getJSONArray("friends")) {
			JSONArray pair = (JSONArray) o;
			befriend(pair.getInteger(0), pair.getInteger(1));
		}
	}

	public static void register(final SchoolServer s) {
		final AlumniRoutes a = new AlumniRoutes(s);

		// contacts: friends (code 1), classes (2) and associations (3); a class applied for shows isJoin "0"
		s.route("/alumni/touch/list", req -> {
			Integer userId = req.integer("userId");
			if (s.user(userId) == null) {
				return StubServer.fail("1001");
			}
			JSONArray friendList = new JSONArray();
			for (Integer f : new TreeSet<Integer>(a.friendsOf(userId))) {
				JSONObject u = s.users.get(f);
				if (u != null) {
					friendList.add(contact(f, u.getString("name"), u.getString("head"), u.getString("signature"), "1", "", null));
				}
			}
			JSONArray classList = new JSONArray();
			for (JSONObject c : new TreeMap<Integer, JSONObject>(s.classes).values()) {
				Integer classId = c.getInteger("classId");
				String join = a.isMember("2#" + classId, userId) ? "1" : a.waiting("2", userId, classId) != null ? "0" : null;
				if (join != null) {
					classList.add(contact(classId, c.getString("className"), c.getString("chead"), c.getString("description"), join,
							"2#" + classId, c.getInteger("createrId")));
				}
			}
			JSONArray associationList = new JSONArray();
			for (JSONObject m : new TreeMap<Integer, JSONObject>(a.associations).values()) {
				Integer alumniId = m.getInteger("alumniId");
				if (a.isMember("3#" + alumniId, userId)) {
					associationList.add(contact(alumniId, m.getString("alumniName"), m.getString("head"), m.getString("introduction"),
							"1", "3#" + alumniId, m.getInteger("createrId")));
				}
			}
			return StubServer.ok(StubServer.list(group("好友", "1", friendList), group("班级", "2", classList),
					group("校友会", "3", associationList)));
		});

		// search people by name (part of it) and/or mobile
		s.route("/alumni/alumnFriendList", req -> {
			String name = req.str("uname");
			String mobile = req.str("mobile");
			JSONArray items = new JSONArray();
			if (StubServer.blank(name) && StubServer.blank(mobile)) {
				return StubServer.ok(items);
			}
			for (JSONObject u : new TreeMap<Integer, JSONObject>(s.users).values()) {
				if ((StubServer.blank(name) || String.valueOf(u.getString("name")).contains(name))
						&& (StubServer.blank(mobile) || mobile.equals(u.getString("mobile")))) {
					JSONObject o = new JSONObject(true);
					o.put("uid", u.getInteger("userId"));
					o.put("uname", u.getString("name"));
					o.put("mobile", u.getString("mobile"));
					o.put("head", u.getString("head"));
					o.put("signature", u.getString("signature"));
					items.add(o);
				}
			}
			return StubServer.ok(items);
		});

		s.route("/friendInfo/apply", req -> {
			Integer userId = req.integer("userId");
			Integer friendId = req.integer("friendId");
			if (s.user(userId) == null || s.user(friendId) == null) {
				return StubServer.fail("1001");
			}
			if (userId.equals(friendId)) {
				return StubServer.fail("1201");
			}
			if (a.friendsOf(userId).contains(friendId)) {
				return StubServer.fail("1202");
			}
			if (a.waiting("1", userId, friendId) != null) {
				return StubServer.fail("1203");
			}
			return StubServer.ok(StubServer.list(a.request("1", userId, friendId, req.str("rejectReason"))));
		});

		// requests waiting for this user: friend requests to the user, class requests to classes the user administers
		s.route("/friendInfo/check/user/list", req -> {
			Integer userId = req.integer("userId");
			JSONArray items = new JSONArray();
			for (JSONObject r : a.requests) {
				if ("1".equals(r.getString("joinType")) && "0".equals(r.getString("status")) && r.getInteger("targetId").equals(userId)) {
					items.add(a.requestView(r, null));
				}
			}
			return StubServer.ok(items);
		});
		s.route("/friendInfo/check/joinclass/list", req -> {
			Integer userId = req.integer("userId");
			JSONArray items = new JSONArray();
			for (JSONObject r : a.requests) {
				JSONObject c = s.classes.get(r.getInteger("targetId"));
				if ("2".equals(r.getString("joinType")) && "0".equals(r.getString("status")) && c != null
						&& admins(c).contains(String.valueOf(userId))) {
					items.add(a.requestView(r, c.getString("className")));
				}
			}
			return StubServer.ok(items);
		});

		// approve ("1") or refuse ("2") a request
		s.route("/joinauth/user/checked", req -> {
			JSONObject r = a.checkable(req, "1");
			if (r == null) {
				return StubServer.fail("1204");
			}
			if ("1".equals(r.getString("status"))) {
				a.befriend(r.getInteger("userId"), r.getInteger("targetId"));
				s.relationsChanged(r.getInteger("userId"), r.getInteger("targetId"));
			}
			return StubServer.ok(StubServer.list());
		});
		s.route("/joinauth/joinclass/checked", req -> {
			JSONObject r = a.checkable(req, "2");
			if (r == null) {
				return StubServer.fail("1204");
			}
			List<Integer> members = s.groupMembers.get("2#" + r.getInteger("targetId"));
			if ("1".equals(r.getString("status")) && members != null && !members.contains(r.getInteger("userId"))) {
				members.add(r.getInteger("userId"));
				s.relationsChanged(r.getInteger("userId"));
			}
			return StubServer.ok(StubServer.list());
		});

		// classes of a faculty and year, with the user's state: isApply "1" member, "2" waiting, "0" neither
		s.route("/classInfo/list/detail", req -> {
			Integer userId = req.integer("userId");
			JSONArray items = new JSONArray();
			for (JSONObject c : new TreeMap<Integer, JSONObject>(s.classes).values()) {
				if (c.getInteger("facultyId").equals(req.integer("facultyId")) && c.getInteger("cyear").equals(req.integer("cyear"))) {
					JSONObject o = a.classView(c);
					Integer classId = c.getInteger("classId");
					o.put("isApply", a.isMember("2#" + classId, userId) ? "1" : a.waiting("2", userId, classId) != null ? "2" : "0");
					items.add(o);
				}
			}
			return StubServer.ok(items);
		});
		s.route("/classInfo/class/detail", req -> {
			JSONObject c = s.classes.get(req.integer("classId"));
			return c == null ? StubServer.fail("1205") : StubServer.ok(StubServer.list(a.classView(c)));
		});
		s.route("/classInfo/apply", req -> {
			Integer userId = req.integer("userId");
			Integer classId = req.integer("targetId");
			if (s.user(userId) == null) {
				return StubServer.fail("1001");
			}
			if (classId == null || !s.classes.containsKey(classId)) {
				return StubServer.fail("1205");
			}
			if (a.isMember("2#" + classId, userId)) {
				return StubServer.fail("1206");
			}
			if (a.waiting("2", userId, classId) != null) {
				return StubServer.fail("1207");
			}
			return StubServer.ok(StubServer.list(a.request("2", userId, classId, req.str("rejectReason"))));
		});
		// a new class (from the alumni search and the personal information screen, which reads its classId):
		// its creator is its admin and first member
		s.route("/classInfo/insert", req -> {
			String name = req.str("name");
			Integer facultyId = req.integer("facultyId");
			Integer inYear = req.integer("inYear");
			Integer createrId = req.integer("createrId");
			if (StubServer.blank(name) || facultyId == null || !s.faculties.containsKey(facultyId) || inYear == null
					|| s.user(createrId) == null) {
				return StubServer.fail("1208");
			}
			for (JSONObject c : s.classes.values()) {
				if (c.getString("className").equals(name) && c.getInteger("facultyId").equals(facultyId)
						&& c.getInteger("cyear").equals(inYear)) {
					return StubServer.fail("1209");
				}
			}
			JSONObject c = new JSONObject(true);
			int classId = s.nextClassId.getAndIncrement();
			c.put("classId", classId);
			c.put("className", name);
			c.put("facultyId", facultyId);
			c.put("cyear", inYear);
			c.put("classAdminId", String.valueOf(createrId));
			c.put("createrId", createrId);
			c.put("createrName", req.str("createrName"));
			c.put("description", "");
			c.put("chead", "");
			s.groupMembers.put("2#" + classId, new CopyOnWriteArrayList<Integer>(Collections.singletonList(createrId)));
			s.classes.put(classId, c);
			s.relationsChanged(createrId);
			return StubServer.ok(StubServer.list(a.classView(c)));
		});
		s.route("/classInfo/uClassinfo", req -> {
			JSONObject c = s.classes.get(req.integer("classId"));
			if (c == null) {
				return StubServer.fail("1205");
			}
			c.put("description", req.str("recommend") == null ? "" : req.str("recommend"));
			return StubServer.ok(StubServer.list(a.classView(c)));
		});
		// an admin's new class head (multipart: uploadParam {hostId, attachmentType, userId} and the file)
		s.route("/upload/header/class", req -> {
			JSONObject c = s.classes.get(req.integer("hostId"));
			if (c == null) {
				return StubServer.fail("1205");
			}
			if (!admins(c).contains(String.valueOf(req.integer("userId")))) {
				return StubServer.fail("1210");
			}
			if (req.files.isEmpty()) {
				return StubServer.fail("1211");
			}
			String path = "/upload/class/" + c.getInteger("classId") + "_" + System.currentTimeMillis() + ".png";
			s.file(path, req.files.values().iterator().next());
			c.put("chead", path);
			return StubServer.ok(StubServer.list(a.classView(c)));
		});
		s.route("/classInfo/outMyClass", req -> {
			JSONObject c = s.classes.get(req.integer("classId"));
			Integer userId = req.integer("userId");
			if (c == null) {
				return StubServer.fail("1205");
			}
			if (!a.isMember("2#" + c.getInteger("classId"), userId)) {
				return StubServer.fail("1212");
			}
			s.groupMembers.get("2#" + c.getInteger("classId")).remove(userId);
			List<String> admins = admins(c);
			if (admins.remove(String.valueOf(userId))) {
				c.put("classAdminId", String.join(",", admins));
			}
			s.relationsChanged(userId);
			return StubServer.ok(StubServer.list());
		});
		s.route("/classAndUsers/userInfo", req -> {
			Integer classId = req.integer("id");
			return s.classes.containsKey(classId) ? StubServer.ok(a.members("2#" + classId)) : StubServer.fail("1205");
		});

		s.route("/alumni/list", req -> {
			JSONArray items = new JSONArray();
			for (JSONObject m : new TreeMap<Integer, JSONObject>(a.associations).values()) {
				items.add(a.associationView(m));
			}
			return StubServer.ok(items);
		});
		s.route("/alumni/info", req -> {
			JSONObject m = a.associations.get(req.integer("alumniId"));
			return m == null ? StubServer.fail("1213") : StubServer.ok(StubServer.list(a.associationView(m)));
		});
		s.route("/alumni/apply", req -> {
			Integer userId = req.integer("userId");
			JSONObject m = a.associations.get(req.integer("targetId"));
			if (s.user(userId) == null) {
				return StubServer.fail("1001");
			}
			if (m == null) {
				return StubServer.fail("1213");
			}
			String key = "3#" + m.getInteger("alumniId");
			if (a.isMember(key, userId)) {
				return StubServer.fail("1214");
			}
			s.groupMembers.get(key).add(userId);
			s.relationsChanged(userId);
			return StubServer.ok(StubServer.list(a.associationView(m)));
		});
		s.route("/alumni/meber/list", req -> {
			Integer alumniId = req.integer("alumniId");
			return a.associations.containsKey(alumniId) ? StubServer.ok(a.members("3#" + alumniId)) : StubServer.fail("1213");
		});
	}

	private Set<Integer> friendsOf(Integer userId) {
		Set<Integer> set = friends.get(userId);
		return set == null ? new TreeSet<Integer>() : set;
	}

	private void befriend(Integer a, Integer b) {
		friends.computeIfAbsent(a, k -> ConcurrentHashMap.newKeySet()).add(b);
		friends.computeIfAbsent(b, k -> ConcurrentHashMap.newKeySet()).add(a);
	}

	private boolean isMember(String groupId, Integer userId) {
		List<Integer> members = s.groupMembers.get(groupId);
		return userId != null && members != null && members.contains(userId);
	}

	/** The waiting request of this type from userId to targetId, or null. */
	private JSONObject waiting(String joinType, Integer userId, Integer targetId) {
		for (JSONObject r : requests) {
			if (joinType.equals(r.getString("joinType")) && "0".equals(r.getString("status")) && r.getInteger("userId").equals(userId)
					&& r.getInteger("targetId").equals(targetId)) {
				return r;
			}
		}
		return null;
	}

	private JSONObject request(String joinType, Integer userId, Integer targetId, String message) {
		JSONObject r = new JSONObject(true);
		r.put("authId", nextAuthId.getAndIncrement());
		r.put("userId", userId);
		r.put("targetId", targetId);
		r.put("joinType", joinType);
		r.put("status", "0");
		r.put("applyTime", new Date());
		r.put("rejectReason", message == null ? "" : message);
		requests.add(r);
		return r;
	}

	/** The waiting request the check names (authId, userId, targetId), now set to the status asked for; null if none waits. */
	private JSONObject checkable(StubServer.Req req, String joinType) {
		String status = req.str("status");
		if (!"1".equals(status) && !"2".equals(status)) {
			return null;
		}
		for (JSONObject r : requests) {
			if (r.getInteger("authId").equals(req.integer("authId")) && joinType.equals(r.getString("joinType"))
					&& "0".equals(r.getString("status")) && r.getInteger("userId").equals(req.integer("userId"))
					&& r.getInteger("targetId").equals(req.integer("targetId"))) {
				r.put("status", status);
				r.put("joinTime", new Date());
				return r;
			}
		}
		return null;
	}

	private JSONObject requestView(JSONObject r, String roomName) {
		JSONObject u = s.users.get(r.getInteger("userId"));
		JSONObject o = new JSONObject(true);
		o.put("authId", r.getInteger("authId"));
		o.put("userId", r.getInteger("userId"));
		o.put("targetId", r.getInteger("targetId"));
		o.put("name", u == null ? "" : u.getString("name"));
		o.put("head", u == null ? "" : u.getString("head"));
		o.put("joinType", r.getString("joinType"));
		o.put("rejectReason", r.getString("rejectReason"));
		if (roomName != null) {
			o.put("roomName", roomName);
		}
		return o;
	}

	private JSONObject classView(JSONObject c) {
		JSONObject o = new JSONObject(true);
		o.put("classId", c.getInteger("classId"));
		o.put("className", c.getString("className"));
		o.put("facultyId", c.getInteger("facultyId"));
		o.put("fName", s.faculties.get(c.getInteger("facultyId")));
		o.put("cyear", c.getInteger("cyear"));
		List<Integer> members = s.groupMembers.get("2#" + c.getInteger("classId"));
		o.put("count", members == null ? 0 : members.size());
		List<String> adminNames = new ArrayList<String>();
		for (String id : admins(c)) {
			JSONObject u = s.users.get(Integer.valueOf(id));
			if (u != null) {
				adminNames.add(u.getString("name"));
			}
		}
		o.put("classAdmin", String.join(",", adminNames));
		o.put("classAdminId", c.getString("classAdminId"));
		o.put("description", c.getString("description"));
		o.put("chead", c.getString("chead"));
		return o;
	}

	private JSONObject associationView(JSONObject m) {
		JSONObject o = new JSONObject(true);
		o.putAll(m);
		List<Integer> members = s.groupMembers.get("3#" + m.getInteger("alumniId"));
		o.put("personNum", members == null ? 0 : members.size());
		return o;
	}

	/** Members in membership order, each with the pinyin initial of the name (the app sorts by it). */
	private JSONArray members(String groupId) {
		JSONArray items = new JSONArray();
		List<Integer> members = s.groupMembers.get(groupId);
		if (members != null) {
			for (Integer id : members) {
				JSONObject u = s.users.get(id);
				if (u != null) {
					JSONObject o = new JSONObject(true);
					o.put("userId", id);
					o.put("name", u.getString("name"));
					o.put("head", u.getString("head"));
					o.put("signature", u.getString("signature"));
					o.put("sortLetters", sortLetter(u.getString("name")));
					items.add(o);
				}
			}
		}
		return items;
	}

	private static List<String> admins(JSONObject c) {
		List<String> out = new ArrayList<String>();
		for (String id : String.valueOf(c.getString("classAdminId")).split(",")) {
			if (!id.trim().isEmpty() && !"null".equals(id)) {
				out.add(id.trim());
			}
		}
		return out;
	}

	/** Upper-case pinyin initial of a name's first character (a Latin letter is its own initial), else "#". */
	static String sortLetter(String name) {
		if (StubServer.blank(name)) {
			return "#";
		}
		char c = name.charAt(0);
		if (c < 128) {
			char u = Character.toUpperCase(c);
			return u >= 'A' && u <= 'Z' ? String.valueOf(u) : "#";
		}
		byte[] b = String.valueOf(c).getBytes(Charset.forName("GB2312"));
		if (b.length < 2) {
			return "#";
		}
		int code = ((b[0] & 0xff) << 8) | (b[1] & 0xff);
		for (int i = PINYIN_STARTS.length - 1; i >= 0; i--) {
			if (code >= PINYIN_STARTS[i]) {
				return code < PINYIN_END ? String.valueOf(PINYIN_LETTERS.charAt(i)) : "#";
			}
		}
		return "#";
	}

	private static JSONObject contact(Integer id, String name, String head, String signature, String isJoin, String groupId,
			Integer createrId) {
		JSONObject o = new JSONObject(true);
		o.put("id", id);
		o.put("name", name);
		o.put("head", head);
		o.put("signature", signature);
		o.put("isJoin", isJoin);
		o.put("groupId", groupId);
		o.put("createrId", createrId);
		return o;
	}

	private static JSONObject group(String name, String code, JSONArray list) {
		JSONObject o = new JSONObject(true);
		o.put("name", name);
		o.put("code", code);
		o.put("list", list);
		return o;
	}
}
