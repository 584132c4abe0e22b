/*
 * Stand-in routes of the school server for the personal information screen and its pickers: the
 * provinces and their cities, the faculties, the classes of a faculty and year, one profile field
 * changed per request (stored in SchoolServer.users, so /user/info/detail reads it back with the area,
 * faculty and class names filled in) and the user's uploaded head picture, served back at the path
 * stored as the user's head. Seed data: stubs/server/data/stubdata/profile.json. The faculties and
 * classes are SchoolServer's (seed alumni.json), shared with AlumniRoutes, whose /classInfo/insert
 * creates a class.
 */
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class ProfileRoutes {

	/** The fields /user/update/userinfo copies as they come. */
	private static final String[] PLAIN_FIELDS = { "name", "sex", "inYear", "signature", "workUnit", "jobs", "mobile", "mailbox" };

	private final SchoolServer s;
	/** Provinces (areaId, name) in their order; cities by areaId with their province's name. */
	private final JSONArray provinces = new JSONArray();
	private final Map<Integer, JSONArray> citiesOf = new ConcurrentHashMap<Integer, JSONArray>();
	private final Map<Integer, String> areaNames = new ConcurrentHashMap<Integer, String>();

	private ProfileRoutes(SchoolServer s) {
		this.s = s;
		JSONObject seed = JSON.parseObject(StubServer.data("profile.json"));
		for (Object o : seed.getJSONArray("provinces")) {
			JSONObject p = (JSONObject) o;
			JSONArray cities = p.getJSONArray("cities");
			p.remove("cities");
			provinces.add(p);
			citiesOf.put(p.getInteger("areaId"), cities);
			for (Object c : cities) {
				JSONObject city = (JSONObject) c;
				String name = city.getString("name");
				// the app shows "province city", or the city alone where both have one name
				areaNames.put(city.getInteger("areaId"), name.equals(p.getString("name")) ? name : p.getString("name") + " " + name);
			}
		}
		for (Object o : seed.getJSONArray("profiles")) {
			JSONObject p = (JSONObject) o;
			JSONObject u = s.users.get(p.getInteger("userId"));
			if (u != null) {
				u.putAll(p);
				named(u);
			}
		}
	}

	/** Fills the names the app shows for the ids a profile holds. */
	private void named(JSONObject u) {
		if (u.getInteger("districtId") != null) {
			u.put("areaName", areaNames.get(u.getInteger("districtId")));
		}
		if (u.getInteger("facultyId") != null) {
			u.put("facultyName", s.faculties.get(u.getInteger("facultyId")));
		}
		JSONObject c = u.getInteger("sourceClassId") == null ? null : s.classes.get(u.getInteger("sourceClassId"));
		u.put("className", c == null ? "" : c.getString("className"));
	}

	/** A class as ClassInfo reads it. */
	private static JSONObject classView(JSONObject c) {
		JSONObject o = new JSONObject(true);
		o.put("classId", c.getInteger("classId"));
		o.put("name", c.getString("className"));
		o.put("facultyId", c.getInteger("facultyId"));
		o.put("inYear", c.getInteger("cyear"));
		o.put("createrId", c.getInteger("createrId"));
		o.put("createrName", c.getString("createrName"));
		return o;
	}

	public static void register(final SchoolServer s) {
		final ProfileRoutes p = new ProfileRoutes(s);

		s.route("/area/province", req -> StubServer.ok(p.provinces));
		s.route("/area/province/city", req -> {
			JSONArray cities = req.integer("areaId") == null ? null : p.citiesOf.get(req.integer("areaId"));
			return cities == null ? StubServer.fail("1101") : StubServer.ok(cities);
		});
		s.route("/faculty/list", req -> {
			JSONArray items = new JSONArray();
			for (Map.Entry<Integer, String> f : s.faculties.entrySet()) {
				JSONObject o = new JSONObject(true);
				o.put("facultyId", f.getKey());
				o.put("name", f.getValue());
				items.add(o);
			}
			return StubServer.ok(items);
		});

		// the classes of a faculty and year; a class id sent along is the user's own class, left out
		s.route("/classInfo/list", req -> {
			JSONArray items = new JSONArray();
			for (JSONObject c : new TreeMap<Integer, JSONObject>(s.classes).values()) {
				if (c.getInteger("facultyId").equals(req.integer("facultyId")) && c.getInteger("cyear").equals(req.integer("inYear"))
						&& !c.getInteger("classId").equals(req.integer("classId"))) {
					items.add(classView(c));
				}
			}
			return StubServer.ok(items);
		});
		// one field (or the area, the faculty, the move to another class) of the user's profile
		s.route("/user/update/userinfo", req -> {
			JSONObject u = s.user(req.integer("userId"));
			if (u == null) {
				return StubServer.fail("1001");
			}
			Integer districtId = req.integer("districtId");
			if (districtId != null && !p.areaNames.containsKey(districtId)) {
				return StubServer.fail("1101");
			}
			Integer facultyId = req.integer("facultyId");
			if (facultyId != null && !s.faculties.containsKey(facultyId)) {
				return StubServer.fail("1102");
			}
			Integer targetClassId = req.integer("targetClassId");
			if (targetClassId != null && !s.classes.containsKey(targetClassId)) {
				return StubServer.fail("1103");
			}
			for (String field : PLAIN_FIELDS) {
				if (req.params.containsKey(field)) {
					u.put(field, req.params.get(field));
				}
			}
			if (districtId != null) {
				u.put("districtId", districtId);
			}
			if (facultyId != null) {
				// another faculty leaves the class behind
				u.put("facultyId", facultyId);
				u.remove("sourceClassId");
			}
			if (targetClassId != null) {
				u.put("sourceClassId", targetClassId);
			}
			p.named(u);
			return StubServer.ok(StubServer.list(SchoolServer.view(u)));
		});

		// multipart: uploadParam {hostId, userId} and the picture, named after its file
		s.route("/upload/header/user", req -> {
			JSONObject u = s.user(req.integer("hostId"));
			if (u == null) {
				return StubServer.fail("1001");
			}
			if (req.files.isEmpty()) {
				return StubServer.fail("1106");
			}
			String path = "/upload/head/" + u.getInteger("userId") + "_" + System.currentTimeMillis() + ".png";
			s.file(path, req.files.values().iterator().next());
			u.put("head", path);
			return StubServer.ok(StubServer.list(SchoolServer.view(u)));
		});
	}
}
