/*
 * Robolectric tests of OneCardActivity's transaction pages and OneCardMenuActivity's function
 * grid, run as the "student" user after the servers start and AppModel's statics are cleared.
 * pageList() digs the ExpandableListView out of a pager page's fragment view and returns null
 * until that view exists. loaded() waits until both the list and its adapter are present. The tabs
 * are switched by clicking their radio buttons, and the pages checked sit at pager positions 0, 2
 * and 4.
 */
package com.beltanex.njmu.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static com.beltanex.njmu.TestSupport.text;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.TestSupport;
import com.beltanex.njmu.adapter.OneCardPagerListAdapter;
import com.beltanex.njmu.model.AppModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The one-card screens as the old home copy started them: transactions by type and month, and the function menu. */
@RunWith(RobolectricTestRunner.class)
public class OneCardScreensTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServers();
		// Cleared before login, so no user or cached data from an earlier test carries over.
		AppModel.clearStaticVariable();
		TestSupport.login("student");
	}

	private static ExpandableListView pageList(OneCardActivity activity, int page) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.one_card_pagers);
		// getView() is null until the page's fragment has been created, which is why the method
		// can return null.
		View view = ((OneCardPagerListAdapter) pager.getAdapter()).getItem(page).getView();
		return view == null ? null : (ExpandableListView) view.findViewById(R.id.elv_one_card);
	}

	private static ExpandableListAdapter loaded(OneCardActivity activity, int page) {
		// Both conditions are polled, since the view and the adapter appear at different times.
		TestSupport.waitFor(() -> pageList(activity, page) != null && pageList(activity, page).getExpandableListAdapter() != null);
		return pageList(activity, page).getExpandableListAdapter();
	}

	@Test
	public void listsTheUsersTransactionsOfEachTabByMonth() {
		OneCardActivity activity = Robolectric.buildActivity(OneCardActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OneCardActivity.class)).setup().get();

		// 消费: two months, newest first
		ExpandableListAdapter expense = loaded(activity, 0);
		// One group per month, newest first.
		assertEquals(2, expense.getGroupCount());
		assertEquals("2014年09月", expense.getGroup(0));
		assertEquals("2014年08月", expense.getGroup(1));
		assertEquals(2, expense.getChildrenCount(0));
		ExpandableListView list = pageList(activity, 0);
		View row = expense.getChildView(0, 0, false, null, list);
		// A child row shows day and time, the place, the signed amount and the balance after the
		// transaction.
		assertEquals("03号 17:20", text(row, R.id.effectdate));
		assertEquals("校园超市", text(row, R.id.propDescription));
		assertEquals(":￥-23.00", text(row, R.id.result));
		assertEquals("余额:111.50", text(row, R.id.balance));

		// 补助 tab: its own type
		activity.findViewById(R.id.rb_assistance).performClick();
		ExpandableListAdapter assistance = loaded(activity, 2);
		assertEquals(1, assistance.getGroupCount());
		// The consumption list serves only as the parent for inflating the row.
		assertEquals("助学补助", text(assistance.getChildView(0, 0, false, null, list), R.id.propDescription));

		// 提现 tab: the student has none, so the notice shows
		activity.findViewById(R.id.rb_withdrawing).performClick();
		// Zero groups and no exception: an empty month list is the normal case for this tab.
		assertEquals(0, loaded(activity, 4).getGroupCount());
		// The notice is a sibling of the list, so it is looked up from the list's parent.
		View notice = ((View) pageList(activity, 4).getParent()).findViewById(R.id.tvNotice);
		assertEquals(View.VISIBLE, notice.getVisibility());
	}

	@Test
	public void menuEntryHandsOverToTheOneCardApp() {
		OneCardMenuActivity activity = Robolectric.buildActivity(OneCardMenuActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OneCardMenuActivity.class)).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.one_card_menu_gridview);
		// Nine menu entries.
		assertEquals(9, grid.getAdapter().getCount());
		// Position 3 is the report-loss entry. A null view is enough to trigger the item click.
		grid.performItemClick(null, 3, 0);

		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The entry starts another app's activity by class name and passes both the target screen
		// and the one-card server address as extras.
		assertEquals("brameza.lite.activity.MainActivity", intent.getComponent().getClassName());
		assertEquals("reportloss", intent.getStringExtra("ToActivity"));
		assertEquals(AppEnvironmentConfig.ONE_CARD_SERVER_URL, intent.getStringExtra("ServerUrl"));
	}
}
