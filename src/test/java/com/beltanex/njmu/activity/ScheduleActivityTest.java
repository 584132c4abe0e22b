/*
 * Robolectric test of ScheduleActivity's month view for the teacher set up by TeachingTestSupport.
 * It checks the current month's list, opens an entry in ScheduleDetailActivity and then moves on
 * to the next month. rq() reads the date text of a list row. assertMonthListed() waits until the
 * first row's date starts with the month's year-month prefix, so a list still showing the previous
 * month does not pass. It then checks the month heading, that every row belongs to that month and
 * the number of calendar rows.
 */
package com.beltanex.njmu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.TestSupport;
import com.beltanex.njmu.domain.JxjdInfoDto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest {

	private static String rq(ListView list, int i) {
		View row = list.getAdapter().getView(i, null, list);
		return ((TextView) row.findViewById(R.id.calendar_rq)).getText().toString();
	}

	/** The list shows the month's entries only (every month of the seeded terms has some). */
	private static void assertMonthListed(ScheduleActivity activity, LocalDate month) {
		ListView list = (ListView) activity.findViewById(R.id.watch_man_list);
		// LocalDate.toString() is the ISO form; its first seven characters are the year, a dash
		// and the two-digit month, as the row dates begin.
		String ym = month.toString().substring(0, 7);
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
				&& rq(list, 0).startsWith(ym));
		// The heading shows the same month as 年 and 月 text.
		assertEquals(month.format(DateTimeFormatter.ofPattern("yyyy年MM月")),
				((TextView) activity.findViewById(R.id.watch_time_solar)).getText().toString());
		assertEquals(View.VISIBLE, list.getVisibility());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			assertTrue(rq(list, i).startsWith(ym));
		}
		// one calendar row per week of the month
		LinearLayout panel = (LinearLayout) activity.findViewById(R.id.watch_calendar_panel);
		// A 28-day month starting on the first weekday fills exactly 4 week rows; a 31-day month
		// starting on the last weekday spans 6.
		assertTrue(panel.getChildCount() >= 4 && panel.getChildCount() <= 6);
	}

	@Test
	public void theMonthsEntriesAreListedAndOneOpens() throws Exception {
		TeachingTestSupport.reset("teacher");
		ScheduleActivity activity = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
		assertMonthListed(activity, LocalDate.now());

		ListView list = (ListView) activity.findViewById(R.id.watch_man_list);
		TestSupport.clickRow(list, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The row's entry travels to the detail screen as a serialized extra.
		JxjdInfoDto entry = (JxjdInfoDto) intent.getSerializableExtra("key_schedule_detail");
		ScheduleDetailActivity detail = Robolectric.buildActivity(ScheduleDetailActivity.class, intent).setup().get();
		assertEquals(entry.getKcmc(), ((TextView) detail.findViewById(R.id.schedule_detail_kcmc)).getText().toString());
		// The teacher name comes from the seeded data, not from the extra.
		assertEquals("王老师", ((TextView) detail.findViewById(R.id.schedule_detail_jsmc)).getText().toString());
		assertEquals(entry.getRq(), ((TextView) detail.findViewById(R.id.schedule_detail_skrq)).getText().toString());
		// The week number is shown wrapped as 第…周.
		assertEquals("第" + entry.getZc() + "周", ((TextView) detail.findViewById(R.id.schedule_detail_zc)).getText().toString());

		// the arrow moves to the next month and loads its entries
		activity.findViewById(R.id.watch_right_btn).performClick();
		assertMonthListed(activity, LocalDate.now().plusMonths(1));
	}
}
