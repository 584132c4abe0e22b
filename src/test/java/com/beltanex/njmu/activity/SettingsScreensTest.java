/*
 * Exercises the settings screens. The reminder switches and privacy checkboxes are toggled, each
 * change waits for its saving dialog to close, and a new activity must show the saved state again.
 * Feedback sent from the More tab is counted on the test school server, and the About screen shows
 * the version. setUp starts the servers and clears the current user, so the reminder and privacy
 * tests register and log in a fresh user themselves.
 */
package com.beltanex.njmu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.beltanex.android.framework.util.JsonUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.TestSupport;
import com.beltanex.njmu.domain.MsgRemind;
import com.beltanex.njmu.fragment.MoreFragment;
import com.beltanex.njmu.model.AppModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServers();
		// Without this, a login left by an earlier test would decide which account the screens
		// use.
		AppModel.setUserDto(null);
	}

	private static CompoundButton button(android.app.Activity a, int id) {
		return (CompoundButton) a.findViewById(id);
	}

	/** Waits until the "saving" progress dialog a switch opened is closed by the answer. */
	private static void awaitSaved() {
		// Reads the latest dialog on every check, so it must follow directly the click that opened
		// the saving dialog.
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void reminderSwitchesAreSavedForChatAndReadBack() {
		TestSupport.registerAndLogin();
		// Reminder settings are kept per user, as JSON of MsgRemind under this prefix plus the
		// user id.
		String key = "key_remind_set_obj" + AppModel.getUserId();
		RemindSetActivity screen = Robolectric.buildActivity(RemindSetActivity.class).setup().get();
		// Voice starts on for a new user, so one click turns it off.
		assertTrue(button(screen, R.id.privacy_voice_btn).isChecked());
		button(screen, R.id.privacy_voice_btn).performClick();
		awaitSaved();
		MsgRemind saved = JsonUtil.parseObject(AppModel.getPrefString(key, ""), MsgRemind.class);
		// Flags are strings, "0" for off and "1" for on. Only voice changed, so vibration keeps
		// its "1".
		assertEquals("0", saved.getVoice());
		assertEquals("1", saved.getVibration());

		// Emptying the local copy makes the second screen load the settings again instead of
		// reading them back from preferences.
		AppModel.setPrefString(key, "");
		RemindSetActivity again = Robolectric.buildActivity(RemindSetActivity.class).setup().get();
		// Waits because the switch only turns off once the reloaded settings arrive. The last
		// check shows they were written to preferences again.
		TestSupport.waitFor(() -> !button(again, R.id.privacy_voice_btn).isChecked());
		assertTrue(button(again, R.id.privacy_receive_btn).isChecked());
		assertEquals("0", JsonUtil.parseObject(AppModel.getPrefString(key, ""), MsgRemind.class).getVoice());
	}

	@Test
	public void privacySettingsAreSavedAndReadBack() {
		TestSupport.registerAndLogin();
		PrivacySetActivity screen = Robolectric.buildActivity(PrivacySetActivity.class).setup().get();
		assertFalse(button(screen, R.id.privacy_friend_cb).isChecked());
		// Each click waits for its own save before the next click, so the two requests never
		// overlap.
		button(screen, R.id.privacy_friend_cb).performClick();
		awaitSaved();
		button(screen, R.id.privacy_auth_cb).performClick();
		awaitSaved();

		PrivacySetActivity again = Robolectric.buildActivity(PrivacySetActivity.class).setup().get();
		TestSupport.waitFor(() -> button(again, R.id.privacy_friend_cb).isChecked());
		assertTrue(button(again, R.id.privacy_auth_cb).isChecked());
		// Alumni was never clicked, so it must stay unchecked after the reload.
		assertFalse(button(again, R.id.privacy_alumni_cb).isChecked());
	}

	@Test
	public void feedbackFromTheMoreTabReachesTheServer() {
		// The More tab is hosted in a plain FragmentActivity, and no login is needed for feedback
		// or About.
		FragmentActivity more = TestSupport.host(MoreFragment.newInstance());
		more.findViewById(R.id.more_suggestion).performClick();
		FeedBackActivity screen = TestSupport.startedFrom(more, FeedBackActivity.class);

		// Submitting with empty text only shows this toast.
		screen.findViewById(R.id.btnSubmit).performClick();
		assertEquals("请输入您的意见或建议", ShadowToast.getTextOfLatestToast());
		// Counting the server's suggestions before and after keeps the check valid whatever
		// earlier tests stored.
		int before = TestSupport.school.suggestions.size();
		((EditText) screen.findViewById(R.id.ev_Suggest_Content)).setText("希望增加夜间模式");
		screen.findViewById(R.id.btnSubmit).performClick();
		// The screen finishes after a successful submit, which marks the point where the server
		// holds the entry.
		TestSupport.waitFor(screen::isFinishing);

		assertEquals(before + 1, TestSupport.school.suggestions.size());
		assertEquals("希望增加夜间模式", TestSupport.school.suggestions.get(before).getString("content"));
	}

	@Test
	public void aboutFromTheMoreTabShowsTheVersion() {
		FragmentActivity more = TestSupport.host(MoreFragment.newInstance());
		more.findViewById(R.id.more_about).performClick();
		AboutActivity screen = TestSupport.startedFrom(more, AboutActivity.class);

		assertEquals("1.0", ((TextView) screen.findViewById(R.id.about_versions_titile_content)).getText().toString());
		// The update check button stays hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.check_for_updates_btn).getVisibility());
	}
}
