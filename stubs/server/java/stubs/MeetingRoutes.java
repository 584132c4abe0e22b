/*
 * Stand-in routes of the school server for the staff's meeting calendar (会议安排): the meetings each
 * staff user (registerType "2") is invited to, with date, place, organising unit and the people
 * asked to come. Seed data: stubdata/meetings.json, laid out by days from the day the server starts.
 * The upcoming list (/meetingschedule/newList2) runs forward from now, the past one
 * (/meetingschedule/newList/old, more of it from /newList/old2) backward; both are paged as the app
 * asks for more: "more" is the last day it shows and "searchStr" the ids it shows on that day.
 */
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MeetingRoutes {

	/** Codes answered here; their texts are in src/main/res/xml/server_message_code.xml. */
	static final String NO_USER = "10001";
	static final String NOT_STAFF = "10002";
	static final String BAD_DATE = "10003";

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern(StubServer.TIME);

	/** One meeting: when it is held and who is invited, with the fields the app shows. */
	static class Meeting {
		int meetingId;
		LocalDateTime holdDate;
		LocalDateTime createTime;
		Set<Integer> users = new HashSet<Integer>();
		JSONObject fields;
	}

	public static void register(final SchoolServer s) {
		JSONObject seed = JSON.parseObject(StubServer.data("meetings.json"));
		final int pageSize = seed.getIntValue("pageSize");
		final List<Meeting> meetings = new ArrayList<Meeting>();
		LocalDate today = LocalDate.now();
		JSONArray list = seed.getJSONArray("meetings");
		for (int i = 0; i < list.size(); i++) {
			JSONObject o = list.getJSONObject(i);
			Meeting m = new Meeting();
			m.meetingId = o.getIntValue("meetingId");
			m.holdDate = today.plusDays(o.getIntValue("day")).atTime(LocalTime.parse(o.getString("time")));
			m.createTime = m.holdDate.minusDays(o.getIntValue("createdBefore"));
			m.users.addAll(o.getJSONArray("users").toJavaList(Integer.class));
			m.fields = o;
			meetings.add(m);
		}

		// 会议信息: the first page (no "more") and each further page, earliest first
		s.route("/meetingschedule/newList2", req -> page(s, meetings, req, true, pageSize));
		// 历史会议: the first page and each further page, latest first
		s.route("/meetingschedule/newList/old", req -> page(s, meetings, req, false, pageSize));
		s.route("/meetingschedule/newList/old2", req -> page(s, meetings, req, false, pageSize));
	}

	private static Object page(SchoolServer s, List<Meeting> meetings, StubServer.Req req, boolean upcoming,
			int pageSize) {
		Integer userId = req.integer("userId");
		JSONObject user = s.user(userId);
		if (user == null) {
			return StubServer.fail(NO_USER);
		}
		if (!"2".equals(user.getString("registerType"))) {
			return StubServer.fail(NOT_STAFF);
		}
		LocalDate more = null;
		if (req.str("more") != null) {
			try {
				more = LocalDate.parse(req.str("more"));
			} catch (DateTimeParseException e) {
				return StubServer.fail(BAD_DATE);
			}
		}
		Set<String> shown = new HashSet<String>();
		if (req.str("searchStr") != null) {
			shown.addAll(Arrays.asList(req.str("searchStr").split(",")));
		}

		LocalDateTime now = LocalDateTime.now();
		List<Meeting> found = new ArrayList<Meeting>();
		for (Meeting m : meetings) {
			if (!m.users.contains(userId) || shown.contains(String.valueOf(m.meetingId))
					|| m.holdDate.isBefore(now) != !upcoming) {
				continue;
			}
			LocalDate day = m.holdDate.toLocalDate();
			if (more != null && (upcoming ? day.isBefore(more) : day.isAfter(more))) {
				continue;
			}
			found.add(m);
		}
		Comparator<Meeting> order = Comparator.comparing((Meeting m) -> m.holdDate)
				.thenComparingInt(m -> m.meetingId);
		found.sort(upcoming ? order : order.reversed());

		JSONArray items = new JSONArray();
		for (Meeting m : found.subList(0, Math.min(pageSize, found.size()))) {
			JSONObject o = new JSONObject(true);
			o.put("meetingId", m.meetingId);
			o.put("userId", userId);
			o.put("meetingContent", m.fields.getString("meetingContent"));
			o.put("unit", m.fields.getString("unit"));
			o.put("address", m.fields.getString("address"));
			o.put("persons", m.fields.getString("persons"));
			o.put("holdDate", m.holdDate.format(TIME));
			o.put("createTime", m.createTime.format(TIME));
			items.add(o);
		}
		return StubServer.ok(items);
	}
}
