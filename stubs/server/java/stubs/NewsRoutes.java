/*
 * Stand-in routes of the school server for the news: bulletin types and bulletin lists (school news,
 * notices, campus news, alumni news), the anniversary news and the history screen's lists, the article
 * pages and pictures the bulletins link to, and the home screen's ads with their pages and pictures.
 * Seed data: stubdata/news.json; answers are filtered by type, paged by pointId and limited by date.
 */
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class NewsRoutes {

	/** Rows per page of a bulletin list (first page and load-more). */
	public static final int PAGE_SIZE = 10;

	public static void register(final SchoolServer s) {
		JSONObject seed = JSON.parseObject(StubServer.data("news.json"));
		final List<JSONObject> newsTypes = seed.getJSONArray("newsTypes").toJavaList(JSONObject.class);
		final List<JSONObject> xqTypes = seed.getJSONArray("xqTypes").toJavaList(JSONObject.class);
		final List<JSONObject> bulletins = seed.getJSONArray("bulletins").toJavaList(JSONObject.class);
		final List<JSONObject> ads = seed.getJSONArray("ads").toJavaList(JSONObject.class);
		final byte[] png = Base64.getDecoder().decode(seed.getString("placeholderPng"));

		s.route("/bulletin/type/list", req -> typeList(newsTypes, req.str("type")));
		s.route("/bulletin/xq/type/list", req -> typeList(xqTypes, req.str("type")));
		s.route("/bulletin/list", req -> bulletinList(newsTypes, bulletins, req));
		s.route("/bulletin/xq/list/xq", req -> bulletinList(xqTypes, bulletins, req));
		for (final JSONObject b : bulletins) {
			s.route(newsUrl(b), req -> page(b.getString("title"), b.getString("targetTime"), b.getString("content")));
			if (b.getBooleanValue("image")) {
				s.file(imageUrl(b), png);
			}
		}

		s.route("/ad/getAds", req -> {
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			List<JSONObject> shown = new ArrayList<JSONObject>();
			for (JSONObject ad : ads) {
				if (ad.getString("startDate").compareTo(today) <= 0 && ad.getString("endDate").compareTo(today) >= 0) {
					shown.add(ad);
				}
			}
			shown.sort(Comparator.comparing(ad -> ad.getInteger("sort")));
			JSONArray items = new JSONArray();
			for (JSONObject ad : shown) {
				JSONObject o = new JSONObject(true);
				o.put("name", ad.getString("name"));
				o.put("adImage", ad.getString("adImage"));
				o.put("eventType", ad.getString("eventType"));
				if ("1".equals(ad.getString("eventType"))) {
					// an absolute address, on the host the app reached this server through
					o.put("redirectorUrl", s.url(req, adPage(ad)));
				}
				items.add(o);
			}
			return StubServer.ok(items);
		});
		for (final JSONObject ad : ads) {
			s.file(ad.getString("adImage"), png);
			if ("1".equals(ad.getString("eventType"))) {
				s.route(adPage(ad), req -> page(ad.getString("name"), ad.getString("startDate"), ad.getString("page")));
			}
		}
	}

	/** The types of one category ("type"); a category that no type belongs to is an error. */
	private static Object typeList(List<JSONObject> types, String type) {
		JSONArray items = new JSONArray();
		for (JSONObject t : types) {
			if (t.getString("type").equals(type)) {
				items.add(t);
			}
		}
		return items.isEmpty() ? StubServer.fail("5001") : StubServer.ok(items);
	}

	/**
	 * The published bulletins of one type, newest (largest id) first: the first page when "more" is
	 * empty, all newer than pointId for "1" (pull to refresh), the next page older than pointId for "2".
	 */
	private static Object bulletinList(List<JSONObject> types, List<JSONObject> bulletins, StubServer.Req req) {
		JSONObject type = null;
		for (JSONObject t : types) {
			if (t.getInteger("bulletinTypeId").equals(req.integer("bulletinTypeId"))) {
				type = t;
			}
		}
		if (type == null) {
			return StubServer.fail("5002");
		}
		String now = StubServer.now();
		String more = req.str("more");
		Integer pointId = req.integer("pointId");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject b : bulletins) {
			int id = b.getIntValue("bulletinId");
			if (!b.getInteger("bulletinTypeId").equals(type.getInteger("bulletinTypeId"))
					|| b.getString("targetTime").compareTo(now) > 0) {
				continue;
			}
			if (("1".equals(more) && id <= pointId) || ("2".equals(more) && id >= pointId)) {
				continue;
			}
			rows.add(b);
		}
		rows.sort(Comparator.comparing((JSONObject b) -> b.getInteger("bulletinId")).reversed());
		if (!"1".equals(more) && rows.size() > PAGE_SIZE) {
			rows = rows.subList(0, PAGE_SIZE);
		}
		JSONArray items = new JSONArray();
		for (JSONObject b : rows) {
			JSONObject o = new JSONObject(true);
			o.put("bulletinId", b.getInteger("bulletinId"));
			o.put("bulletinTypeId", b.getInteger("bulletinTypeId"));
			o.put("title", b.getString("title"));
			o.put("content", b.getString("content"));
			o.put("type", type.getString("type"));
			o.put("targetTime", b.getString("targetTime"));
			o.put("newsUrl", newsUrl(b));
			if (b.getBooleanValue("image")) {
				JSONObject attachment = new JSONObject();
				attachment.put("url", imageUrl(b));
				o.put("attachment", attachment);
			}
			items.add(o);
		}
		return StubServer.ok(items);
	}

	private static String newsUrl(JSONObject b) {
		return "/pages/bulletin/" + b.getInteger("bulletinId") + ".html";
	}

	private static String imageUrl(JSONObject b) {
		return "/upload/bulletin/" + b.getInteger("bulletinId") + ".png";
	}

	private static String adPage(JSONObject ad) {
		return "/pages/ad/" + ad.getInteger("adId") + ".html";
	}

	private static String page(String title, String time, String body) {
		return "<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h3>" + title
				+ "</h3><p>" + time + "</p>" + body + "</body></html>";
	}
}
