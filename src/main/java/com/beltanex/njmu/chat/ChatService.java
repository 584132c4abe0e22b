/*
 * Background service that holds the socket.io chat connection and posts chat notifications.
 * onCreate registers a connectivity receiver, starts a worker HandlerThread, takes a partial wake
 * lock and enters the foreground; onDestroy undoes each of these. Every start request is queued to
 * that thread, where onHandleIntent reads the int extra "key_chat_send_what" and then disconnects,
 * connects or rebinds, shows a message notification or cancels it. The socket client and its
 * connect callback are static, so other classes such as ChatTimeTickReceiver reach the same
 * connection through getClient and getCallBack.
 */
package com.beltanex.njmu.chat;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.socketio.SocketIOClient;
import com.beltanex.android.framework.activity.AppFragmentActivity;
import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.android.framework.log.MyLog;
import com.beltanex.android.framework.util.JsonUtil;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.application.DataApplication;
import com.beltanex.njmu.domain.MsgRemind;
import com.beltanex.njmu.model.AppModel;

import java.lang.reflect.Method;

@SuppressLint({ "Wakelock", "NewApi" })
public class ChatService extends Service {

	private static final String TAG = ChatService.class.getSimpleName();
	// Static so other classes share one connection; within this class it is assigned only by
	// setClient.
	private static SocketIOClient client;
	private NotificationManager nm;
	private ServiceHandler mServiceHandler;
	private Looper mServiceLooper;
	// Replaced with a new instance on every fresh connect attempt; getCallBack returns the latest
	// one.
	private static ClientConnectCallback callback;
	private ConnectionChangeReceiver ccr;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private PowerManager.WakeLock wakeLock;

	@Override
	public void onCreate() {
		super.onCreate();
		ccr = new ConnectionChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(ccr, filter);
		HandlerThread thread = new HandlerThread("ChatServiceHandlerThread");
		thread.start();
		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
		PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running with the screen off; it is held from onCreate
		// until onDestroy releases it.
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NetSerivce");
		wakeLock.acquire();
		// Must run before stopForegroundCompat, which relies on mNM and the reflected methods set
		// here.
		startForegroundCompat(1);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Hands the intent to the worker thread so the blocking connect in connection() never runs
		// on the main thread.
		Message msg = mServiceHandler.obtainMessage();
		msg.arg1 = startId;
		msg.obj = intent;
		mServiceHandler.sendMessage(msg);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		onStart(intent, startId);
		// START_NOT_STICKY: if the system kills the service, it is not recreated until something
		// starts it again.
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		MyLog.log("============================================chatService已销毁");
		unregisterReceiver(ccr);
		stopForegroundCompat(1);
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
		// Quitting the looper ends the worker thread; intents still queued are dropped.
		mServiceLooper.quit();
	}

	private void onHandleIntent(Intent intent) {
		// An intent without the extra yields 0, which matches no case and is ignored.
		int what = intent.getIntExtra("key_chat_send_what", 0);
		switch (what) {
		case ChatWhat.DISCONNECTION_SOCKET_IO:
			if (client != null) {
				client.disconnect();
				// Removes the foreground state and its notification; the service itself keeps
				// running.
				stopForeground(true);
			} else {
				MyLog.e(TAG, "SocketIO连接对象为null");
			}
			break;
		case ChatWhat.BIND_CONNECTED: {
			bind(intent);
			break;
		}
		case ChatWhat.SHOW_NOTIFICATION_MSG: {
			showMsgNotification(intent);
			break;
		}
		case ChatWhat.CANCEL_NOTIFICATION_MSG: {
			if (nm == null) {
				nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			}
			// Uses the same fixed id as showMsgNotification, so it removes the latest message
			// notification.
			nm.cancel(SHOW_NOTIFICATION_ID);
			break;
		}
		}
	}

	public static SocketIOClient getClient() {
		return client;
	}

	public static void setClient(SocketIOClient cocketIOClient) {
		ChatService.client = cocketIOClient;
	}

