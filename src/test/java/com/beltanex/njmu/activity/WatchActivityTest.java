/*
 * Tests the duty roster screen. The calendar of the current month loads per campus, and a tapped
 * day lists that day's duties. The campus dialog switches to the other campus, and the right arrow
 * moves to the next month. Loaded months are cached in AppModel.watchMap under keys made of the
 * campus id, an underscore and yyyy-MM, so the test waits for those keys to know an answer
 * arrived. setUp replaces the map before building the activity, so months cached by earlier tests
 * cannot satisfy the waits.
 */
package com.beltanex.njmu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.TestSupport;
import com.beltanex.njmu.model.AppModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class WatchActivityTest {

	/** The seeded rota of 五台校区 by day of week (Calendar.SUNDAY = 1). */
	private static final String[] WUTAI = { "", "魏然", "何平", "许丹", "韩冰", "曹阳", "严红", "金涛" };

	private WatchActivity activity;
	private ListView watchList;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServers();
		AppModel.watchMap = new HashMap<>();
		activity = Robolectric.buildActivity(WatchActivity.class).setup().get();
		watchList = (ListView) activity.findViewById(R.id.watch_man_list);
	}

	private static String month(Calendar c) {
		// Builds the month part of the cache key, for example 2014-10 for any day in October 2014.
		return new SimpleDateFormat("yyyy-MM").format(c.getTime());
	}

	/** The calendar cell of that day (its panel holds the day and the lunar day). */
	private ViewGroup cell(Calendar day) {
		ViewGroup panel = (ViewGroup) activity.findViewById(R.id.watch_calendar_panel);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// Scans every row of the calendar panel and compares dates only, ignoring the time of day
		// that the Calendar and the cell's tag may carry. Cells without a tag are skipped.
		for (int r = 0; r < panel.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) panel.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				View cell = row.getChildAt(c);
				if (cell.getTag() != null && format.format(day.getTime()).equals(format.format((Date) cell.getTag()))) {
					return (ViewGroup) cell;
				}
			}
		}
		// Failing here, instead of returning null, puts the missing day into the test report.
		throw new AssertionError("no cell for " + format.format(day.getTime()));
	}

	private String name(int row) {
		return ((TextView) watchList.getAdapter().getView(row, null, watchList).findViewById(R.id.watch_name)).getText().toString();
	}

	@Test
	public void rosterOfChosenDayAndCampusThenNextMonth() {
		Calendar day = Calendar.getInstance();
		// Campus 2 is shown first, so its key for the current month marks the first load.
		TestSupport.waitFor(() -> AppModel.watchMap.containsKey("2_" + month(day)));
		// 江宁校区 is first; its Mondays have a day and a night duty.
		day.set(Calendar.DAY_OF_MONTH, 1);
		// Walks forward from the 1st to the month's first Monday, which takes at most six steps.
		while (day.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		assertEquals(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), ((TextView) cell(day).getChildAt(0)).getText().toString());
		// The second child holds the lunar day, which must not be empty.
		assertNotEquals("", ((TextView) cell(day).getChildAt(1)).getText().toString());
		cell(day).performClick();
		assertEquals(2, watchList.getAdapter().getCount());
		assertEquals("陈明", name(0));
		assertEquals("夜间值班", ((TextView) watchList.getAdapter().getView(1, null, watchList)
				.findViewById(R.id.watch_type)).getText().toString());

		activity.findViewById(R.id.title_right_btn).performClick();
		// Item 1 of the campus dialog is the campus cached under id 1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		TestSupport.waitFor(() -> AppModel.watchMap.containsKey("1_" + month(day)));
		assertEquals(1, watchList.getAdapter().getCount());
		assertEquals("何平", name(0));

		activity.findViewById(R.id.watch_right_btn).performClick();
		// Moves the local calendar by one month as well, so the expected key and header follow the
		// screen.
		day.add(Calendar.MONTH, 1);
		TestSupport.waitFor(() -> AppModel.watchMap.containsKey("1_" + month(day)));
		assertEquals(new SimpleDateFormat("yyyy年MM月").format(day.getTime()),
				((TextView) activity.findViewById(R.id.watch_time_solar)).getText().toString());
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, which is why WUTAI keeps an empty entry at index
		// 0. The day checked is the same day number one month later.
		assertEquals(WUTAI[day.get(Calendar.DAY_OF_WEEK)], name(0));
	}
}
