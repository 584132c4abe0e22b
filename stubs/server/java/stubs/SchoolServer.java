/*
 * Stand-in for the school's server (port 8081, context /activeschool): a small in-memory replacement
 * for tests and for running the app by hand. Users, and whatever the screens change, live in memory;
 * seed data comes from stubs/server/data/stubdata. Each area of the app adds its routes in register().
 */
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class SchoolServer extends StubServer {

	public static final int PORT = 8081;

	/** Users by userId; each holds the UserDto fields plus "passwd". */
	public final Map<Integer, JSONObject> users = new ConcurrentHashMap<Integer, JSONObject>();
	public final AtomicInteger nextUserId = new AtomicInteger(1000);
	/** Crash logs posted by the app. */
	public final List<JSONObject> crashLogs = new CopyOnWriteArrayList<JSONObject>();
	/** Feedback texts, and the message reminder / privacy settings by userId. */
	public final List<JSONObject> suggestions = new CopyOnWriteArrayList<JSONObject>();
	public final Map<Integer, JSONObject> msgReminds = new ConcurrentHashMap<Integer, JSONObject>();
	public final Map<Integer, JSONObject> privacySettings = new ConcurrentHashMap<Integer, JSONObject>();
	/** The newest app release that the update check offers (release.json). */
	public final JSONObject release = JSON.parseObject(data("release.json"));
	/** Members (user ids) of the chat groups: classes "2#<classId>" and associations "3#<alumniId>" (seed alumni.json). */
	public final Map<String, List<Integer>> groupMembers = new ConcurrentHashMap<String, List<Integer>>();
	/** Faculty names by facultyId, and the classes by classId, that ProfileRoutes and AlumniRoutes share (seed alumni.json). */
	public final Map<Integer, String> faculties = new TreeMap<Integer, String>();
	public final Map<Integer, JSONObject> classes = new ConcurrentHashMap<Integer, JSONObject>();
	public final AtomicInteger nextClassId = new AtomicInteger(1);

	public SchoolServer() {
		super("/activeschool");
		for (Object o : JSON.parseArray(data("users.json"))) {
			JSONObject u = (JSONObject) o;
			users.put(u.getInteger("userId"), u);
			nextUserId.set(Math.max(nextUserId.get(), u.getInteger("userId") + 1));
		}
		JSONObject seed = JSON.parseObject(data("alumni.json"));
		for (Object o : seed.getJSONArray("faculties")) {
			JSONObject f = (JSONObject) o;
			faculties.put(f.getInteger("facultyId"), f.getString("name"));
		}
		for (Object o : seed.getJSONArray("classes")) {
			JSONObject c = (JSONObject) o;
			List<Integer> members = c.getJSONArray("members").toJavaList(Integer.class);
			c.remove("members");
			classes.put(c.getInteger("classId"), c);
			groupMembers.put("2#" + c.getInteger("classId"), new CopyOnWriteArrayList<Integer>(members));
			nextClassId.set(Math.max(nextClassId.get(), c.getInteger("classId") + 1));
		}
		register();
	}

	private void register() {
		UserRoutes.register(this);
		NewsRoutes.register(this);
		ChatRoutes.register(this);
		CampusRoutes.register(this);
		OneCardRoutes.register(this);
		TeachingRoutes.register(this);
		DonateRoutes.register(this);
		AlumniRoutes.register(this);
		MeetingRoutes.register(this);
		XqRoutes.register(this);
		ProfileRoutes.register(this);
		ForumRoutes.register(this);
	}

	/** The user with this id; null for none, or for no id. */
	public JSONObject user(Integer userId) {
		return userId == null ? null : users.get(userId);
	}

	public JSONObject userByAccount(String account) {
		for (JSONObject u : users.values()) {
			if (u.getString("account").equals(account)) {
				return u;
			}
		}
		return null;
	}

	/** Tells the IM server (when it runs) that these users' friends or groups changed, so that it sends them the new ones. */
	public void relationsChanged(Integer... userIds) {
		try {
			post(ImServer.PORT, "/sync", userIds);
		} catch (IOException e) {
			System.err.println("school: IM server not told of " + Arrays.toString(userIds) + ": " + e);
		}
	}

	/** A user as the app sees it: without the password. */
	public static JSONObject view(JSONObject user) {
		JSONObject o = new JSONObject(true);
		o.putAll(user);
		o.remove("passwd");
		return o;
	}

	public List<JSONObject> usersWhere(String key, String value) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject u : users.values()) {
			if (value.equals(u.getString(key))) {
				out.add(u);
			}
		}
		return out;
	}

	public static void main(String[] args) throws Exception {
		new SchoolServer().start(PORT);
		System.out.println("school server on " + host() + ":" + PORT + "/activeschool");
	}
}