	private boolean connection() {
		boolean result = false;
		try {
			// An already connected client only re-sends the user binding; otherwise a new
			// connection is opened.
			if (client != null && client.isConnected()) {
				ClientEmit.bindUser2IMServer(AppModel.getSelfAcc(), AppModel.getCurrUserName());
				result = true;
			} else {
				callback = new ClientConnectCallback();
				// get() blocks the worker thread until the connect future completes and rethrows
				// its failure, which the catch turns into a false result.
				SocketIOClient.connect(AsyncHttpClient.getDefaultInstance(), AppEnvironmentConfig.IM_SERVER_URL, callback).get();
				result = true;
			}
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e.getCause());
		}
		return result;
	}

	private void bind(Intent intent) {
		try {
			// A false result and an exception both report BIND_CONNECTED_FAILED to the most recent
			// activity, cast to AppFragmentActivity.
			if (!connection()) {
				((AppFragmentActivity) (DataApplication.getLastActivity())).sendEmptyMessages(ChatWhat.BIND_CONNECTED_FAILED);
			}
		} catch (Exception e) {
			((AppFragmentActivity) (DataApplication.getLastActivity())).sendEmptyMessages(ChatWhat.BIND_CONNECTED_FAILED);
			MyLog.e(TAG, e.getMessage(), e.getCause());
		}
	}

	// One fixed id for all message notifications, so each new message replaces the previous one
	// instead of adding another.
	private static Integer SHOW_NOTIFICATION_ID = 1000;

	private void showMsgNotification(Intent intent) {
		try {
			ChatMsg msg = (ChatMsg) intent.getSerializableExtra("key_chat_notification_msg");
			if (msg != null) {
				String title = "";
				String content = "";
				// Title by message type: "1" uses the sender name, "2" wraps the name in brackets
				// (target "A" gives "[A]发来的消息"), "3" is a system message, a missing name falls
				// back to a generic label, and any other type leaves the title empty.
				if ("1".equals(msg.getMsgType())) {
					if (StringUtil.notEmpty(msg.getTargetName())) {
						title = msg.getTargetName() + "发来的消息";
					} else {
						title = "好友发来的消息";
					}
				} else if ("2".equals(msg.getMsgType())) {
					if (StringUtil.notEmpty(msg.getTargetName())) {
						title = "[" + msg.getTargetName() + "]发来的消息";
					} else {
						title = "讨论组发来的消息";
					}
				} else if ("3".equals(msg.getMsgType())) {
					title = "系统消息";
				}
				if ("1".equals(msg.getBodyType())) {// 文本
					content = msg.getMsg();
					if (StringUtil.notEmpty(content)) {
						// Text containing an image tag is shown as the placeholder "[表情]" instead
						// of the raw tag markup.
						if (content.contains("<img src=")) {
							content = "[表情]";
						}
					}
				} else if ("2".equals(msg.getBodyType())) {
					// Image ("2") and voice ("3") bodies get fixed placeholders; unknown body
					// types show the raw text.
					content = "[图片]";
				} else if ("3".equals(msg.getBodyType())) {
					content = "[语音]";
				} else {
					content = msg.getMsg();
				}
				showMsgNotification(title, content, msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Notification getForegroundNotification() {
		CharSequence tickerText = getText(R.string.app_name);
		long when = System.currentTimeMillis();
		Notification notification = new Notification();
		notification.flags |= Notification.FLAG_ONGOING_EVENT;// 通知栏消息不能被清空
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;

		Intent notificationIntent = null;
		try {
			notificationIntent = new Intent(this, Class.forName("com.beltanex.njmu.activity.MainActivity"));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// MAIN plus LAUNCHER matches the intent the home screen uses, so a tap acts like opening
		// the app from its icon.
		notificationIntent.setAction(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(this, getText(R.string.app_name), getText(R.string.app_name), contentIntent);
		return notification;
	}

	private void showMsgNotification(String title, String content, ChatMsg chatMsg) {
		if (nm == null) {
			nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}
		Notification n = new Notification(R.drawable.ic_launcher, title, System.currentTimeMillis());
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.defaults |= Notification.DEFAULT_LIGHTS;
		// Reminder settings are stored per user as JSON under a key ending in the user id; if none
		// are stored, only the default lights apply and the notification is shown.
		String items = AppModel.getPrefString("key_remind_set_obj" + AppModel.getUserId(), "");
		if (StringUtil.notEmpty(items)) {
			MsgRemind temp = JsonUtil.parseObject(items, MsgRemind.class);
			if (temp != null) {
				// Vibration and sound stay on unless the stored value is exactly "0", so a null
				// value counts as on.
				if (!"0".equals(temp.getVibration())) {
					n.defaults |= Notification.DEFAULT_VIBRATE;
				}
				if (!("0".equals(temp.getVoice()))) {
					Uri notificationSound = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.notice);
					n.sound = notificationSound;
				}
				// A notification value of "0" returns before anything is posted, so no
				// notification appears at all.
				if ("0".equals(temp.getNotification())) {
					return;
				}
			}
		}
		Intent chatIntent = new Intent(this, ChatActivity.class);
		chatIntent.putExtra("key_chat_msg_obj", chatMsg);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
		// extras, so a tap opens ChatActivity with the latest message.
		PendingIntent pt = PendingIntent.getActivity(this, 0, chatIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		n.setLatestEventInfo(this, title, content, pt);
		nm.notify(SHOW_NOTIFICATION_ID, n);
	}

	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages without an Intent, including a null start intent, are ignored.
			if ((msg.obj != null) && (msg.obj instanceof Intent)) {
				Intent msgIntent = (Intent) msg.obj;
				onHandleIntent(msgIntent);
			}
		}
	}

	// Parameter types of startForeground(int, Notification) and stopForeground(boolean), used for
	// the reflective lookups in the compat methods.
	private static final Class[] mStartForegroundSignature = new Class[] { int.class, Notification.class };
	private static final Class[] mStopForegroundSignature = new Class[] { boolean.class };

	private NotificationManager mNM;
	private Method mStartForeground;
	private Method mStopForeground;

	private void startForegroundCompat(int id) {
		mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = getForegroundNotification();
		try {
			// If either lookup fails, both methods stay null and the direct calls below are used.
			mStartForeground = ChatService.class.getMethod("startForeground", mStartForegroundSignature);
			mStopForeground = ChatService.class.getMethod("stopForeground", mStopForegroundSignature);
		} catch (NoSuchMethodException e) {
			// Running on an older platform.
			mStartForeground = mStopForeground = null;
		}
		if (mStartForeground != null) {
			Object[] mStartForegroundArgs = new Object[2];
			mStartForegroundArgs[0] = Integer.valueOf(id);
			mStartForegroundArgs[1] = n;
			try {
				// Reflection errors are only logged, and the service then stays out of the
				// foreground.
				mStartForeground.invoke(this, mStartForegroundArgs);
			} catch (Exception e) {
				MyLog.e(TAG, e.getMessage(), e.getCause());
			}
			return;
		}
		startForeground(id, n);
		mNM.notify(id, n);
	}

	private void stopForegroundCompat(int id) {
		if (mStopForeground != null) {
			Object[] mStopForegroundArgs = new Object[1];
			// TRUE removes the foreground notification together with the foreground state.
			mStopForegroundArgs[0] = Boolean.TRUE;
			try {
				mStopForeground.invoke(this, mStopForegroundArgs);
			} catch (Exception e) {
				MyLog.e(TAG, e.getMessage(), e.getCause());
			}
			return;
		}
		// Fallback path: cancels the notification posted by startForegroundCompat, then leaves the
		// foreground without asking to remove it again.
		mNM.cancel(id);
		stopForeground(false);
	}

	public static ClientConnectCallback getCallBack() {
		return callback;
	}

	/**
	 * 网络连接广播接收器
	 */
	private class ConnectionChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The network counts as available only when there is an active network and it reports
			// isAvailable; even then, a signed-in user produces only log lines and no rebinding.
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
			boolean netWorkStatus = false;
			if (networkInfo != null) {
				netWorkStatus = networkInfo.isAvailable();
			}
			if (netWorkStatus) {
				// TODO 网络状态改变时暂不进行绑定操作
				if (AppModel.getUserId() > 0) {
					MyLog.log("------------------------------------------------------接收到网络连接状态改变重新绑定IM");
					MyLog.log("------------------------------------------------------TODO 网络状态改变时暂不进行绑定操作，原因是该事件易触发");
				}
			}
		}
	}
}
