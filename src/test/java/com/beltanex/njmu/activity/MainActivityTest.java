/*
 * Checks MainActivity against the servers: the update dialog and the APK download it starts, the
 * login gate on the user tab and logout, the double back press, and sharing from the more tab.
 * main() builds the activity and waits for the share text preference to turn non-empty, and setUp
 * empties it first, so each test starts only after the app has stored that text. The release
 * record in TestSupport.school is shared between tests, so one test lowers its version code and
 * tearDown puts it back.
 */
package com.beltanex.njmu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.beltanex.android.framework.dto.ApkDownloadInfo;
import com.beltanex.android.framework.service.ApkUpdateService;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.TestSupport;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.CustomDialog;

import java.io.File;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** MainActivity's tabs, update check, back key; the user tab's logout and the share screen reached from it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServers();
		AppModel.setUserDto(null);
		AppModel.setPrefString("app_share_text_context", "");
	}

	@After
	public void tearDown() {
		// Restores version code 2 after equalVersionIsNotOffered sets 1, so later tests see the
		// newer release again.
		TestSupport.school.release.put("versionCode", 2);
	}

	private static MainActivity main() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// setUp empties this preference, so its turning non-empty shows the app has stored the
		// share text before the test goes on.
		TestSupport.waitFor(() -> !AppModel.getPrefString("app_share_text_context", "").isEmpty());
		return activity;
	}

	private static boolean checked(MainActivity a, int id) {
		return ((RadioButton) a.findViewById(id)).isChecked();
	}

	@Test
	public void newerVersionIsOfferedAndItsApkDownloaded() throws Exception {
		MainActivity activity = main();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CustomDialog);
		assertEquals("1.1", ((TextView) dialog.findViewById(R.id.tvVersion)).getText().toString());

		TestSupport.clickDialogButton("更新");
		// Clicking update starts a service, and the download details travel in its intent.
		Intent service = shadowOf(activity).getNextStartedService();
		ApkDownloadInfo info = (ApkDownloadInfo) service.getSerializableExtra("APK_AUTO_UPLOAD_PARAM_OBJ");
		assertTrue(info.getLocalFile(), info.getLocalFile().endsWith("_1.1.apk"));
		// The service is started by hand with flags 0 and start id 1, and the test waits until it
		// stops itself, which ends the download.
		ApkUpdateService updater = Robolectric.buildService(ApkUpdateService.class, service).create().startCommand(0, 1).get();
		TestSupport.waitFor(() -> shadowOf(updater).isStoppedBySelf());
		// Any exception the service logged under its tag fails the test with its message.
		for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("ApkUpdateService")) {
			assertNull(log.msg, log.throwable);
		}
		// The installer is started from the application, not the activity, so it is read from the
		// application's shadow.
		Intent installer = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertTrue(info.getLocalFile(), info.getLocalFile().startsWith(activity.getFilesDir().getPath()));
		// The file reaches the installer as a FileProvider content URI under the package name plus
		// ".fileprovider", with read permission granted in the flags.
		assertEquals(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider",
				new File(info.getLocalFile())), installer.getData());
		assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// Opening the file as a zip and finding a known entry shows a real archive was written.
		try (ZipFile apk = new ZipFile(info.getLocalFile())) {
			assertTrue(apk.getEntry("assets/release.json") != null);
		}
	}

	@Test
	public void equalVersionIsNotOffered() {
		// With the server's code at 1 instead of 2 no update dialog appears; getLatestDialog may
		// return null, which instanceof also rejects.
		TestSupport.school.release.put("versionCode", 1);
		main();
		assertFalse(ShadowDialog.getLatestDialog() instanceof CustomDialog);
	}

	@Test
	public void userTabNeedsALoginAndLogoutGoesHome() {
		MainActivity activity = main();
		activity.findViewById(R.id.main_footbar_user).performClick();
		// Without a login the user tab starts LoginActivity and leaves the home tab checked.
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(checked(activity, R.id.main_footbar_home));

		TestSupport.login("student");
		activity.findViewById(R.id.main_footbar_user).performClick();
		// Idling the main looper runs the work posted by the tab switch, so the user page shows
		// the name and account.
		ShadowLooper.idleMainLooper();
		assertEquals("李同学", ((TextView) activity.findViewById(R.id.user_info_name)).getText().toString());
		assertEquals("student", ((TextView) activity.findViewById(R.id.user_info_account)).getText().toString());

		activity.findViewById(R.id.user_info_logout).performClick();
		assertFalse(AppModel.isLogin());
		// Logging out clears the login and switches back to the home tab.
		assertTrue(checked(activity, R.id.main_footbar_home));
	}

	@Test
	public void backTwiceMovesTheAppToTheBackground() {
		MainActivity activity = main();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first press is consumed and only shows a toast; the second moves the task to the
		// back rather than finishing it.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
		assertFalse(shadowOf(activity).isTaskMovedToBack());

		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertTrue(shadowOf(activity).isTaskMovedToBack());
	}

	@Test
	public void shareFromTheMoreTabSendsTheServerText() {
		MainActivity activity = main();
		activity.findViewById(R.id.main_footbar_more).performClick();
		ShadowLooper.idleMainLooper();
		activity.findViewById(R.id.more_invite).performClick();
		ShareActivity share = TestSupport.startedFrom(activity, ShareActivity.class);

		share.findViewById(R.id.share_other).performClick();
		// share_other starts a chooser through the application, with the ACTION_SEND intent inside
		// it as EXTRA_INTENT.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertEquals(AppModel.getPrefString("app_share_text_context", ""), text);
		// The shared text is the one stored at startup and ends with the APK download path.
		assertTrue(text, text.endsWith("/activeschool/apk/njmu.apk"));
	}
}
