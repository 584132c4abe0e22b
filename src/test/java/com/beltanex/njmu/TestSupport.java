package com.beltanex.njmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.beltanex.android.framework.controller.BaseController;
import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.android.framework.util.XmlUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.domain.UserDto;
import com.beltanex.njmu.model.AppModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.ImServer;
import stubs.ImUploadServer;
import stubs.SchoolServer;
import stubs.Servers;

/**
 * Starts the replacement servers once per JVM and waits for the app's background replies; and the steps
 * the tests share: requests and log-ins as the app sends them, screens, dialogs, pop-ups and list rows.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/** The school server started here (in the sandbox that started it), for tests that look at its state. */
	public static SchoolServer school;
	/** The IM servers started here (in the sandbox that started them), for tests that look at their state. */
	public static ImServer im;
	public static ImUploadServer imUpload;

	/**
	 * Robolectric loads this class once per sandbox; the servers are started once per JVM. Called before
	 * each test, it also forgets the requests still marked as on their way (see SentMarks) and the
	 * preferences AppModel keeps: it holds the first test's SharedPreferences in a static field, so every
	 * later test would start with what the earlier ones saved instead of Robolectric's fresh preferences.
	 * FileProvider keeps the folders of the first test that used it, and each test has folders of its own.
	 */
	public static void startServers() throws Exception {
		SentMarks.clear();
		ReflectionHelpers.setStaticField(AppModel.class, "SHARED_PROFERENCES_TINYLINK", null);
		ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
		synchronized (System.getProperties()) {
			if (System.getProperty("stubs.started") != null) {
				return;
			}
			Servers servers = new Servers().start();
			school = servers.school;
			im = servers.im;
			imUpload = servers.imUpload;
			System.setProperty("stubs.started", "true");
		}
	}

	/**
	 * BaseController sends no request whose what is still marked as on its way, and unmarks it when the
	 * answer comes. Robolectric empties every looper's queue between tests, so a request still queued on
	 * the controller's thread when a test ends never answers, and its what would stay marked for the
	 * rest of the run, dropping every later request with it.
	 */
	private abstract static class SentMarks extends BaseController {
		static void clear() {
			handlerWhat.clear();
		}

		static boolean onItsWay(int what) {
			return handlerWhat.get(what) != null;
		}
	}

	/** Runs the main looper until the condition holds (background requests answer through it). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits until the request of this what that a screen sent has answered and the main looper has run the
	 * answer (the controller's thread unmarks the request just before it hands the answer over, so the
	 * request must stay unmarked for a second turn).
	 */
	public static void waitForAnswer(int what) {
		int[] turnsUnmarked = new int[1];
		waitFor(() -> {
			turnsUnmarked[0] = SentMarks.onItsWay(what) ? 0 : turnsUnmarked[0] + 1;
			return turnsUnmarked[0] > 1;
		});
	}

	/** As waitFor, the main looper's clock moving on 100 ms a turn (for screens that post their loads for later). */
	public static void passTimeUntil(BooleanSupplier condition) {
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	/** Waits until the latest toast shows this text. */
	public static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A main-thread handler that keeps copies of the messages it gets. */
	public static class RecordingHandler extends Handler {
		public final List<Message> messages = new ArrayList<Message>();

		public RecordingHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			messages.add(Message.obtain(msg));
		}

		public Message await() {
			waitFor(() -> !messages.isEmpty());
			return messages.get(0);
		}
	}

	/** Sends a request through AppController as the screens do; returns the message its handler gets. */
	public static Message send(String url, int what, Object params) {
		HttpRequestParam param = new HttpRequestParam();
		param.setUrl(url);
		param.setWhat(what);
		param.setParams(params);
		RecordingHandler handler = new RecordingHandler();
		AppController.setUIHandler(what, handler);
		AppController.sendRequest(param);
		return handler.await();
	}

	/** Sends the login request as LoginActivity does; returns its answer. */
	public static Message login(String account, String passwd) {
		UserDto dto = new UserDto();
		dto.setAccount(account);
		dto.setPasswd(passwd);
		return send("/ul/login/new2", 1000, dto);
	}

	/** Logs in an account whose password is 123456 (every seeded one). */
	public static void login(String account) {
		assertEquals(1000, login(account, "123456").what);
	}

	/** The server's error-code table, loaded as SplashActivity loads it at start. */
	public static void loadServerCodes() {
		AppModel.setServerErrorMsgMap(XmlUtil.parserServerErrorCode(
				RuntimeEnvironment.getApplication().getResources().getXml(R.xml.server_message_code)));
	}

	private static int accounts;

	/** An account name no one has registered yet. */
	public static String newAccount() {
		return "i4u" + System.currentTimeMillis() % 100000 + "_" + (++accounts);
	}

	/** Registers a new account (password 123456) and logs it in; returns the account. */
	public static String registerAndLogin() {
		String account = newAccount();
		UserDto dto = new UserDto();
		dto.setAccount(account);
		dto.setPasswd("123456");
		dto.setName("测试用户");
		assertEquals(1015, send("/user/register/new", 1015, dto).what);
		login(account);
		return account;
	}

	/** The screen built from the intent and brought up as the system brings it up. */
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The screen the activity started last, built from the intent it was started with (which names that screen). */
	public static <T extends Activity> T startedFrom(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	/** The pager page a screen shows, from its fragment manager: a recreated screen shows the pages it restored. */
	public static Fragment shownPage(FragmentActivity activity) {
		for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
			if (page != null && page.getView() != null && page.getUserVisibleHint()) {
				return page;
			}
		}
		return null;
	}

	/** A tab fragment in an activity of its own, as MainActivity hosts it. */
	public static FragmentActivity host(Fragment fragment) {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		return activity;
	}

	/** The text of the TextView with this id under root. */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The text of the screen's TextView with this id. */
	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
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

	/** Clicks the button with this text in the dialog shown last (the buttons CustomDialog adds have no id). */
	public static void clickDialogButton(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View button = withText(dialog.getWindow().getDecorView(), text);
		assertNotNull(text, button);
		button.performClick();
	}

	/** The pop-up window shown last. */
	public static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The data rows of a list (pull lists add a header and a footer). */
	public static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The view of data row i, made by the list's adapter. */
	public static View row(ListView list, int i) {
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	/** Clicks data row i the way a tap does: the row view the adapter makes, its position and id. */
	public static void clickRow(ListView list, int i) {
		int position = i + list.getHeaderViewsCount();
		list.performItemClick(row(list, i), position, list.getAdapter().getItemId(position));
	}

	/** Taps the index-th item of a two-column waterfall list, as a finger on its cell does. */
	public static void tapItem(ListView list, int index) {
		ViewGroup row = (ViewGroup) list.getAdapter().getView(list.getHeaderViewsCount() + index / 2, null, list);
		row.getChildAt(index % 2).performClick();
	}
}
