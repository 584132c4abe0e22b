/*
 * Drives the free-classroom screens end to end: the campus screen lists a building, clicking it
 * yields an intent with the building code, and that intent starts the per-building details screen
 * whose title bar button opens a date picker. Both tests end by choosing the Monday after today
 * and reading every row of the shown page into "room:five cells" strings, which are compared with
 * one expected table. The second test checks that the same flow still works on a details screen
 * that has been recreated. Each test calls TeachingTestSupport.reset first and settle after each
 * wait.
 */
package com.beltanex.njmu.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beltanex.hhsoft_android_freamwork.R.id;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.TestSupport;
import com.beltanex.njmu.fragment.FreeClassroomFragment;
import com.beltanex.njmu.widget.TitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FreeClassRoomActitityTest {

	/** Each row of the morning page (the page shown) as "room:cell1,cell2,...,cell5". */
	private List<String> morning(FreeClassRoomDeatilsActitity activity) {
		// Rows are built with getView and a null convertView, so each row is inflated afresh and
		// the result does not depend on the ListView having been laid out.
		ListView list = (ListView) TestSupport.shownPage(activity).getView().findViewById(R.id.show_listview);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			StringBuilder sb = new StringBuilder(((TextView) row.findViewById(R.id.tv_classroom_details1)).getText() + ":");
			int[] cells = { R.id.tv_classroom_details2, R.id.tv_classroom_details3, R.id.tv_classroom_details4,
					R.id.tv_classroom_details5, R.id.tv_classroom_details6 };
			for (int cell : cells) {
				// The trailing comma is dropped by comparing against the last id, which works
				// because the five ids differ; a room free in all five periods gives
				// "A305:空闲,空闲,空闲,空闲,空闲".
				sb.append(((TextView) row.findViewById(cell)).getText()).append(cell == cells[4] ? "" : ",");
			}
			rows.add(sb.toString());
		}
		return rows;
	}

	@Test
	public void theFreeRoomsOfABuildingOnAPickedDate() throws Exception {
		TeachingTestSupport.reset(null);
		FreeClassRoomActitity rooms = Robolectric.buildActivity(FreeClassRoomActitity.class).setup().get();
		ViewPager campuses = (ViewPager) rooms.findViewById(R.id.free_classroom_pagers);
		// The campus pager gets its adapter only after loading, so the test waits for it before
		// reading page 0.
		TestSupport.waitFor(() -> campuses.getAdapter() != null);
		TeachingTestSupport.settle();

		// the Jiangning page lists its buildings; the first opens its rooms
		FreeClassroomFragment jiangning = (FreeClassroomFragment) ((android.support.v4.app.FragmentPagerAdapter) campuses
				.getAdapter()).getItem(0);
		ListView buildings = (ListView) jiangning.getView().findViewById(R.id.show_listview);
		// The campus is expected to list exactly one building, and row 0 is the one clicked below.
		assertEquals(1, buildings.getAdapter().getCount());
		assertEquals("江宁教学楼A", ((TextView) buildings.getAdapter().getView(0, null, buildings)
				.findViewById(R.id.free_classrooom_floor)).getText().toString());
		TestSupport.clickRow(buildings, 0);
		// Under Robolectric the click only records the started intent; it is captured here and
		// reused below so the details screen gets the same extras the app passes.
		Intent intent = shadowOf(rooms).getNextStartedActivity();
		assertEquals("JN01", intent.getStringExtra("key_kxjs_code"));

		FreeClassRoomDeatilsActitity activity = Robolectric.buildActivity(FreeClassRoomDeatilsActitity.class, intent)
				.setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.free_classroom_pagers_details);
		TestSupport.waitFor(() -> pager.getAdapter() != null);
		TitleBar titleBar = (TitleBar) activity.findViewById(R.id.title_bar);
		// Before any pick, the button shows today in LocalDate's ISO form, yyyy-MM-dd.
		assertEquals(LocalDate.now().toString(), titleBar.getBtnRight().getText().toString());

		LocalDate monday = pickNextMonday(activity);
		assertEquals(monday.toString(), titleBar.getBtnRight().getText().toString());
		// List.toString joins the rows with ", " inside brackets, which is the shape of
		// MONDAY_MORNING.
		assertEquals(MONDAY_MORNING, morning(activity).toString());
	}

	/** On Mondays A101 is taken in periods 1, 2 and 5, A203 in 5 and A305 is free all morning. */
	private static final String MONDAY_MORNING = "[A101:,,空闲,空闲,, A203:空闲,空闲,空闲,空闲,, A305:空闲,空闲,空闲,空闲,空闲]";

	/** Picks next Monday in the date picker under the title bar's date button. */
	private static LocalDate pickNextMonday(FreeClassRoomDeatilsActitity activity) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.free_classroom_pagers_details);
		// next() is strictly after today, so on a Monday this gives the Monday a week later.
		LocalDate monday = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY));
		((TitleBar) activity.findViewById(R.id.title_bar)).getBtnRight().performClick();
		PopupWindow picker = TestSupport.latestPopup();
		((NumberPicker) picker.getContentView().findViewById(id.year)).setValue(monday.getYear());
		((NumberPicker) picker.getContentView().findViewById(id.month)).setValue(monday.getMonthValue());
		((NumberPicker) picker.getContentView().findViewById(id.day)).setValue(monday.getDayOfMonth());
		// The old adapter is kept because confirming puts a new one in place; waiting only for a
		// non-null adapter would pass at once on the old page.
		Object before = pager.getAdapter();
		picker.getContentView().findViewById(id.affirm_button).performClick();
		TestSupport.waitFor(() -> pager.getAdapter() != before);
		TeachingTestSupport.settle();
		return monday;
	}

	@Test
	public void aRecreatedScreenShowsTheRoomsOfAPickedDate() throws Exception {
		TeachingTestSupport.reset(null);
		ActivityController<FreeClassRoomDeatilsActitity> screen = Robolectric.buildActivity(FreeClassRoomDeatilsActitity.class,
				new Intent().putExtra("key_kxjs_code", "JN01")).setup();
		TestSupport.waitFor(() -> ((ViewPager) screen.get().findViewById(R.id.free_classroom_pagers_details)).getAdapter() != null);
		TeachingTestSupport.settle();

		// recreate() replaces the activity, so screen.get() now returns the new instance, and its
		// pager must be awaited again before a date is picked.
		screen.recreate();
		TestSupport.waitFor(() -> ((ViewPager) screen.get().findViewById(R.id.free_classroom_pagers_details)).getAdapter() != null);
		TeachingTestSupport.settle();
		pickNextMonday(screen.get());
		assertEquals(MONDAY_MORNING, morning(screen.get()).toString());
	}
}
