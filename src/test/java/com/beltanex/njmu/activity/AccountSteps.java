package com.beltanex.njmu.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltanex.android.framework.application.EveryoneApplication;
import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.android.framework.util.XmlUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.TestSupport;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.domain.UserDto;
import com.beltanex.njmu.model.AppModel;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Steps the tests of issue 4 share: a fresh account registered and logged in through the app's requests. */
public final class AccountSteps {

	private static int counter;

	private AccountSteps() {
	}

	/** The server's error-code table, loaded as SplashActivity loads it at start. */
	public static void loadServerCodes() {
		AppModel.setServerErrorMsgMap(XmlUtil.parserServerErrorCode(
				EveryoneApplication.application.getResources().getXml(R.xml.server_message_code)));
	}

	public static String newAccount() {
		return "i4u" + System.currentTimeMillis() % 100000 + "_" + (++counter);
	}

	public static Message send(String url, int what, Object params) {
		HttpRequestParam param = new HttpRequestParam();
		param.setUrl(url);
		param.setWhat(what);
		param.setParams(params);
		TestSupport.RecordingHandler handler = new TestSupport.RecordingHandler();
		AppController.setUIHandler(what, handler);
		AppController.sendRequest(param);
		return handler.await();
	}

	public static Message login(String account, String passwd) {
		UserDto dto = new UserDto();
		dto.setAccount(account);
		dto.setPasswd(passwd);
		return send("/ul/login/new2", 1000, dto);
	}

	/** Registers a new account (password 123456) and logs it in; returns the account. */
	public static String registerAndLogin() {
		String account = newAccount();
		UserDto dto = new UserDto();
		dto.setAccount(account);
		dto.setPasswd("123456");
		dto.setName("测试用户");
		assertEquals(1015, send("/user/register/new", 1015, dto).what);
		assertEquals(1000, login(account, "123456").what);
		return account;
	}

	/** A tab fragment in an activity of its own, as MainActivity hosts it. */
	public static FragmentActivity host(Fragment fragment) {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		return activity;
	}

	/** The view under root whose text is the given one. */
	public static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = withText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks the button with this text in the dialog shown last. */
	public static void clickDialogButton(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		withText(dialog.getWindow().getDecorView(), text).performClick();
	}
}
