/*
 * Hosts SettingFragment through TestSupport.host and checks the change-password dialog, when its
 * row is shown, and that the rows send a logged-out user to LoginActivity. changePassword clicks
 * the row, fills the three fields and confirms, returning the dialog so each test can see whether
 * it closed.
 */
package com.beltanex.njmu.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.TestSupport;
import com.beltanex.njmu.activity.LoginActivity;
import com.beltanex.njmu.activity.RemindSetActivity;
import com.beltanex.njmu.model.AppModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServers();
		AppModel.setUserDto(null);
	}

	private static Dialog changePassword(FragmentActivity activity, String old, String neu, String repeat) {
		activity.findViewById(R.id.rel_set_chang_password).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.input_old_password)).setText(old);
		((EditText) dialog.findViewById(R.id.input_new_password)).setText(neu);
		((EditText) dialog.findViewById(R.id.repeat_input_new_password)).setText(repeat);
		TestSupport.clickDialogButton("确定");
		return dialog;
	}

	@Test
	public void changedPasswordIsTheOneThatWorksNext() {
		// The registered account is expected to have the password "123456", the old password typed
		// below.
		String account = TestSupport.registerAndLogin();
		FragmentActivity activity = TestSupport.host(SettingFragment.newInstance());
		Dialog dialog = changePassword(activity, "123456", "654321", "654321");
		assertFalse(dialog.isShowing());
		// The change is answered asynchronously, so the test waits for the started LoginActivity
		// before checking that the user was logged out.
		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(AppModel.isLogin());
		// The default "x" makes "" prove that the stored password was overwritten with an empty
		// value rather than never stored.
		assertEquals("", AppModel.getPrefString("login_user_password", "x"));
		// The old password no longer logs in, while the new one gives 1000, the result these tests
		// treat as a successful login.
		assertEquals(-404, TestSupport.login(account, "123456").what);
		assertEquals(1000, TestSupport.login(account, "654321").what);
	}

	@Test
	public void wrongOldPasswordIsRefusedWithoutARequest() {
		TestSupport.registerAndLogin();
		FragmentActivity activity = TestSupport.host(SettingFragment.newInstance());
		Dialog dialog = changePassword(activity, "111111", "654321", "654321");

		// The wrong old password is caught on the device: the toast is there right after the
		// click, the dialog stays open, the user stays logged in and nothing is started.
		assertEquals("旧密码输入不正确", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertTrue(AppModel.isLogin());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void digitalCampusUsersHaveNoPasswordRow() {
		TestSupport.login("student");
		FragmentActivity activity = TestSupport.host(SettingFragment.newInstance());
		assertEquals(View.GONE, activity.findViewById(R.id.rel_set_chang_password).getVisibility());
	}

	@Test
	public void rowsNeedALogin() {
		FragmentActivity activity = TestSupport.host(SettingFragment.newInstance());
		activity.findViewById(R.id.rel_set_remind_set).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// The fragment is not rebuilt after the login, so the login state is read when the row is
		// clicked.
		TestSupport.login("student");
		activity.findViewById(R.id.rel_set_remind_set).performClick();
		assertEquals(RemindSetActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
