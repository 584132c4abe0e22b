/*
 * Stand-in routes of the school server for the campus services: school buses, the yellow pages
 * (campuses, their departments and phone numbers), the duty roster (a weekly rota per campus, answered
 * day by day for the month asked), the campus map pictures and the teaching buildings naming their map.
 * Seed data: stubs/server/data/stubdata/campus.json and the map pictures beside it.
 */
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.Date;

public class CampusRoutes {

	public static void register(final SchoolServer s) {
		final JSONObject data = JSON.parseObject(StubServer.data("campus.json"));
		final JSONArray buses = data.getJSONArray("buses");
		final JSONArray campuses = data.getJSONArray("campuses");
		final JSONObject watchRota = data.getJSONObject("watchRota");
		final JSONArray buildings = data.getJSONArray("buildings");
		// the campus map pictures by campus (department "1" 五台, "2" 江宁)
		final JSONObject maps = data.getJSONObject("maps");

		s.route("/sys/common/schoolbus/list", req -> StubServer.ok(buses));

		s.route("/sys/common/dep/page/parent/list", req -> {
			JSONArray out = new JSONArray();
			for (int i = 0; i < campuses.size(); i++) {
				JSONObject campus = campuses.getJSONObject(i);
				JSONObject o = new JSONObject(true);
				o.put("departmentId", campus.getInteger("departmentId"));
				o.put("name", campus.getString("name"));
				out.add(o);
			}
			return StubServer.ok(out);
		});

		// The departments of one campus with their numbers; a campus without any answers 6001.
		s.route("/sys/common/dep/page", req -> {
			Integer id = req.integer("departmentId");
			for (int i = 0; i < campuses.size(); i++) {
				JSONObject campus = campuses.getJSONObject(i);
				if (campus.getInteger("departmentId").equals(id) && !campus.getJSONArray("departments").isEmpty()) {
					return StubServer.ok(campus.getJSONArray("departments"));
				}
			}
			return StubServer.fail("6001");
		});

		// Every day of the month of watchDate with the campus's rota for that weekday.
		s.route("/watch/list", req -> {
			JSONArray out = new JSONArray();
			Date watchDate = req.params.getDate("watchDate");
			JSONObject rota = watchRota.getJSONObject(req.str("department"));
			if (watchDate == null || rota == null) {
				return StubServer.ok(out);
			}
			LocalDate day = StubServer.day(watchDate.getTime()).withDayOfMonth(1);
			for (int month = day.getMonthValue(); day.getMonthValue() == month; day = day.plusDays(1)) {
				JSONArray entries = rota.getJSONArray(String.valueOf(day.getDayOfWeek().getValue()));
				for (int i = 0; entries != null && i < entries.size(); i++) {
					JSONObject o = new JSONObject(true);
					o.put("watchDate", day.toString());
					o.put("department", req.str("department"));
					o.putAll(entries.getJSONObject(i));
					out.add(o);
				}
			}
			return StubServer.ok(out);
		});

		// Teaching buildings, each with the map picture of its campus.
		s.route("/tBuildingAndCRoom/list", req -> {
			String department = req.str("department");
			JSONArray out = new JSONArray();
			for (int i = 0; i < buildings.size(); i++) {
				JSONObject b = buildings.getJSONObject(i);
				if (department == null || department.equals(b.getString("department"))) {
					JSONObject o = new JSONObject(true);
					o.putAll(b);
					o.put("mapUrl", maps.getString(b.getString("department")));
					out.add(o);
				}
			}
			return StubServer.ok(out);
		});

		for (String campus : maps.keySet()) {
			final String mapUrl = maps.getString(campus);
			s.route(mapUrl, req -> StubServer.seedFile(mapUrl.substring(mapUrl.lastIndexOf('/') + 1)));
		}
	}
}
