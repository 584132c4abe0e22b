/*
 * Robolectric tests that start the app the way the launcher does, with or without a saved
 * auto-login account, and then drive MainActivity. launch resolves the manifest's single
 * MAIN/LAUNCHER activity, runs it until it finishes, and builds MainActivity from the intent it
 * started. tapEveryTile clicks each tile of the five home grids and records which screen each
 * click started. The tests compare those records for a logged-out user, a teacher and a student,
 * and check the footer tabs. setUp clears AppModel's static state first so that one test's login
 * does not leak into the next.
 */
package com.beltanex.njmu.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.AdapterView;

import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.TestSupport;
import com.beltanex.njmu.activity.MainActivity;
import com.beltanex.njmu.domain.MainMenuDto;
import com.beltanex.njmu.fragment.MainFragment;
import com.beltanex.njmu.fragment.MoreFragment;
import com.beltanex.njmu.fragment.SettingFragment;
import com.beltanex.njmu.fragment.UserFragment;
import com.beltanex.njmu.model.AppModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The whole app as the host starts it: the manifest's launcher (error-code table, auto-login), then the tabs and the home grid's tiles. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/**
	 * The five home grids, tapped in this order; every tile of each is visited.
	 */
	private static final int[] GRIDS = { R.id.main_menu_xq_gv, R.id.main_menu_zx_gv, R.id.main_menu_bg_gv,
			R.id.main_menu_jw_gv, R.id.main_menu_xyh_gv };

	@Before
	public void setUp() throws Exception {
		TestSupport.startServers();
		// Static user, role and error-table state would otherwise carry over from an earlier test
		// in the same JVM.
		AppModel.clearStaticVariable();
		AppModel.setUserDto(null);
		AppModel.setServerErrorMsgMap(null);
	}

	/** Starts the manifest's MAIN/LAUNCHER activity (with the saved account logging in, if any) and the screen it opens. */
	@SuppressWarnings("unchecked")
	private MainActivity launch(String savedAccount) throws Exception {
		// Auto-login depends on these three preferences; with no account they are switched off and
		// the fields are left empty.
		AppModel.setPrefBoolean("login_auto_login", savedAccount != null);
		AppModel.setPrefString("login_user_account", savedAccount == null ? "" : savedAccount);
		AppModel.setPrefString("login_user_password", savedAccount == null ? "" : "123456");
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Asking the package manager follows the manifest itself, and exactly one match is
		// required so the start class is unambiguous.
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
		assertEquals(1, found.size());
		Class<? extends Activity> start = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
		Activity splash = Robolectric.buildActivity(start, launcher).setup().get();
		if (savedAccount != null) {
			// Only with a saved account: the login has to finish before the splash's delays are
			// run, or MainActivity would open logged out.
			TestSupport.waitFor(AppModel::isLogin);
		}
		// Advancing the main looper 4 seconds runs the splash's delayed steps, after which it must
		// have finished and started MainActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	private static Object shown(MainActivity main) {
		// Pending fragment transactions are committed before the container is read, so a tab
		// switch shows up at once.
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
	}

	private static void tab(MainActivity main, int id) {
		main.findViewById(id).performClick();
	}

	/** Taps every home tile and names the screen each one started (null: none, e.g. a toast). */
	private static Map<String, String> tapEveryTile(MainActivity main) {
		// Insertion order is kept so that a failing map prints in tap order; a null value means
		// the tap started no activity.
		Map<String, String> started = new LinkedHashMap<String, String>();
		MainFragment home = (MainFragment) shown(main);
		for (int gridId : GRIDS) {
			AdapterView<?> grid = (AdapterView<?>) home.getView().findViewById(gridId);
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				MainMenuDto tile = (MainMenuDto) grid.getAdapter().getItem(i);
				if ("校园一卡通".equals(tile.getName())) {
					continue; // hands over to another app: its own test
				}
				// Position and id are both i, so the grid's listener sees the same index either
				// way.
				grid.performItemClick(null, i, i);
				Intent intent = shadowOf(main).getNextStartedActivity();
				// The short class name is cut down to the simple name, e.g.
				// ".activity.LoginActivity" becomes "LoginActivity".
				started.put(tile.getName(), intent == null ? null : intent.getComponent().getShortClassName()
						.replaceAll(".*\\.", ""));
			}
		}
		return started;
	}

	@Test
	public void loggedOutTheLauncherReachesTheFourTabsAndGatedTilesAskForLogin() throws Exception {
		MainActivity main = launch(null);
		assertFalse(AppModel.isLogin());
		// The error-code table was filled during launch, so code 1002 already maps to its message.
		assertEquals("密码错误", AppModel.getServerErrorMsg("1002"));
		assertTrue(shown(main) instanceof MainFragment);

		Map<String, String> started = tapEveryTile(main);
		// Each of these tiles requires a login and, when logged out, sends the user to
		// LoginActivity.
		for (String gated : new String[] { "办公邮箱", "会议安排", "教学日程", "校内社团", "课表查询", "成绩查询", "我的校友会" }) {
			assertEquals(gated, "LoginActivity", started.get(gated));
		}
		assertEquals("SchoolHistoryActivity", started.get("掌上校史"));
		assertEquals("XqNewsActivity", started.get("校庆新闻"));
		assertEquals("SchoolAnnVideoActivity", started.get("校庆视频"));
		assertEquals("WebViewActivity", started.get("校园实景"));
		assertEquals("XqPicturesMenuActivity", started.get("校庆画册"));
		assertEquals("NewsActivity", started.get("医大新闻"));
		assertEquals("NewsActivity", started.get("信息公告"));
		assertEquals("BusTimeActivity", started.get("班车时刻表"));
		assertEquals("YellowPageActivity", started.get("校内黄页"));
		assertEquals("WatchActivity", started.get("值班表"));
		assertEquals("FreeClassRoomActitity", started.get("空闲教室"));
		assertEquals("DonorActivity", started.get("博爱捐赠"));
		assertEquals("XyNewsActivity", started.get("校友新闻"));

		// Logged out, the user tab opens LoginActivity instead of showing a fragment.
		tab(main, R.id.main_footbar_user);
		assertEquals("LoginActivity", shadowOf(main).getNextStartedActivity().getComponent().getShortClassName()
				.replaceAll(".*\\.", ""));
		tab(main, R.id.main_footbar_setting);
		assertTrue(shown(main) instanceof SettingFragment);
		tab(main, R.id.main_footbar_more);
		assertTrue(shown(main) instanceof MoreFragment);
	}

	@Test
	public void aTeacherGetsTheStaffTilesAndTheUserTab() throws Exception {
		MainActivity main = launch("teacher");
		assertEquals("teacher", AppModel.getAccount());
		Map<String, String> started = tapEveryTile(main);
		assertEquals("WebViewActivity", started.get("办公邮箱"));
		assertEquals("MettingCalendarActivity", started.get("会议安排"));
		assertEquals("ScheduleActivity", started.get("教学日程"));
		assertEquals("ForumMyAttentionListActivity", started.get("校内社团"));
		assertEquals("SchoolFriendActivity", started.get("我的校友会"));
		// For a teacher these student tiles start nothing, which is recorded as null.
		assertNull(started.get("课表查询"));
		assertNull(started.get("成绩查询"));

		tab(main, R.id.main_footbar_user);
		assertTrue(shown(main) instanceof UserFragment);
	}

	@Test
	public void aStudentGetsTheTimetableAndScoresButNotTheStaffTiles() throws Exception {
		MainActivity main = launch("student");
		Map<String, String> started = tapEveryTile(main);
		assertEquals("CurriculumActivity", started.get("课表查询"));
		assertEquals("ScoreInquireActivity", started.get("成绩查询"));
		// For a student, the staff-only tiles likewise start nothing, while the meeting tile stays
		// open.
		assertNull(started.get("办公邮箱"));
		assertNull(started.get("教学日程"));
		assertEquals("MettingCalendarActivity", started.get("会议安排"));
	}
}
