/*
 * Drives the bus-timetable screen under Robolectric against the servers TestSupport starts,
 * reading the rows of each campus page in its pager and switching pages through the radio group.
 * setUp nulls both of AppModel's static bus lists, so the first load in each test goes to the
 * server. The test waits for the pager adapter before it looks up page fragments. After a pause
 * and resume it checks that the page count and rows are unchanged.
 */
package com.beltanex.njmu.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.TestSupport;
import com.beltanex.njmu.model.AppModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BusTimeActivityTest {

	/**
	 * Nulling both lists stops a list left by an earlier test in the same process from being shown
	 * in place of a fresh load.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.startServers();
		AppModel.jingNingbusTimeList = null;
		AppModel.wuTaibusTimeList = null;
	}

	/** The rows of page i: each page is a BusTimeFragment holding its own list. */
	private ListView page(BusTimeActivity activity, int i) {
		// Builds the tag from the pager id and position, which is how the support library's
		// FragmentPagerAdapter names the fragments it adds. getView is null until that fragment's
		// view has been created.
		return (ListView) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.bustime_pagers + ":" + i).getView()
				.findViewById(R.id.bustime_list_view);
	}

	private String startTime(ListView list, int row) {
		// Passing a null convertView makes the adapter inflate and bind a fresh row, so the text
		// is read from what getView returns rather than from a recycled view.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_startTime)).getText().toString();
	}

	@Test
	public void busTimesOfEachCampus() {
		ActivityController<BusTimeActivity> controller = Robolectric.buildActivity(BusTimeActivity.class).setup();
		BusTimeActivity activity = controller.get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.bustime_pagers);
		// Waiting for the adapter keeps the page lookups below from running before the pager has
		// any fragments.
		TestSupport.waitFor(() -> pager.getAdapter() != null);

		ListView jiangning = page(activity, 0);
		assertEquals(4, jiangning.getAdapter().getCount());
		assertEquals("06:50", startTime(jiangning, 0));
		assertEquals("3辆", ((TextView) jiangning.getAdapter().getView(0, null, jiangning)
				.findViewById(R.id.tv_carCount)).getText().toString());

		((RadioGroup) activity.findViewById(R.id.bustime_radiogroup)).check(R.id.bustime_rb_wutai);
		// Checking the Wutai radio button is expected to move the pager to its second page,
		// position 1.
		assertEquals(1, pager.getCurrentItem());
		ListView wutai = page(activity, 1);
		assertEquals(3, wutai.getAdapter().getCount());
		assertEquals("07:00", startTime(wutai, 0));

		// Coming back to the screen serves the cached lists and keeps two pages.
		controller.pause().resume();
		// Idling the main looper runs the tasks posted during resume, so the adapter and page
		// counts are read after any reload has been applied.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(3, page(activity, 1).getAdapter().getCount());
	}
}
