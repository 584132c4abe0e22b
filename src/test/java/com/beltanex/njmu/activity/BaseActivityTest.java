/*
 * Checks behaviour shared by every screen and kept at application level: handler messages that end
 * in a toast or a re-login dialog, the application's list of live activities and its bulk
 * finishing, and crash reports posted to the stub school server.
 */
package com.beltanex.njmu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Message;

import com.beltanex.android.framework.application.EveryoneApplication;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.TestSupport;
import com.beltanex.njmu.application.CrashHandler;
import com.beltanex.njmu.model.AppModel;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServers();
		// Activities from earlier tests are finished first, so none remains as the last activity
		// when the next test starts.
		EveryoneApplication.killAllActivitys();
	}

	@Test
	public void timeoutShowsAToast() {
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
		activity.sendMessages(Message.obtain(null, -1001, 0, 1017, null));
		// The message is handled on the main looper, so it must be idled before the toast exists.
		ShadowLooper.idleMainLooper();

		assertEquals(activity.getString(R.string.toast_connection_timeout), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loggedInElsewhereOffersToLogInAgain() {
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// This message code is expected to open the dialog offering to log in again.
		activity.sendEmptyMessages(225);
		ShadowLooper.idleMainLooper();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(TestSupport.withText(dialog.getWindow().getDecorView(), "您的账号已在别处登录") != null);
		TestSupport.clickDialogButton("重新登录");
		assertFalse(dialog.isShowing());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void activityListFollowsTheScreens() {
		assertNull(EveryoneApplication.getLastActivity());
		AboutActivity first = Robolectric.buildActivity(AboutActivity.class).setup().get();
		ActivityController<FeedBackActivity> second = Robolectric.buildActivity(FeedBackActivity.class).setup();
		// The latest activity set up is the one reported as last.
		assertSame(second.get(), EveryoneApplication.getLastActivity());

		second.pause().stop().destroy();
		// Destroying the newest activity makes the earlier one last again.
		assertSame(first, EveryoneApplication.getLastActivity());

		RegisterActivity third = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Finishes every tracked activity except the newest.
		EveryoneApplication.killBeforeActivitys();
		assertTrue(first.isFinishing());
		assertFalse(third.isFinishing());

		EveryoneApplication.killAllActivitys();
		assertTrue(third.isFinishing());
		assertNull(EveryoneApplication.getLastActivity());
	}

	@Test
	public void crashIsReportedToTheServer() throws Exception {
		// The report is sent with no logged-in user.
		AppModel.setUserDto(null);
		int before = TestSupport.school.crashLogs.size();
		// handleException is private, so it is reached by reflection and must return true.
		Method handle = CrashHandler.class.getDeclaredMethod("handleException", Throwable.class);
		handle.setAccessible(true);
		assertTrue((Boolean) handle.invoke(CrashHandler.getInstance(), new NullPointerException("i4 crash")));
		TestSupport.waitFor(() -> TestSupport.school.crashLogs.size() > before);

		String info = TestSupport.school.crashLogs.get(before).getString("crashInfo");
		// The crash info starts with the exception's class and message, followed by a semicolon.
		assertTrue(info, info.startsWith("java.lang.NullPointerException: i4 crash;"));
		assertEquals("1", TestSupport.school.crashLogs.get(before).getString("systemName"));
	}
}
