/*
 * Checks two picture viewers against the test servers. Tapping the third album entry starts
 * XqPicturesActivity with all five picture URLs and position 2, and that screen takes its title
 * and current page from those extras. Given a full forum image URL, SinglePictureViewActivity
 * downloads the picture into its photo view.
 */
package com.beltanex.njmu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.TestSupport;
import com.beltanex.njmu.widget.pictureview.HackyViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class XqPicturesActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServers();
	}

	@Test
	public void theAlbumOpensItsPicturesAtThePositionTapped() {
		XqPicturesMenuActivity menu = Robolectric.buildActivity(XqPicturesMenuActivity.class, new Intent()).setup().get();
		ListView list = (ListView) menu.findViewById(R.id.picture_listview);
		// Waits for more than two rows so that position 2 exists before it is tapped.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);

		TestSupport.tapItem(list, 2);
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(XqPicturesActivity.class.getName(), intent.getComponent().getClassName());
		ArrayList<String> urls = intent.getStringArrayListExtra("picture_url");
		assertEquals(5, urls.size());
		// Index 2 is the third picture, 3.png, with its URL built on the server root.
		assertEquals(AppEnvironmentConfig.SERVER_URL + "/xq/pictures/3.png", urls.get(2));
		// The default of -1 makes a missing extra fail instead of passing as 0.
		assertEquals(2, intent.getIntExtra("picture_position", -1));

		XqPicturesActivity pictures = Robolectric.buildActivity(XqPicturesActivity.class, intent).setup().get();
		// The title counts from one: position 2 of 5 shows as 3/5.
		assertEquals("校庆画册3/5", ((TextView) pictures.findViewById(R.id.title_name)).getText().toString());
		assertEquals(2, ((HackyViewPager) pictures.findViewById(R.id.viewpager)).getCurrentItem());
		assertEquals(View.GONE, pictures.findViewById(R.id.title_right_btn).getVisibility());
	}

	@Test
	public void aForumPictureIsFetchedAndShown() {
		// As the forum screens open it: a full URL marked "forumImage".
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SinglePictureViewActivity.class);
		intent.putExtra("key_forum_image", "forumImage");
		intent.putExtra("picture_url", AppEnvironmentConfig.SERVER_URL + "/xq/pictures/1.png");
		SinglePictureViewActivity single = Robolectric.buildActivity(SinglePictureViewActivity.class, intent).setup().get();
		ImageView photo = (ImageView) single.findViewById(R.id.iv_photo);
		// Also stops when the screen finishes, so a failed load ends at the assertion below
		// instead of timing out.
		TestSupport.waitFor(() -> photo.getDrawable() != null || single.isFinishing());
		assertNotNull(photo.getDrawable());
	}
}
