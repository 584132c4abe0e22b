/*
 * Tests the campus phone directory. The screen loads the first campus's departments, and the title
 * bar's pop-up list switches campus. A department opens a detail list whose number rows start a
 * dial intent. A campus the server has no pages for shows an error toast and keeps the previous
 * list. setUp clears the cached campus list and the per-campus pages in AppModel, so every test
 * fetches them from the test servers again.
 */
package com.beltanex.njmu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.util.SparseArray;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YellowPageActivityTest {

	private YellowPageActivity activity;
	private ListView departments;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServers();
		AppModel.campusList = null;
		AppModel.yellowPage = new SparseArray<>();
		activity = Robolectric.buildActivity(YellowPageActivity.class).setup().get();
		departments = (ListView) activity.findViewById(R.id.yellow_page_list_view);
		// A non-null adapter marks the answer for the first campus.
		TestSupport.waitFor(() -> departments.getAdapter() != null);
	}

	private String text(ListView list, int row, int id) {
		// Builds the row view from the adapter instead of reading laid-out children, so no layout
		// pass is needed.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	/** Opens the title bar's campus menu and picks the campus at that row. */
	private void pickCampus(int row) {
		activity.findViewById(R.id.title_right_btn).performClick();
		PopupWindow popup = TestSupport.latestPopup();
		ListView campuses = (ListView) popup.getContentView().findViewById(R.id.listView);
		// Clicks with the built row view and uses the row both as position and as id.
		campuses.performItemClick(campuses.getAdapter().getView(row, null, campuses), row, row);
	}

	@Test
	public void pickedCampusListsDepartmentsWhoseNumbersDial() {
		assertEquals(3, departments.getAdapter().getCount());
		assertEquals("学校办公室", text(departments, 0, R.id.yellow_page_name));

		pickCampus(1);
		// A count of 2 shows that the second campus's departments replaced the first campus's
		// three.
		TestSupport.waitFor(() -> departments.getAdapter().getCount() == 2);
		assertEquals("后勤管理处", text(departments, 0, R.id.yellow_page_name));
		assertEquals("五台校区", ((TextView) activity.findViewById(R.id.title_name)).getText().toString());

		departments.performItemClick(departments.getAdapter().getView(0, null, departments), 0, 0);
		YellowPageDetailActivity detailActivity = TestSupport.startedFrom(activity, YellowPageDetailActivity.class);
		ListView numbers = (ListView) detailActivity.findViewById(R.id.yellow_page_detail_list_view);
		assertEquals(3, numbers.getAdapter().getCount());
		// The first row joins name, contact and address with newlines. A short-number row is
		// prefixed with 短号：.
		assertEquals("维修服务中心\n联系人：郑师傅\n地址：后勤楼101", text(numbers, 0, R.id.yellow_page_detail_text));
		assertEquals("短号：62001", text(numbers, 2, R.id.yellow_page_detail_text));

		numbers.getAdapter().getView(1, null, numbers).performClick();
		Intent dial = shadowOf(detailActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
		assertEquals(Uri.parse("tel:025-86862001"), dial.getData());
	}

	@Test
	public void campusWithoutPagesShowsTheErrorAndKeepsTheList() {
		pickCampus(2);
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The failed load shows a toast and leaves the screen open.
		assertEquals("加载数据异常", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// The first campus's three departments are still listed.
		assertEquals(3, departments.getAdapter().getCount());
		assertEquals("学校办公室", text(departments, 0, R.id.yellow_page_name));
	}
}
