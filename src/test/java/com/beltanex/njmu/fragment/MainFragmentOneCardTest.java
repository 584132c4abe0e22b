/*
 * Drives the home screen's one-card tile in Robolectric and checks what a click leads to: a
 * sign-in that ends in an Intent for the one-card app, a toast, or an install prompt. Each test
 * logs an account in, builds MainActivity, optionally registers a package of the one-card app with
 * a chosen version name, clicks the tile, then waits for the started Intent or a toast. The
 * one-card service is observed and steered through objects that OneCardServer keys in the System
 * properties: the map of issued tokens, a flag the no-answer test sets, and a switch for
 * listening.
 */
package com.beltanex.njmu.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.content.FileProvider;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.TestSupport;
import com.beltanex.njmu.activity.MainActivity;
import com.beltanex.njmu.domain.MainMenuDto;
import com.beltanex.njmu.model.AppModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import stubs.OneCardServer;

/** The home grid's one-card tile: sign-in at the one-card service and the hand-over to the one-card app. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentOneCardTest {

	/**
	 * Package of the one-card app: the tests register a package under this name and expect every
	 * started one-card Intent to target it.
	 */
	private static final String ONE_CARD_APP = "brameza.lite.activity";

	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServers();
		// AppModel keeps static state that outlives a test in the same JVM, including
		// oneCardToken, which several tests expect to be "" after a failed sign-in.
		AppModel.clearStaticVariable();
		AppModel.setUserDto(null);
	}

	@After
	public void tearDown() {
		// Both switches live in System properties, so a test that turned one would leave the next
		// test with a silent or refusing service; listening is only turned back on when this test
		// turned it off.
		unavailable().set(false);
		if (stopped) {
			listening().accept(true);
		}
	}

	private boolean stopped;

	@SuppressWarnings("unchecked")
	private static Map<String, String> tokens() {
		// Token to account name, filled on each sign-in; the tests count its entries to count
		// sign-ins and remove one to make a token unknown.
		return (Map<String, String>) System.getProperties().get(OneCardServer.TOKENS);
	}

	private static AtomicBoolean unavailable() {
		return (AtomicBoolean) System.getProperties().get(OneCardServer.UNAVAILABLE);
	}

	@SuppressWarnings("unchecked")
	private static Consumer<Boolean> listening() {
		return (Consumer<Boolean>) System.getProperties().get(OneCardServer.LISTENING);
	}

	private void loginAndOpenHome(String account) {
		TestSupport.login(account);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private void installOneCardApp(String versionName) {
		PackageInfo info = new PackageInfo();
		info.packageName = ONE_CARD_APP;
		info.versionName = versionName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = ONE_CARD_APP;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	private void clickCardTile() {
		// The tile is found by its name, not its position, so a change in the grid's order does
		// not break the tests; a missing tile fails instead of clicking another item.
		GridView grid = (GridView) activity.findViewById(R.id.main_menu_bg_gv);
		ListAdapter adapter = grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if ("校园一卡通".equals(((MainMenuDto) adapter.getItem(i)).getName())) {
				grid.performItemClick(null, i, 0);
				return;
			}
		}
		throw new AssertionError("no one-card tile");
	}

	/** Waits for the next screen the home screen starts (the one-card tile starts the app once the service has answered). */
	private Intent awaitStarted() {
		// The Intent is started only after the service has answered, so the test polls; peek
		// leaves the Intent queued and the following get takes it off, so each click's Intent is
		// read once.
		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	private Intent awaitOneCardApp() {
		Intent intent = awaitStarted();
		assertEquals(ONE_CARD_APP, intent.getComponent().getPackageName());
		return intent;
	}

	@Test
	public void signsInAndStartsTheOneCardAppWithItsToken() {
		loginAndOpenHome("student");
		installOneCardApp("1.0.1.7");
		clickCardTile();
		Intent intent = awaitOneCardApp();
		assertEquals(ONE_CARD_APP + ".NewMainActivity", intent.getComponent().getClassName());
		assertEquals(AppEnvironmentConfig.ONE_CARD_SERVER_URL, intent.getStringExtra("ServerUrl"));
		String token = intent.getStringExtra("Token");
		assertEquals("student", tokens().get(token));

		// the kept token is checked (IsSignIn), not signed in again
		int issued = tokens().size();
		clickCardTile();
		assertEquals(token, awaitOneCardApp().getStringExtra("Token"));
		// The token count is unchanged, so the second click signed in nowhere.
		assertEquals(issued, tokens().size());
	}

	@Test
	public void aTokenTheServiceNoLongerKnowsSignsInAgain() {
		loginAndOpenHome("student");
		installOneCardApp("1.0.1.7");
		clickCardTile();
		String old = awaitOneCardApp().getStringExtra("Token");
		// Removing the token from the service's map makes it unknown there, so the next click must
		// sign in again and get a different token.
		tokens().remove(old);

		clickCardTile();
		String fresh = awaitOneCardApp().getStringExtra("Token");
		assertNotEquals(old, fresh);
		assertEquals("student", tokens().get(fresh));
	}

	@Test
	public void aWrongAccountShowsTheServicesMessage() {
		loginAndOpenHome("teacher");
		installOneCardApp("1.0.1.7");
		clickCardTile();
		TestSupport.waitForToast("用户名或密码错误");
		assertEquals("", AppModel.oneCardToken);
	}

	@Test
	public void noAnswerFromTheServiceShowsAFailure() {
		unavailable().set(true);
		loginAndOpenHome("student");
		installOneCardApp("1.0.1.7");
		clickCardTile();
		TestSupport.waitForToast("一卡通登录失败，请稍后重试");
		assertEquals("", AppModel.oneCardToken);
	}

	@Test
	public void aServiceThatIsNotListeningShowsTheRefusedConnectionAndStartsNothing() {
		loginAndOpenHome("student");
		installOneCardApp("1.0.1.7");
		// Switched off after the activity is built, so only the tile's request meets the closed
		// service; stopped lets tearDown switch it back on.
		listening().accept(false);
		stopped = true;
		clickCardTile();
		TestSupport.waitForToast("服务器拒绝连接");
		assertEquals("", AppModel.oneCardToken);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void offersTheBundledPackageWhenTheAppIsMissingOrOlder() throws Exception {
		loginAndOpenHome("student");
		clickCardTile();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要安装一卡通应用吗?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent install = awaitStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// staged in the app's own folder and handed on through FileProvider
		File apk = new File(activity.getFilesDir(), "apk/" + install.getData().getLastPathSegment());
		assertEquals(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk), install.getData());
		assertTrue(apk.length() > 0);
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

		// Clears the recorded dialogs so the next check sees only the dialog of the second click.
		ShadowAlertDialog.reset();
		// An older registered version prompts for the install too, and the token stays "" because
		// no sign-in was tried.
		installOneCardApp("1.0.1.6");
		clickCardTile();
		assertEquals("您确定要安装一卡通应用吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("", AppModel.oneCardToken);
	}

	@Test
	public void needsADigitalCampusUser() {
		loginAndOpenHome("alumnus");
		installOneCardApp("1.0.1.7");
		clickCardTile();
		assertEquals("您还不是数字化校园用户", ShadowToast.getTextOfLatestToast());
	}
}
