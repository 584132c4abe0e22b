/*
 * Robolectric tests that start NewsActivity with news type "2" against the stub servers from
 * TestSupport, then check its tabs, its paged bulletin lists, opening a bulletin, recreating the
 * screen and a server error. setUp gives AppModel a fresh news cache, so every list has to load
 * from the server. open() builds the screen and waits for the tabs. tab() and list() reach the
 * pager's fragments and their lists. rows() reports -1 until a fragment has an adapter, so the
 * waits can poll before any data has arrived.
 */
package com.beltanex.njmu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.TestSupport;
import com.beltanex.njmu.domain.BulletinDto;
import com.beltanex.njmu.fragment.NewsPagerFragment;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** 医大新闻: the tabs and lists of NewsActivity against the replacement school server. */
@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

	/**
	 * Set by open(); the recreation test keeps its own controller instead.
	 */
	private NewsActivity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServers();
		// AppModel.newsCacheMap is static and survives between tests, so bulletins cached by an
		// earlier test would otherwise fill the lists without a server call.
		AppModel.newsCacheMap = new SparseArray<java.util.List<BulletinDto>>();
	}

	/** The home grid's 医大新闻 tile: key_news_type "2" (the lists post their loads 500 ms later). */
	private void open() {
		Intent intent = new Intent().putExtra("key_news_type", "2");
		activity = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
		RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.news_navigation_tabs);
		// Waits only for the tabs to be drawn; each test waits for the rows it needs.
		TestSupport.passTimeUntil(() -> tabs.getChildCount() > 0);
	}

	private NewsPagerFragment tab(int index) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.news_content_pagers);
		// The fragment that the pager's adapter returns for the position.
		return (NewsPagerFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
	}

	private PullToRefreshListView list(NewsPagerFragment fragment) {
		// getView() is null until the fragment's view exists, so this is only called after a
		// rows() wait has succeeded.
		return (PullToRefreshListView) fragment.getView().findViewById(R.id.news_fragment_list);
	}

	private int rows(NewsPagerFragment fragment) {
		// -1 keeps "no adapter yet" apart from an empty list, which has 0 rows; the error test
		// relies on this.
		return fragment == null || fragment.getAdapter() == null ? -1 : fragment.getAdapter().getCount();
	}

	@Test
	public void aRecreatedScreenShowsTheBulletinsOfItsTab() {
		ActivityController<NewsActivity> screen = Robolectric.buildActivity(NewsActivity.class,
				new Intent().putExtra("key_news_type", "2")).setup();
		// shownPage comes from TestSupport and returns the page the recreated screen currently
		// shows; the first page has 10 bulletins.
		TestSupport.passTimeUntil(() -> rows((NewsPagerFragment) TestSupport.shownPage(screen.get())) == 10);

		// After recreate() the new instance has to load the same 10 rows again through its own
		// fragments.
		screen.recreate();
		TestSupport.passTimeUntil(() -> rows((NewsPagerFragment) TestSupport.shownPage(screen.get())) == 10);
	}

	@Test
	public void tabListsTheServersBulletinsOfItsTypeAndLoadsTheNextPage() {
		open();
		RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.news_navigation_tabs);
		// Exactly two tabs, the server's two columns of type "2".
		TestSupport.passTimeUntil(() -> tabs.getChildCount() == 2);
		assertEquals("学校要闻", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("院系动态", ((TextView) tabs.getChildAt(1)).getText().toString());

		NewsPagerFragment fragment = tab(0);
		TestSupport.passTimeUntil(() -> rows(fragment) == 10);
		// newest first; the bulletin dated in the future is not published yet
		assertEquals(112, (int) fragment.getAdapter().getItem(0).getBulletinId());
		assertEquals("学校开展暑期社会实践总结表彰", fragment.getAdapter().getItem(0).getTitle());

		PullToRefreshListView list = list(fragment);
		TextView footerHint = (TextView) list.getmFooterView().findViewById(R.id.listview_footer_hint_textview);
		// The footer is the list's last position, so clicking getCount() - 1 asks for the next
		// page.
		list.performItemClick(list.getmFooterView(), list.getCount() - 1, 0);
		// The second page adds two bulletins: 10 + 2 = 12, and the last of them (index 11) is 101.
		TestSupport.passTimeUntil(() -> rows(fragment) == 12);
		assertEquals(101, (int) fragment.getAdapter().getItem(11).getBulletinId());
		// A short second page still leaves "load more" offered. Only the third click, which adds
		// no rows, switches the hint to "已加载全部".
		assertEquals("点击加载更多", footerHint.getText().toString());

		list.performItemClick(list.getmFooterView(), list.getCount() - 1, 0);
		TestSupport.passTimeUntil(() -> "已加载全部".equals(footerHint.getText().toString()));
		assertEquals(12, rows(fragment));
	}

	@Test
	public void openingABulletinStartsWebViewActivityWithItsPage() throws Exception {
		open();
		TestSupport.passTimeUntil(() -> rows(tab(0)) == 10);
		PullToRefreshListView list = list(tab(0));
		ListAdapter adapter = list.getAdapter();
		// List position 1 opens bulletin 112, the adapter's first item, one place past the list's
		// leading row.
		list.performItemClick(adapter.getView(1, null, list), 1, 0);

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		// The page address is SERVER_URL followed by the bulletin id.
		String url = AppEnvironmentConfig.SERVER_URL + "/pages/bulletin/112.html";
		assertEquals(url, intent.getStringExtra("httpUrl"));
		assertEquals("学校要闻", intent.getStringExtra("titleName"));
		assertEquals("chrom", intent.getStringExtra("clientType"));
		// marked read under the tab's index, and the tab comes back on resume
		assertEquals(",112,", AppModel.getPrefString("0", ""));
		assertEquals(0, AppModel.getPrefInt("bulletin_tags_type", -1));

		// Built from the very intent that was started, so the extras checked above are the ones
		// the web screen reads.
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		WebView webView = (WebView) page.findViewById(R.id.wv_web_view);
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());
		assertEquals("学校要闻", ((TextView) page.findViewById(R.id.title_name)).getText().toString());
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// The "\\A" delimiter makes the Scanner return the whole response as a single token.
		try (InputStream in = conn.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			assertTrue(s.next().contains("学校开展暑期社会实践总结表彰"));
		}
	}

	@Test
	public void anErrorAnswerLeavesTheTabsAndShowsTheMessage() {
		// the tabs saved by an earlier visit still name a column the server has dropped since
		AppModel.setPrefString("news_type_list2", "[{\"bulletinTypeId\":99,\"name\":\"旧栏目\",\"type\":\"2\"},"
				+ "{\"bulletinTypeId\":6,\"name\":\"学校要闻\",\"type\":\"2\"}]");
		open();
		RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.news_navigation_tabs);
		// Two tabs taken from the saved preference, before any answer from the server.
		assertEquals(2, tabs.getChildCount());
		// Column 99 is unknown to the server, so loading it yields the error toast.
		TestSupport.passTimeUntil(() -> "加载数据出现异常".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, tabs.getChildCount());
		assertEquals("旧栏目", ((TextView) tabs.getChildAt(0)).getText().toString());
		// -1 means the stale tab never got an adapter.
		assertEquals(-1, rows(tab(0)));
		// the server's current list is kept for the next visit
		TestSupport.passTimeUntil(() -> AppModel.getPrefString("news_type_list2", "").contains("院系动态"));
	}
}
