/*
 * Tests the timetable screen: choosing a teaching week from the title bar's popup menu, the
 * weekday pages of that week, opening a course's detail, surviving recreation, and the toast shown
 * when the course request returns an error code. Each test resets the teaching data for one login
 * through TeachingTestSupport, opens the screen, waits for the pager adapter and lets pending work
 * settle before reading any rows. A week change is detected by the pager's adapter object being
 * replaced by a new one.
 */
package com.beltanex.njmu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.TestSupport;
import com.beltanex.njmu.adapter.CurriculumPagerListAdapter;
import com.beltanex.njmu.domain.DateTeachWeekDto;
import com.beltanex.njmu.domain.XskbInfoDto;
import com.beltanex.njmu.widget.TitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CurriculumActivityTest {

	/**
	 * Returns only after the pager has an adapter and TeachingTestSupport.settle has run, so
	 * callers can read the fragment views at once.
	 */
	private CurriculumActivity open() {
		CurriculumActivity activity = Robolectric.buildActivity(CurriculumActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.curr_viewpage);
		TestSupport.waitFor(() -> pager.getAdapter() != null);
		TeachingTestSupport.settle();
		return activity;
	}

	/** The rows of one day's page (0 = Monday) as "nodes|course|place", placeholders as their node. */
	private List<String> day(CurriculumActivity activity, int index) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.curr_viewpage);
		CurriculumPagerListAdapter adapter = (CurriculumPagerListAdapter) pager.getAdapter();
		// Takes the list from the fragment that the pager adapter holds at that index. The
		// fragment's view must already exist, which open's settle step is relied on for.
		ListView list = (ListView) adapter.getItem(index).getView().findViewById(R.id.list_view);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			String name = ((TextView) row.findViewById(R.id.curr_course_name)).getText().toString();
			String time = ((TextView) row.findViewById(R.id.curr_class_time)).getText().toString();
			// A row with an empty course name is a free node, so only its time text is kept. For
			// example, a free third node gives "03", while a course row gives "01\n02|name|place".
			rows.add(name.isEmpty() ? time : time + "|" + name + "|"
					+ ((TextView) row.findViewById(R.id.curr_course_place)).getText());
		}
		return rows;
	}

	@Test
	public void aChosenWeekListsThatWeeksCoursesByWeekdayAndOpensOne() throws Exception {
		TeachingTestSupport.reset("student");
		CurriculumActivity activity = open();
		TitleBar titleBar = (TitleBar) activity.findViewById(R.id.title_bar);

		// pick the first week that is not the current one from the title bar's week menu
		titleBar.getBtnRight().performClick();
		ListView weeks = TeachingTestSupport.popupList();
		// The week menu ticks the checkbox of the week being shown. Skipping ticked rows makes
		// pick the first other week, so choosing it must trigger a reload.
		int pick = 0;
		while (((CheckBox) weeks.getAdapter().getView(pick, null, weeks).findViewById(R.id.checkBox)).isChecked()) {
			pick++;
		}
		// The row's text view carries its week's DTO as its tag. That DTO supplies the week number
		// and the Monday date that the assertions below are compared against.
		DateTeachWeekDto week = (DateTeachWeekDto) weeks.getAdapter().getView(pick, null, weeks)
				.findViewById(R.id.textView).getTag();
		// Keeping the old adapter lets the wait below detect the reload by identity, since the
		// chosen week is shown through a new adapter object.
		Object before = ((ViewPager) activity.findViewById(R.id.curr_viewpage)).getAdapter();
		TestSupport.clickRow(weeks, pick);
		TestSupport.waitFor(() -> ((ViewPager) activity.findViewById(R.id.curr_viewpage)).getAdapter() != before);
		TeachingTestSupport.settle();

		// The expected title puts a literal 0 before the week number, so a week "3" is expected as
		// 第03周.
		assertEquals("第0" + week.getTeachWeek() + "周",
				((TextView) titleBar.findViewById(R.id.title_name)).getText().toString());
		String monday = week.getWeekOfDay();
		// substring(8) keeps the characters from index 8 of the Monday date, and parseInt drops
		// any leading zero. So a tail of "04" is expected as "4" followed by a newline at the
		// start of the Monday tab.
		assertTrue(((TextView) activity.findViewById(R.id.rb_monday)).getText().toString()
				.startsWith(Integer.parseInt(monday.substring(8)) + "\n"));
		// Monday of weeks 1-8: anatomy in nodes 1-2, chemistry in 5-6, free nodes as placeholders
		List<String> rows = day(activity, 0);
		assertEquals("01\n02|系统解剖学|江宁校区 教学楼A101", rows.get(0));
		assertEquals("03", rows.get(1));
		assertTrue(rows.contains("05\n06|医用化学|江宁校区 教学楼A203"));
		assertFalse(rows.toString().contains("组织学与胚胎学"));
		assertEquals(10, rows.size());

		// a course row opens its detail
		ListView list = (ListView) ((CurriculumPagerListAdapter) ((ViewPager) activity
				.findViewById(R.id.curr_viewpage)).getAdapter()).getItem(0).getView().findViewById(R.id.list_view);
		TestSupport.clickRow(list, 0);
		// getNextStartedActivity removes the intent it returns. This means the later null check
		// sees only what the placeholder click started.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		XskbInfoDto course = (XskbInfoDto) intent.getSerializableExtra("key_xskb_detail");
		assertEquals(monday, course.getAttendClassTime());
		// Building the detail screen from the captured intent shows what it renders from the
		// serialized course it was given.
		CurriculumDetailActivity detail = Robolectric.buildActivity(CurriculumDetailActivity.class, intent).setup().get();
		assertEquals("系统解剖学", ((TextView) detail.findViewById(R.id.curr_detail_name)).getText().toString());
		assertEquals("王老师", ((TextView) detail.findViewById(R.id.curr_detail_teacher)).getText().toString());
		assertEquals(week.getTeachWeek(), ((TextView) detail.findViewById(R.id.curr_detail_week)).getText().toString());

		// a placeholder row opens nothing
		TestSupport.clickRow(list, 1);
		// A placeholder row has no course behind it, so clicking it must start no screen.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aRecreatedScreenShowsItsDayAgain() throws Exception {
		TeachingTestSupport.reset("student");
		ActivityController<CurriculumActivity> screen = Robolectric.buildActivity(CurriculumActivity.class).setup();
		TestSupport.waitFor(() -> ((ViewPager) screen.get().findViewById(R.id.curr_viewpage)).getAdapter() != null);
		TeachingTestSupport.settle();
		ListView before = (ListView) TestSupport.shownPage(screen.get()).getView().findViewById(R.id.list_view);
		int rows = before.getAdapter().getCount();

		// recreate destroys and rebuilds the activity as a configuration change would. After that,
		// screen.get() returns the new instance and the list is looked up again from it.
		screen.recreate();
		TeachingTestSupport.settle();
		ListView after = (ListView) TestSupport.shownPage(screen.get()).getView().findViewById(R.id.list_view);
		assertEquals(rows, after.getAdapter().getCount());
	}

	@Test
	public void anErrorAnswerShowsTheScreensMessage() throws Exception {
		// the teacher has no timetable: the course request is answered with an error code
		TeachingTestSupport.reset("teacher");
		CurriculumActivity activity = Robolectric.buildActivity(CurriculumActivity.class).setup().get();
		TestSupport.waitForToast("数据加载异常");
		// After the error answer the pager is expected to have no adapter, so no week's pages are
		// built.
		assertEquals(null, ((ViewPager) activity.findViewById(R.id.curr_viewpage)).getAdapter());
	}
}
