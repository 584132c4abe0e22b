/*
 * Robolectric tests of SchoolHistoryActivity and the two news lists it opens, of the anniversary
 * news XqNewsActivity including recreation, and of the alumni news XyNewsActivity. setUp gives
 * AppModel fresh news and alumni caches, so every list loads from the stub server. rows() reports
 * -1 until a fragment has an adapter, so the waits can poll early.
 */
package com.beltanex.njmu.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.TestSupport;
import com.beltanex.njmu.domain.BulletinDto;
import com.beltanex.njmu.domain.BulletinTypeDto;
import com.beltanex.njmu.fragment.XqNewsPagerFragment;
import com.beltanex.njmu.model.AppModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** 掌上校史, its two lists, 校庆新闻 and 校友新闻 against the replacement school server. */
@RunWith(RobolectricTestRunner.class)
public class SchoolHistoryTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServers();
		AppModel.newsCacheMap = new SparseArray<List<BulletinDto>>();
		AppModel.xyNewsCacheMap = new SparseArray<List<BulletinDto>>();
	}

	private static int rows(XqNewsPagerFragment fragment) {
		return fragment == null || fragment.getAdapter() == null ? -1 : fragment.getAdapter().getCount();
	}

	@Test
	public void historyShowsItsTimelineAndBothListsShowTheirBulletins() {
		SchoolHistoryActivity history = Robolectric.buildActivity(SchoolHistoryActivity.class).setup().get();
		LinearLayout timeline = (LinearLayout) history.findViewById(R.id.school_history_timeline);
		// 13 timeline entries; the first shows 1912年 and the last (index 12) shows the current
		// name.
		assertEquals(13, timeline.getChildCount());
		assertEquals("1912年", ((TextView) timeline.getChildAt(0).findViewById(R.id.school_history_year)).getText());
		assertEquals("南京医科大学", ((TextView) timeline.getChildAt(12).findViewById(R.id.school_history_name)).getText());

		// Indexed like buttons below: per button, the screen title, then the first and second
		// bulletin titles.
		String[][] expected = { { "名人名家", "我校首位院士校友", "著名病理学家校友回忆录" }, { "领导关怀", "省领导来校视察", "卫生部领导为我校题词" } };
		int[] buttons = { R.id.school_history_famous_person, R.id.school_history_leader_care_text };
		for (int i = 0; i < 2; i++) {
			history.findViewById(buttons[i]).performClick();
			SchoolHistoryNewsActivity news = TestSupport.startedFrom(history, SchoolHistoryNewsActivity.class);
			// Runs pending main-thread work, so the fragment the news screen adds is in place
			// before findFragmentById.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(expected[i][0], ((TextView) news.findViewById(R.id.title_name)).getText().toString());
			XqNewsPagerFragment fragment = (XqNewsPagerFragment) news.getSupportFragmentManager()
					.findFragmentById(R.id.main_container);
			// Each list has two bulletins.
			TestSupport.passTimeUntil(() -> rows(fragment) == 2);
			assertEquals(expected[i][1], fragment.getAdapter().getItem(0).getTitle());
			assertEquals(expected[i][2], fragment.getAdapter().getItem(1).getTitle());
		}
	}

	@Test
	public void anniversaryNewsShowsTheAnniversaryTypesAndTheirBulletins() {
		XqNewsActivity activity = Robolectric.buildActivity(XqNewsActivity.class).setup().get();
		RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.news_navigation_tabs);
		// Three anniversary types; the first and third tabs are checked by name.
		TestSupport.passTimeUntil(() -> tabs.getChildCount() == 3);
		assertEquals("校庆动态", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("校庆公告", ((TextView) tabs.getChildAt(2)).getText().toString());
		ViewPager pager = (ViewPager) activity.findViewById(R.id.news_content_pagers);
		XqNewsPagerFragment fragment = (XqNewsPagerFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
		TestSupport.passTimeUntil(() -> rows(fragment) == 2);
		assertEquals("校庆纪念品征集启事", fragment.getAdapter().getItem(0).getTitle());
		// The attachment address is kept as a server-relative path.
		assertEquals("/upload/bulletin/201.png", fragment.getAdapter().getItem(1).getAttachment().getUrl());
	}

	@Test
	public void aRecreatedAnniversaryNewsScreenShowsItsBulletins() {
		ActivityController<XqNewsActivity> screen = Robolectric.buildActivity(XqNewsActivity.class).setup();
		RadioGroup tabs = (RadioGroup) screen.get().findViewById(R.id.news_navigation_tabs);
		TestSupport.passTimeUntil(() -> tabs.getChildCount() == 3);

		// The recreated screen has to load its shown page again.
		screen.recreate();
		TestSupport.passTimeUntil(() -> rows((XqNewsPagerFragment) TestSupport.shownPage(screen.get())) == 2);
	}

	@Test
	public void alumniNewsListsItsTypeAndOpensTheArticle() {
		// as the home grid's 校友新闻 tile builds it
		BulletinTypeDto dto = new BulletinTypeDto();
		dto.setName("校友新闻");
		dto.setTagColor(R.drawable.bg_news_tag_1);
		// Type id 10 is also the preference key under which read bulletins are recorded (checked
		// at the end).
		dto.setBulletinTypeId(10);
		dto.setType("4");
		Bundle bundle = new Bundle();
		bundle.putSerializable("key_xy_news", dto);
		XyNewsActivity activity = Robolectric.buildActivity(XyNewsActivity.class, new Intent().putExtras(bundle))
				.setup().get();
		ListView list = (ListView) activity.findViewById(R.id.list);
		// adapter is read straight from the activity and stays null until the list has loaded.
		TestSupport.passTimeUntil(() -> activity.adapter != null && activity.adapter.getCount() == 2);
		assertEquals("校友新闻", ((TextView) activity.findViewById(R.id.title_name)).getText().toString());
		assertEquals("北京校友会召开年会", activity.adapter.getItem(0).getTitle());

		// The row at list position 2 opens bulletin 171.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(AppEnvironmentConfig.SERVER_URL + "/pages/bulletin/171.html", intent.getStringExtra("httpUrl"));
		// Read bulletins are stored under the type id "10". NewsActivity instead stores them under
		// the tab index "0".
		assertEquals(",171,", AppModel.getPrefString("10", ""));
	}
}
