/*
 * Robolectric tests of SchoolAnnVideoActivity's paged video list and of VideoPlayActivity, plus
 * the title of SchoolZyzActivity. TestSupport.rows counts list rows; videos sit two to a row, so a
 * row count stands for twice as many videos, or one less when the last row has a single video.
 */
package com.beltanex.njmu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.beltanex.njmu.TestSupport.rows;

import android.content.Intent;
import android.widget.TextView;
import android.widget.VideoView;

import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.TestSupport;
import com.beltanex.njmu.widget.waterfall.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SchoolAnnVideoActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServers();
	}

	@Test
	public void theSecondPageFollowsAndAVideoPlaysItsUrl() {
		SchoolAnnVideoActivity videos = Robolectric.buildActivity(SchoolAnnVideoActivity.class, new Intent()).setup().get();
		XListView list = (XListView) videos.findViewById(R.id.list);
		TextView footer = (TextView) list.findViewById(R.id.xlistview_footer_hint_textview);
		// 20 to a page, two to a row: the first page keeps "load more" on.
		TestSupport.waitFor(() -> rows(list) == 10);
		assertEquals(videos.getString(R.string.listview_footer_hint_normal), footer.getText().toString());

		// Clicking the footer content loads the next page.
		list.findViewById(R.id.xlistview_footer_content).performClick();
		// The second page is short (3 videos): loading more is over.
		TestSupport.waitFor(() -> rows(list) == 12);
		assertEquals(videos.getString(R.string.load_full), footer.getText().toString());

		TestSupport.tapItem(list, 22);
		// The tapped video opens VideoPlayActivity with its address in "key_video_path".
		Intent intent = shadowOf(videos).getNextStartedActivity();
		assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
		String path = intent.getStringExtra("key_video_path");
		assertEquals(AppEnvironmentConfig.SERVER_URL + "/xq/video/1.mp4", path);

		VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
		// The player gives its VideoView exactly the address it received.
		assertEquals(path, shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoURIString());
	}

	@Test
	public void aVideoWithoutAPathIsRefused() {
		VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, new Intent()).setup().get();
		// Without a path the player shows the toast and finishes.
		assertEquals("无效的视频地址", ShadowToast.getTextOfLatestToast());
		assertTrue(player.isFinishing());
	}

	@Test
	public void theVolunteerPageShows() {
		SchoolZyzActivity page = Robolectric.buildActivity(SchoolZyzActivity.class, new Intent()).setup().get();
		assertEquals("志愿者服务", ((TextView) page.findViewById(R.id.title_bar).findViewById(R.id.title_name)).getText()
				.toString());
	}
}
