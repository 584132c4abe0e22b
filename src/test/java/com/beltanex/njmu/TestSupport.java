package com.beltanex.njmu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.beltanex.android.framework.controller.BaseController;

import stubs.ImServer;
import stubs.ImUploadServer;
import stubs.SchoolServer;
import stubs.Servers;

/** Starts the replacement servers once per JVM and waits for the app's background replies. */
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
	 * each test, it also forgets the requests still marked as on their way (see SentMarks).
	 */
	public static void startServers() throws Exception {
		SentMarks.clear();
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
}
