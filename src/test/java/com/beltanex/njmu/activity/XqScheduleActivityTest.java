/*
 * Tests the anniversary schedule screen, whose radio tabs and pager pages are built from schedule
 * types fetched from the test server. setUp starts the screen without extras, then waits for three
 * tabs and for answer 1089 that rebuilds the pager. The helpers check a tab and wait until its
 * page has an adapter and has hidden its refresh header, and they pick a year and month on the
 * title bar's wheel pop-up. The tests cover a month with three items, the same after the activity
 * is recreated, a month with nothing, and the overall type, which ignores the month and opens a
 * detail screen and its map.
 */
package com.beltanex.njmu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.TestSupport;
import com.beltanex.njmu.domain.XqSchedule;
import com.beltanex.njmu.fragment.XqSchedulePagerFragment;
import com.beltanex.njmu.widget.TitleBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XqScheduleActivityTest {

	/**
	 * The controller is kept so a test can recreate the activity. After that, activity must be
	 * read from it again.
	 */
	private ActivityController<XqScheduleActivity> screen;
	private XqScheduleActivity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServers();
		// Started as the home grid's MAIN_MENU_PLAN branch starts it: no extras.
		screen = Robolectric.buildActivity(XqScheduleActivity.class, new Intent()).setup();
		activity = screen.get();
		RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.news_navigation_tabs);
		// Three tabs mean the type list has arrived.
		TestSupport.waitFor(() -> tabs.getChildCount() == 3);
		// onResume asks for the types again when the first answer came before it; that answer rebuilds the pager
		TestSupport.waitForAnswer(1089);
	}

	private XqSchedulePagerFragment page(int index) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.news_content_pagers);
		// Takes the page at the same index as the tab from the pager's adapter.
		return (XqSchedulePagerFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
	}

	/** Checks the tab, then waits until that page's list came from the server. */
	private XqSchedulePagerFragment openTab(int index) {
		((RadioGroup) activity.findViewById(R.id.news_navigation_tabs)).check(index);
		XqSchedulePagerFragment page = page(index);
		// A non-null adapter alone is not enough: the refresh header is visible while a request
		// runs and is hidden once the answer is shown.
		TestSupport.waitFor(() -> page.getAdapter() != null
				&& page.getView().findViewById(R.id.listview_header_refresh).getVisibility() == View.GONE);
		return page;
	}

	private TextView monthButton() {
		return ((TitleBar) activity.findViewById(R.id.title_bar)).getBtnRight();
	}

	/** Picks a month on the title bar's wheel and confirms, as the user does. */
	private void pickMonth(int year, int month) {
		monthButton().performClick();
		PopupWindow popup = TestSupport.latestPopup();
		View wheels = popup.getContentView();
		((NumberPicker) wheels.findViewById(R.id.year)).setValue(year);
		((NumberPicker) wheels.findViewById(R.id.month)).setValue(month);
		wheels.findViewById(R.id.affirm_button).performClick();
	}

	private static List<String> titles(XqSchedulePagerFragment page) {
		List<String> out = new ArrayList<String>();
		// Keeps adapter order, so comparing lists also checks how the items are sorted.
		for (int i = 0; i < page.getAdapter().getCount(); i++) {
			out.add(page.getAdapter().getItem(i).getScheduleTitle());
		}
		return out;
	}

	@Test
	public void aTypeListsTheItemsOfThePickedMonth() {
		XqSchedulePagerFragment page = openTab(1);
		// A month-based type shows the month button.
		assertEquals(View.VISIBLE, monthButton().getVisibility());

		pickMonth(2014, 10);
		// Year 2014 and month 10 read back on the button as 2014-10.
		assertEquals("2014-10", monthButton().getText().toString());
		TestSupport.waitFor(() -> page.getAdapter().getCount() == 3);
		assertEquals(java.util.Arrays.asList("医学教育论坛", "公共卫生学术报告", "临床医学研讨会"), titles(page));
		assertEquals(View.GONE, page.getView().findViewById(R.id.xq_schedule_empty).getVisibility());
		assertEquals(View.GONE, page.getView().findViewById(R.id.listview_header_refresh).getVisibility());
	}

	@Test
	public void aRecreatedScreenLoadsThePickedMonthOnThePageShown() {
		// Recreation builds a new activity and new fragments, so the waits from setUp are repeated
		// for the new instance.
		screen.recreate();
		activity = screen.get();
		RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.news_navigation_tabs);
		TestSupport.waitFor(() -> tabs.getChildCount() == 3);
		TestSupport.waitForAnswer(1089);

		XqSchedulePagerFragment page = openTab(1);
		pickMonth(2014, 10);
		TestSupport.waitFor(() -> page.getAdapter().getCount() == 3);
		// The page that received the answer is attached to the recreated activity.
		assertTrue(page.isAdded());
	}

	@Test
	public void aTypeWithNothingInTheMonthShowsTheNoDataView() {
		XqSchedulePagerFragment page = openTab(2);
		pickMonth(2014, 11);
		View loading = page.getView().findViewById(R.id.listview_header_refresh);
		// Read right after confirming, while the month is still loading.
		assertEquals(View.VISIBLE, loading.getVisibility());
		TestSupport.waitFor(() -> loading.getVisibility() == View.GONE);
		// An empty answer leaves no rows and shows the empty view.
		assertEquals(0, page.getAdapter().getCount());
		assertEquals(View.VISIBLE, page.getView().findViewById(R.id.xq_schedule_empty).getVisibility());
	}

	@Test
	public void aPlanOpensItsDetailAndItsMap() {
		// The overall type (id "1") has no month: it lists all its items by time, the month button hidden.
		XqSchedulePagerFragment page = page(0);
		// Page 0 loads without openTab. Its three items arrive in time order.
		TestSupport.waitFor(() -> page.getAdapter() != null && page.getAdapter().getCount() == 3);
		assertEquals(java.util.Arrays.asList("校友返校报到", "校庆纪念大会", "校史馆开放"), titles(page));
		assertTrue(monthButton().getVisibility() != View.VISIBLE);

		ListView list = (ListView) page.getView().findViewById(R.id.news_fragment_list);
		// Position 1 is the second item, 校庆纪念大会.
		list.performItemClick(null, 1, 0);
		Intent detailIntent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SchoolAnnPlanDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
		// The whole item is passed to the detail screen as a Serializable extra.
		assertEquals("校庆纪念大会", ((XqSchedule) detailIntent.getSerializableExtra("key_ann_plan_detail")).getScheduleTitle());

		SchoolAnnPlanDetailActivity detail = Robolectric.buildActivity(SchoolAnnPlanDetailActivity.class, detailIntent)
				.setup().get();
		assertEquals("校庆纪念大会", ((TextView) detail.findViewById(R.id.plan_detail_title)).getText().toString());
		assertEquals("2014-10-10 09:00", ((TextView) detail.findViewById(R.id.plan_detail_begin_time)).getText().toString());
		assertEquals("江宁校区体育馆", ((TextView) detail.findViewById(R.id.plan_detail_address)).getText().toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.plan_detail_map_panel).getVisibility());

		((ImageView) detail.findViewById(R.id.plan_detail_map)).performClick();
		Intent mapIntent = shadowOf(detail).getNextStartedActivity();
		assertEquals(GroupPictureViewActivity.class.getName(), mapIntent.getComponent().getClassName());
		// The map URL is the only picture passed to the viewer.
		assertEquals(java.util.Arrays.asList(AppEnvironmentConfig.SERVER_URL + "/xq/map/1.png"),
				mapIntent.getStringArrayListExtra("picture_url"));
		GroupPictureViewActivity map = Robolectric.buildActivity(GroupPictureViewActivity.class, mapIntent).setup().get();
		// The viewer numbers its single picture 1/1.
		assertEquals("查看照片1/1", ((TextView) map.findViewById(R.id.title_name)).getText().toString());
		assertEquals(View.GONE, map.findViewById(R.id.title_right_btn).getVisibility());

		// A plan without a map hides the map panel.
		list.performItemClick(null, 2, 0);
		// Item 2, 校史馆开放, has no map.
		SchoolAnnPlanDetailActivity noMap = TestSupport.startedFrom(activity, SchoolAnnPlanDetailActivity.class);
		assertEquals(View.GONE, noMap.findViewById(R.id.plan_detail_map_panel).getVisibility());
	}
}
