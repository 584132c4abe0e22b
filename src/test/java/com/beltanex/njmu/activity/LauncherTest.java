package com.beltanex.njmu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.beltanex.njmu.TestSupport;
import com.beltanex.njmu.model.AppModel;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher: splash, error-code table, auto-login, then MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServers();
		AppModel.setUserDto(null);
		AppModel.setServerErrorMsgMap(null);
	}

	private static Intent launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.beltanex.ischool.njmu", SplashActivity.class.getName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void withoutAutoLoginItOpensMainLoggedOut() {
		AppModel.setPrefBoolean("login_auto_login", false);
		Intent next = launch();

		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(AppModel.isLogin());
		assertEquals("密码错误", AppModel.getServerErrorMsg("1002"));
	}

	@Test
	public void withAutoLoginItLogsTheSavedAccountIn() {
		AppModel.setPrefBoolean("login_auto_login", true);
		AppModel.setPrefString("login_user_account", "teacher");
		AppModel.setPrefString("login_user_password", "123456");
		Intent next = launch();
		TestSupport.waitFor(AppModel::isLogin);

		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("teacher", AppModel.getAccount());
	}
}
