/*
 * Exercises login and registration against the servers started before each test. Each test builds
 * LoginActivity or RegisterActivity, types into its fields and clicks, then checks what the app
 * stored through AppModel, the toast it showed, or the intent it started. setUp clears the user
 * and both remember preferences, so every test begins logged out with nothing saved. The register
 * test carries the new account from RegisterActivity's result back into LoginActivity and logs in
 * with it.
 */
package com.beltanex.njmu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.TestSupport;
import com.beltanex.njmu.model.AppModel;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServers();
		AppModel.setUserDto(null);
		AppModel.setPrefBoolean("login_save_password", false);
		AppModel.setPrefBoolean("login_auto_login", false);
		TestSupport.loadServerCodes();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Fills both fields but does not click, so callers can tick boxes before submitting.
	 */
	private static LoginActivity login(String account, String password) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(activity, R.id.login_account_text, account);
		type(activity, R.id.login_password_text, password);
		return activity;
	}

	@Test
	public void loginWithAutoLoginStoresTheAccountForNextStart() {
		LoginActivity activity = login("student", "123456");
		((CheckBox) activity.findViewById(R.id.login_auto_login)).setChecked(true);
		activity.findViewById(R.id.login_login).performClick();
		// The activity finishing marks a successful login; the refused cases wait for a toast
		// instead.
		TestSupport.waitFor(activity::isFinishing);

		assertEquals("student", AppModel.getAccount());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(AppModel.getPrefBoolean("login_auto_login", false));
		// Ticking only auto-login also turns on saving the password.
		assertTrue(AppModel.getPrefBoolean("login_save_password", false));
		// A fresh LoginActivity reads the saved preferences, so both fields come back filled.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("student", ((EditText) again.findViewById(R.id.login_account_text)).getText().toString());
		assertEquals("123456", ((EditText) again.findViewById(R.id.login_password_text)).getText().toString());
	}

	@Test
	public void loginWithoutRememberingClearsTheSavedAccount() {
		// Seeds an old account so the test shows that it is overwritten, not merely absent.
		AppModel.setPrefString("login_user_account", "old");
		LoginActivity activity = login("student", "123456");
		activity.findViewById(R.id.login_login).performClick();
		TestSupport.waitFor(activity::isFinishing);

		// The default "x" tells a missing key apart from the empty string written when neither box
		// is ticked.
		assertEquals("", AppModel.getPrefString("login_user_account", "x"));
		assertEquals("", AppModel.getPrefString("login_user_password", "x"));
	}

	@Test
	public void wrongPasswordShowsTheServerMessage() {
		LoginActivity activity = login("student", "000000");
		activity.findViewById(R.id.login_login).performClick();
		TestSupport.waitForToast("密码错误");

		// On a refused login the screen stays open and no user is set.
		assertFalse(activity.isFinishing());
		assertNull(AppModel.getUserDto());
	}

	@Test
	public void registerReturnsTheAccountAndItLogsIn() {
		LoginActivity activity = login("", "");
		activity.findViewById(R.id.login_register).performClick();
		// The register button starts RegisterActivity for a result, and 107 is the request code
		// LoginActivity sees when the result comes back.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(107, started.requestCode);

		String account = TestSupport.newAccount();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, started.intent).setup().get();
		type(register, R.id.register_account_text, account);
		type(register, R.id.register_password_text, "abc123");
		type(register, R.id.register_name_text, "新同学");
		register.findViewById(R.id.register_submit).performClick();
		TestSupport.waitFor(register::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

		// receiveResult hands RegisterActivity's result intent to LoginActivity as the answer to
		// that request, which fills in the new account; the password is then typed by hand before
		// logging in.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(register).getResultIntent());
		assertEquals(account, ((EditText) activity.findViewById(R.id.login_account_text)).getText().toString());
		type(activity, R.id.login_password_text, "abc123");
		activity.findViewById(R.id.login_login).performClick();
		TestSupport.waitFor(activity::isFinishing);
		// The name is the one given at registration, which shows the login used the new account.
		assertEquals("新同学", AppModel.getCurrUserName());
	}

	@Test
	public void registeringATakenAccountIsRefused() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// "teacher" is an account the server already holds, so registration is refused and the
		// screen stays open.
		type(register, R.id.register_account_text, "teacher");
		type(register, R.id.register_password_text, "abc123");
		type(register, R.id.register_name_text, "重名");
		register.findViewById(R.id.register_submit).performClick();
		TestSupport.waitForToast("该账号已被注册");

		assertFalse(register.isFinishing());
	}

	@Test
	public void agreementOpensThePageTheServerServes() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// The agreement link is found by its visible text, taken from the same string resource the
		// screen uses.
		TestSupport.withText(register.getWindow().getDecorView(), register.getString(R.string.register_protocol)).performClick();

		Intent view = shadowOf(register).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(AppEnvironmentConfig.HTTP_URL_REGISTER_AGREEMENT, view.getDataString());
		// Fetching the URL shows the link points at a page the server serves; try-with-resources
		// closes the stream.
		try (InputStream in = new URL(view.getDataString()).openStream()) {
			assertTrue(new String(StubServer.readAll(in), StandardCharsets.UTF_8).contains("用户协议"));
		}
	}
}
