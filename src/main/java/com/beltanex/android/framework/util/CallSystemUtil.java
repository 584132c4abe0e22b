/*
 * Static helpers that hide the soft keyboard, move the task to the background, end the app, and
 * open the share chooser for plain text. exitSystem and callSendShareMsg use the application held
 * by EveryoneApplication rather than a passed-in context.
 */
package com.beltanex.android.framework.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.beltanex.android.framework.application.EveryoneApplication;

/**
 * 调用系统功能
 */
public class CallSystemUtil {

	/**
	 * 隐藏软键盘
	 */
	public static void hideInputMethod(Activity activity) {
		if (activity == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		// With no focused view, the decor view still supplies a window token, so the keyboard can
		// still be hidden.
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 应用退到后台
	 */
	public static void appIntoBackgroud(Activity activity) {
		activity.moveTaskToBack(true);
	}

	/**
	 * 退出应用：结束所有Activity并结束进程
	 */
	public static void exitSystem() {
		EveryoneApplication.killAllActivitys();
		Process.killProcess(Process.myPid());
	}

	/**
	 * 调用系统分享发送文本
	 */
	public static void callSendShareMsg(String text) {
		Context context = EveryoneApplication.application;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		Intent chooser = Intent.createChooser(intent, "分享到");
		// The context is the application, not an activity, so NEW_TASK is required to start the
		// chooser.
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
