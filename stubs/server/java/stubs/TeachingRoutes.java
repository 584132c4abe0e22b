/*
 * Stand-in routes of the school server for teaching (教务): school terms, teaching weeks, each
 * student's timetable and scores, the rooms of the teaching buildings (which CampusRoutes lists, from
 * campus.json) with their occupied periods, and each teacher's teaching schedule (教学进度). Seed
 * data: stubdata/teaching.json. The school calendar is
 * computed from today's date by the seed's rules (a term starts on the first Monday on or after a
 * given day and lasts a number of weeks), so the current term and week are those of the day the
 * server runs; courses and schedule entries are laid out on that calendar by weekday and week.
 */
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TeachingRoutes {

	/** Codes answered here; their texts are in src/main/res/xml/server_message_code.xml. */
	static final String NO_STUDENT = "7001";
	static final String NO_BUILDING = "7002";
	static final String NO_TEACHER = "7003";
	static final String BAD_DATE = "7004";

	private static final String[] WEEKDAYS = { "", "周一", "周二", "周三", "周四", "周五", "周六", "周日" };

	/** One term of the school calendar. year is the school year's first year (2024 for 2024-2025). */
	static class Term {
		int year;
		int schoolTerm;
		LocalDate start;
		int weeks;

		LocalDate monday(int week) {
			return start.plusWeeks(week - 1);
		}

		int weekOf(LocalDate day) {
			int week = (int) (ChronoUnit.DAYS.between(start, day) / 7) + 1;
			return Math.max(1, Math.min(weeks, week));
		}
	}

	public static void register(final SchoolServer s) {
		final JSONObject seed = JSON.parseObject(StubServer.data("teaching.json"));
		final JSONArray rules = seed.getJSONObject("calendar").getJSONArray("terms");
		final JSONObject students = seed.getJSONObject("students");
		final JSONObject teachers = seed.getJSONObject("teachers");
		final JSONObject rooms = seed.getJSONObject("rooms");
		final JSONArray buildings = JSON.parseObject(StubServer.data("campus.json")).getJSONArray("buildings");

		// 学期列表: the student's terms, the current one first
		s.route("/njmuInfo/schoolterm/list", req -> {
			JSONObject student = students.getJSONObject(String.valueOf(req.str("studentId")));
			if (student == null) {
				return StubServer.fail(NO_STUDENT);
			}
			JSONArray items = new JSONArray();
			for (Term t : enrolledTerms(rules, student)) {
				JSONObject o = new JSONObject(true);
				o.put("studentId", req.str("studentId"));
				o.put("year", t.year);
				o.put("schoolTerm", t.schoolTerm);
				items.add(o);
			}
			return StubServer.ok(items);
		});

		// 成绩: the student's scores of the term asked for (scores are seeded by terms back from now)
		s.route("/njmuInfo/score/list", req -> {
			JSONObject student = students.getJSONObject(String.valueOf(req.str("studentId")));
			if (student == null) {
				return StubServer.fail(NO_STUDENT);
			}
			List<Term> terms = enrolledTerms(rules, student);
			JSONArray items = new JSONArray();
			for (int back = 0; back < terms.size(); back++) {
				Term t = terms.get(back);
				if (req.integer("year") != null && t.year == req.integer("year")
						&& req.integer("schoolTerm") != null && t.schoolTerm == req.integer("schoolTerm")) {
					JSONArray scores = student.getJSONObject("scores").getJSONArray(String.valueOf(back));
					for (int i = 0; scores != null && i < scores.size(); i++) {
						JSONObject o = new JSONObject(true);
						o.put("studentId", req.str("studentId"));
						o.put("year", t.year);
						o.put("schoolTerm", t.schoolTerm);
						o.putAll(scores.getJSONObject(i));
						items.add(o);
					}
				}
			}
			return StubServer.ok(items);
		});

		// 教学周: today's term, its current week and the Monday of every week
		s.route("/njmuInfo/jxz/list", req -> {
			LocalDate today = LocalDate.now();
			List<Term> terms = termsUpTo(rules, today);
			Term t = terms.get(terms.size() - 1);
			JSONObject o = new JSONObject(true);
			o.put("schoolYear", t.year + "-" + (t.year + 1));
			o.put("year", String.valueOf(today.getYear()));
			o.put("month", String.valueOf(today.getMonthValue()));
			o.put("day", String.valueOf(today.getDayOfMonth()));
			o.put("schoolTerm", String.valueOf(t.schoolTerm));
			o.put("week", String.valueOf(today.getDayOfWeek().getValue()));
			o.put("curTeachWeek", String.valueOf(t.weekOf(today)));
			JSONArray weeks = new JSONArray();
			for (int w = 1; w <= t.weeks; w++) {
				JSONObject d = new JSONObject(true);
				d.put("teachWeek", String.valueOf(w));
				d.put("weekOfDay", t.monday(w).toString());
				weeks.add(d);
			}
			o.put("dateTeachWeekList", weeks);
			return StubServer.ok(StubServer.list(o));
		});

		// 学生课表: the student's courses in the week asked for, dated from that week's Monday
		s.route("/njmuInfo/xskb/list", req -> {
			String account = String.valueOf(req.str("studentNum"));
			JSONObject student = students.getJSONObject(account);
			Integer week = req.integer("teachWeek");
			if (student == null) {
				return StubServer.fail(NO_STUDENT);
			}
			List<Term> terms = termsUpTo(rules, LocalDate.now());
			Term t = terms.get(terms.size() - 1);
			JSONArray items = new JSONArray();
			if (week == null || week < 1 || week > t.weeks) {
				return StubServer.ok(items);
			}
			LocalDate monday = req.params.getLong("time") == null ? t.monday(week)
					: StubServer.day(req.params.getLong("time")).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
			JSONObject user = s.userByAccount(account);
			JSONArray courses = student.getJSONArray("courses");
			for (int i = 0; i < courses.size(); i++) {
				JSONObject c = courses.getJSONObject(i);
				if (!inWeeks(c.getString("weeks"), week)) {
					continue;
				}
				JSONArray contents = c.getJSONArray("contents");
				JSONObject o = new JSONObject(true);
				o.put("schoolYear", t.year + "-" + (t.year + 1));
				o.put("schoolTerm", String.valueOf(t.schoolTerm));
				o.put("courseNum", c.getString("courseNum"));
				o.put("courseName", c.getString("courseName"));
				o.put("studentNum", account);
				o.put("studentName", user == null ? null : user.getString("name"));
				o.put("className", student.getString("className"));
				o.put("attendClassTime", monday.plusDays(c.getIntValue("weekday") - 1).toString());
				o.put("attendClassPlace", c.getString("place"));
				o.put("attendClassNode", c.getString("nodes"));
				o.put("teacherName", c.getString("teacherName"));
				o.put("teachWeek", week);
				o.put("teachContent", contents.getString((week - 1) % contents.size()));
				o.put("week", c.getIntValue("weekday"));
				items.add(o);
			}
			return StubServer.ok(items);
		});

		// 空闲教室: the building's rooms with the periods taken on the day asked for
		s.route("/njmuInfo/kxjs/list", req -> {
			JSONObject building = null;
			for (int i = 0; i < buildings.size(); i++) {
				JSONObject b = buildings.getJSONObject(i);
				if (b.getString("code").equals(req.str("ids"))
						|| req.str("ids") == null && b.getString("buildingName").equals(req.str("teachBuildingName"))) {
					building = b;
				}
			}
			if (building == null) {
				return StubServer.fail(NO_BUILDING);
			}
			LocalDate day;
			try {
				day = LocalDate.parse(String.valueOf(req.str("yearMonthDay")));
			} catch (RuntimeException e) {
				return StubServer.fail(BAD_DATE);
			}
			JSONArray items = new JSONArray();
			JSONArray buildingRooms = rooms.getJSONArray(building.getString("code"));
			for (int i = 0; buildingRooms != null && i < buildingRooms.size(); i++) {
				JSONObject room = buildingRooms.getJSONObject(i);
				JSONArray taken = room.getJSONObject("weekly").getJSONArray(String.valueOf(day.getDayOfWeek().getValue()));
				StringBuilder node = new StringBuilder();
				for (int j = 0; taken != null && j < taken.size(); j++) {
					node.append(",").append(taken.getIntValue(j));
				}
				JSONObject o = new JSONObject(true);
				o.put("yearMonthDay", day.toString());
				o.put("ids", building.getString("code"));
				o.put("teachBuildingName", building.getString("buildingName"));
				o.put("className", room.getString("className"));
				o.put("attendNode", node.length() == 0 ? "" : node.append(",").toString());
				items.add(o);
			}
			return StubServer.ok(items);
		});

		// 教学日程: the teacher's sessions between startDate and endDate (or in the month of time)
		s.route("/njmuInfo/jxjd/list/new", req -> {
			String account = String.valueOf(req.str("jszgh"));
			JSONObject teacher = teachers.getJSONObject(account);
			if (teacher == null) {
				return StubServer.fail(NO_TEACHER);
			}
			LocalDate from;
			LocalDate to;
			try {
				LocalDate month = req.params.getLong("time") == null ? LocalDate.now() : StubServer.day(req.params.getLong("time"));
				from = req.str("startDate") == null ? month.withDayOfMonth(1) : LocalDate.parse(req.str("startDate"));
				to = req.str("endDate") == null ? month.with(TemporalAdjusters.lastDayOfMonth())
						: LocalDate.parse(req.str("endDate"));
			} catch (RuntimeException e) {
				return StubServer.fail(BAD_DATE);
			}
			JSONObject user = s.userByAccount(account);
			List<JSONObject> items = new ArrayList<JSONObject>();
			JSONArray courses = teacher.getJSONArray("courses");
			for (Term t : termsUpTo(rules, to)) {
				for (int i = 0; i < courses.size(); i++) {
					JSONObject c = courses.getJSONObject(i);
					JSONArray sessions = c.getJSONArray("sessions");
					JSONArray contents = c.getJSONArray("contents");
					int kc = 0;
					for (int week = 1; week <= t.weeks; week++) {
						if (!inWeeks(c.getString("weeks"), week)) {
							continue;
						}
						for (int j = 0; j < sessions.size(); j++) {
							JSONObject session = sessions.getJSONObject(j);
							int weekday = session.getIntValue("weekday");
							LocalDate date = t.monday(week).plusDays(weekday - 1);
							kc++;
							if (date.isBefore(from) || date.isAfter(to)) {
								continue;
							}
							String xqjc = session.getString("xqjc");
							JSONObject o = new JSONObject(true);
							o.put("rq", date.toString());
							o.put("kcmc", c.getString("kcmc"));
							o.put("kcdm", c.getString("kcdm"));
							o.put("xkkh", c.getString("xkkh"));
							o.put("skxs", String.valueOf(xqjc.split(",").length));
							o.put("zc", week);
							o.put("kc", kc);
							o.put("jsxm", user == null ? null : user.getString("name"));
							o.put("jszgh", account);
							o.put("xqjc", WEEKDAYS[weekday] + "第" + xqjc + "节");
							o.put("jslb", c.getString("jslb"));
							o.put("skdd", c.getString("skdd"));
							o.put("jdnr", contents.getString((kc - 1) % contents.size()));
							o.put("xf", c.getString("xf"));
							o.put("zxs", c.getString("zxs"));
							items.add(o);
						}
					}
				}
			}
			items.sort(Comparator.comparing((JSONObject o) -> o.getString("rq")).thenComparing(o -> o.getString("xqjc")));
			return StubServer.ok(new JSONArray(new ArrayList<Object>(items)));
		});
	}

	/** The terms that have started on or before day, oldest first (from five school years back). */
	static List<Term> termsUpTo(JSONArray rules, LocalDate day) {
		List<Term> terms = new ArrayList<Term>();
		for (int year = day.getYear() - 6; year <= day.getYear(); year++) {
			for (int i = 0; i < rules.size(); i++) {
				JSONObject r = rules.getJSONObject(i);
				Term t = new Term();
				t.year = year;
				t.schoolTerm = r.getIntValue("schoolTerm");
				t.weeks = r.getIntValue("weeks");
				// term 1 starts in the school year's first year, later terms in the next one
				LocalDate from = LocalDate.of(t.schoolTerm == 1 ? year : year + 1, r.getIntValue("month"), r.getIntValue("day"));
				t.start = from.with(TemporalAdjusters.nextOrSame(DayOfWeek.MONDAY));
				if (!t.start.isAfter(day)) {
					terms.add(t);
				}
			}
		}
		terms.sort(Comparator.comparing((Term t) -> t.start));
		return terms;
	}

	/** The terms the student has been enrolled in, the current one first: index i is i terms back from now. */
	static List<Term> enrolledTerms(JSONArray rules, JSONObject student) {
		List<Term> terms = termsUpTo(rules, LocalDate.now());
		Collections.reverse(terms);
		return terms.subList(0, Math.min(student.getIntValue("termsEnrolled"), terms.size()));
	}

	/** Week specs: "1-24", "odd", "even" or a list "1,3,5". */
	static boolean inWeeks(String spec, int week) {
		if ("odd".equals(spec)) {
			return week % 2 == 1;
		}
		if ("even".equals(spec)) {
			return week % 2 == 0;
		}
		for (String part : spec.split(",")) {
			String[] range = part.split("-");
			int lo = Integer.parseInt(range[0].trim());
			int hi = Integer.parseInt(range[range.length - 1].trim());
			if (week >= lo && week <= hi) {
				return true;
			}
		}
		return false;
	}
}
