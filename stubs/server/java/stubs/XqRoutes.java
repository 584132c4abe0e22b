/*
 * Stand-in routes of the school server for the anniversary section: the schedule's types and items
 * (/xqSchedule/loadType, /xqSchedule/loadScheduleByType), the album pictures (/xqSchedule/pictures),
 * the video list (/xqVideo/list, pages of 20 from page 0), and the picture, thumbnail and video files
 * those answers name. Seed data: stubdata/xq.json, files under stubdata/xq/.
 */
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class XqRoutes {

	public static final int VIDEO_PAGE_SIZE = 20;

	public static void register(final SchoolServer s) {
		JSONObject seed = JSON.parseObject(StubServer.data("xq.json"));
		final JSONArray types = seed.getJSONArray("types");
		final JSONArray schedules = seed.getJSONArray("schedules");
		final JSONArray albums = seed.getJSONArray("albums");
		final JSONArray videos = seed.getJSONArray("videos");

		s.route("/xqSchedule/loadType", req -> {
			String typeId = req.str("typeId");
			JSONArray out = new JSONArray();
			for (Object o : types) {
				JSONObject t = (JSONObject) o;
				if (typeId == null || typeId.equals(t.getString("typeId"))) {
					out.add(t);
				}
			}
			return StubServer.ok(out);
		});
		s.route("/xqSchedule/loadScheduleByType", req -> {
			String typeId = req.str("typeId");
			if (typeId == null || findType(types, typeId) == null) {
				return StubServer.fail("9101");
			}
			// ym ("yyyy-MM") narrows the list to the month; the overall type is sent without it.
			String ym = req.str("ym");
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (Object o : schedules) {
				JSONObject item = (JSONObject) o;
				if (typeId.equals(item.getString("typeId"))
						&& (ym == null || item.getString("beginTime").startsWith(ym + "-"))) {
					JSONObject view = new JSONObject(true);
					view.putAll(item);
					view.remove("typeId");
					out.add(view);
				}
			}
			out.sort(Comparator.comparing(o -> o.getString("beginTime")));
			return StubServer.ok(out);
		});
		s.route("/xqSchedule/pictures", req -> {
			// All albums' pictures as one comma-separated string of paths, the only item.
			StringBuilder paths = new StringBuilder();
			for (Object o : albums) {
				for (Object p : ((JSONObject) o).getJSONArray("pictures")) {
					if (paths.length() > 0) {
						paths.append(',');
					}
					paths.append(p);
				}
			}
			return StubServer.ok(StubServer.list(paths.toString()));
		});
		s.route("/xqVideo/list", req -> {
			Integer page = req.integer("page");
			JSONArray out = new JSONArray();
			for (Object o : StubServer.page(videos, page == null ? 0 : page, VIDEO_PAGE_SIZE)) {
				JSONObject v = (JSONObject) o;
				JSONObject view = new JSONObject(true);
				view.put("title", v.getString("title"));
				view.put("thumbnail", v.getString("thumbnail"));
				// the app plays playPath as it is: an absolute address
				view.put("playPath", s.url(req, "/" + v.getString("file")));
				out.add(view);
			}
			return StubServer.ok(out);
		});

		// The files the answers above name, served as bytes.
		List<String> files = new ArrayList<String>();
		for (Object o : schedules) {
			files.add(((JSONObject) o).getString("navigationUrl"));
		}
		for (Object o : albums) {
			for (Object p : ((JSONObject) o).getJSONArray("pictures")) {
				files.add((String) p);
			}
		}
		for (Object o : videos) {
			files.add(((JSONObject) o).getString("thumbnail"));
			files.add(((JSONObject) o).getString("file"));
		}
		for (final String path : files) {
			if (path != null && !path.isEmpty()) {
				s.route("/" + path, req -> StubServer.seedFile(path));
			}
		}
	}

	private static JSONObject findType(JSONArray types, String typeId) {
		for (Object o : types) {
			if (typeId.equals(((JSONObject) o).getString("typeId"))) {
				return (JSONObject) o;
			}
		}
		return null;
	}
}
