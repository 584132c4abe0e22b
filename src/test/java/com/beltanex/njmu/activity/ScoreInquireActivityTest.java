/*
 * Drives the score screen against the test servers. A student first sees the empty state for the
 * current term. The student then picks the previous term from the title bar's pop-up menu and
 * checks its three score rows, their colours and credits. A teacher account gets the load-failure
 * toast and no rows. Each test first calls TeachingTestSupport.reset, which clears the cached
 * teaching data and logs in, so results cached by earlier tests cannot reach the screen.
 */
package com.beltanex.njmu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.TestSupport;
import com.beltanex.njmu.domain.SchoolTermDto;
import com.beltanex.njmu.widget.TitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScoreInquireActivityTest {

	/**
	 * Looks up title_name inside the title bar only, so any other view with that id in the layout
	 * is not read.
	 */
	private static String title(ScoreInquireActivity activity) {
		return ((TextView) activity.findViewById(R.id.title_bar).findViewById(R.id.title_name)).getText().toString();
	}

	@Test
	public void theCurrentTermWithoutScoresShowsTheEmptyStateAndAChosenTermItsScores() throws Exception {
		TeachingTestSupport.reset("student");
		ScoreInquireActivity activity = Robolectric.buildActivity(ScoreInquireActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.score_listview);
		View noData = activity.findViewById(R.id.widget_no_data);
		TestSupport.waitFor(() -> noData.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
		// Only the form is checked, for example 2014-2015上学期, because the current term follows the
		// date the test runs on.
		assertTrue(title(activity).matches("\\d{4}-\\d{4}[上下]学期"));

		// the term before the current one, from the title bar's term menu
		((TitleBar) activity.findViewById(R.id.title_bar)).getBtnRight().performClick();
		ListView terms = TeachingTestSupport.popupList();
		// Row 1 carries its SchoolTermDto as the tag of score_textView. Reading it before the
		// click lets the title check below use the same term the click picks.
		SchoolTermDto term = (SchoolTermDto) terms.getAdapter().getView(1, null, terms)
				.findViewById(R.id.score_textView).getTag();
		TestSupport.clickRow(terms, 1);
		TestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE);

		assertEquals(View.GONE, noData.getVisibility());
		// A term with year 2013 and schoolTerm 1 gives 2013-2014上学期. Any other schoolTerm value
		// gives 下学期.
		assertEquals(term.getYear() + "-" + (term.getYear() + 1) + (term.getSchoolTerm() == 1 ? "上学期" : "下学期"),
				title(activity));
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("生物化学", ((TextView) row.findViewById(R.id.score_subject_content)).getText().toString());
		TextView grade = (TextView) row.findViewById(R.id.score_grade_content);
		assertEquals("56", grade.getText().toString());
		// a failed score is red, a passed one is not
		assertEquals(activity.getResources().getColor(R.color.red), grade.getCurrentTextColor());
		TextView passed = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.score_grade_content);
		assertEquals(activity.getResources().getColor(R.color.curriculum_text), passed.getCurrentTextColor());
		// The credit is read from the same failed row as the grade.
		assertEquals("4", ((TextView) row.findViewById(R.id.score_credit_content)).getText().toString());
	}

	@Test
	public void aUserWithoutStudentRecordsGetsTheErrorMessage() throws Exception {
		TeachingTestSupport.reset("teacher");
		ScoreInquireActivity activity = Robolectric.buildActivity(ScoreInquireActivity.class).setup().get();
		TestSupport.waitForToast("加载数据失败");
		// No children means no score row was laid out after the failure.
		assertEquals(0, ((ListView) activity.findViewById(R.id.score_listview)).getChildCount());
	}
}
