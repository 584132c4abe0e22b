/*
 * Opens the campus map screen with the extras the home screen gave, waits for the first campus map
 * to load, then picks the other campus from the title bar's popup and checks the new map, the
 * title and the stored choice. setUp clears both cached campus lists so each run loads them again.
 * mapWidth returns 0 while the ImageView has no drawable or bitmap, which keeps the waits polling
 * until a map arrives.
 */
package com.beltanex.njmu.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.TestSupport;
import com.beltanex.njmu.model.AppModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MettingAddressActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServers();
		AppModel.jingningList = null;
		AppModel.wutaiList = null;
	}

	private static int mapWidth(ImageView map) {
		Bitmap bitmap = map.getDrawable() == null ? null : ((BitmapDrawable) map.getDrawable()).getBitmap();
		return bitmap == null ? 0 : bitmap.getWidth();
	}

	@Test
	public void showsTheMapOfEachCampus() {
		// The extras the old home screen gave.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MettingAddressActivity.class);
		intent.putExtra("key_news_type", "2");
		MettingAddressActivity activity = Robolectric.buildActivity(MettingAddressActivity.class, intent).setup().get();
		ImageView map = (ImageView) activity.findViewById(R.id.iv_photo);
		TestSupport.waitFor(() -> mapWidth(map) > 0);
		// The two maps differ in width, 780 and 1000, so width alone tells which one is shown.
		assertEquals(780, mapWidth(map));
		assertEquals("五台校区", ((TextView) activity.findViewById(R.id.title_name)).getText().toString());

		activity.findViewById(R.id.title_right_btn).performClick();
		PopupWindow popup = TestSupport.latestPopup();
		ListView campuses = (ListView) popup.getContentView().findViewById(R.id.listView);
		campuses.performItemClick(campuses.getAdapter().getView(1, null, campuses), 1, 1);
		// Row 1 of the popup is passed as both position and id.
		TestSupport.waitFor(() -> mapWidth(map) == 1000);
		assertEquals("江宁校区", ((TextView) activity.findViewById(R.id.title_name)).getText().toString());
		// The chosen campus is stored under key_map_campus as well as shown in the title.
		assertEquals("江宁校区", AppModel.getPrefString("key_map_campus", ""));
	}
}
