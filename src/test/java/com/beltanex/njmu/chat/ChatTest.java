/*
 * Robolectric tests of the app's chat: ChatActivity, ChatService and the message, recent and group
 * DAOs, run against the test IM servers. Peer plays another user's socket.io client, which binds
 * as that user, sends the way the app does and collects the msg and group_msg events it receives.
 * Each test logs in through TestSupport, opens a screen, binds the app's user with bind, and then
 * waits with await. await is the pump that hands ChatService the intents the app starts it with
 * and idles the service's own looper, so conditions that depend on the service only become true
 * through it. tearDown closes the screens, the peer sockets, ChatService's static client, the
 * static receive listener and the user, so each test starts unbound.
 */
package com.beltanex.njmu.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.android.framework.util.JsonUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.TestSupport;
import com.beltanex.njmu.activity.AlbumActivity;
import com.beltanex.njmu.activity.SchoolFriendActivity;
import com.beltanex.njmu.activity.SchoolFriendClassDetailActivity;
import com.beltanex.njmu.application.DataApplication;
import com.beltanex.njmu.db.GroupDao;
import com.beltanex.njmu.db.GroupMsgDao;
import com.beltanex.njmu.db.MsgDao;
import com.beltanex.njmu.db.RecentDao;
import com.beltanex.njmu.domain.MsgRemind;
import com.beltanex.njmu.model.AppModel;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.socketio.SocketIOClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Chat between the app's user and other users' clients, through the replacement IM servers. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/** Another user's client: AndroidAsync's socket.io client bound as that user, keeping what it receives. */
	static class Peer {
		final String userId;
		final SocketIOClient client;
		/**
		 * Socket callbacks add to these lists on the client's thread while the test thread reads
		 * their sizes, so copy-on-write lists are used.
		 */
		final List<JSONObject> msgs = new CopyOnWriteArrayList<JSONObject>();
		final List<JSONObject> groupMsgs = new CopyOnWriteArrayList<JSONObject>();
		/**
		 * Both flags are written by socket callbacks and polled from the test thread, hence
		 * volatile.
		 */
		volatile boolean bound;
		volatile boolean forcedOff;

		Peer(String userId) throws Exception {
			this.userId = userId;
			// Blocks for up to 10 seconds for the socket.io connection; a timeout throws and fails
			// the test.
			client = SocketIOClient.connect(AsyncHttpClient.getDefaultInstance(), AppEnvironmentConfig.IM_SERVER_URL, null)
					.get(10, TimeUnit.SECONDS);
			client.on("msg", (args, ack) -> keep(msgs, args));
			client.on("group_msg", (args, ack) -> keep(groupMsgs, args));
			client.on("force_off_line", (args, ack) -> forcedOff = true);
			// The constructor returns only after the server acknowledges the bind, so the peer is
			// already registered when the test uses it.
			client.emit("bind", args("user_id", userId, "name", "用户" + userId, "head", "", "device", "2", "token", ""), a -> bound = true);
			TestSupport.waitFor(() -> bound);
		}

		private static void keep(List<JSONObject> into, JSONArray args) {
			try {
				// The first argument of each event is an array of message objects, and every
				// element is kept, so one event can add several entries; a malformed payload fails
				// the test.
				JSONArray items = args.getJSONArray(0);
				for (int i = 0; i < items.length(); i++) {
					into.add(items.getJSONObject(i));
				}
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}

		/** Sends as the app does: the body is a ChatMsgBody in JSON. */
		void say(String event, String toKey, String to, String bodyType, String text) throws Exception {
			ChatMsgBody body = new ChatMsgBody();
			body.setMi(text);
			body.setMt(bodyType);
			// rt is "1" for a one-to-one "say" and "2" for any other event, such as say_in_group.
			body.setRt("say".equals(event) ? "1" : "2");
			body.setDu("");
			final boolean[] acked = new boolean[1];
			// toKey names the recipient field, to_user_id or to_group_id, and to gives its value.
			client.emit(event, args("from_user_id", userId, "fun", "用户" + userId, "msg", JsonUtil.toJSONString(body), toKey, to), a -> acked[0] = true);
			TestSupport.waitFor(() -> acked[0]);
		}

		static String text(JSONObject item) throws Exception {
			// The item's msg field is itself ChatMsgBody JSON, and its mi holds the text or the
			// picture path.
			return JsonUtil.parseObject(item.getString("msg"), ChatMsgBody.class).getMi();
		}
	}

	/**
	 * Alternating keys and values make one object wrapped in an array, e.g. ("a","1","b","2")
	 * gives [{"a":"1","b":"2"}]; an odd count fails the test.
	 */
	private static JSONArray args(String... kv) {
		try {
			JSONObject o = new JSONObject();
			for (int i = 0; i < kv.length; i += 2) {
				o.put(kv[i], kv[i + 1]);
			}
			return new JSONArray().put(o);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private final List<Peer> peers = new ArrayList<Peer>();
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
	/**
	 * Created by await from the first ChatService intent, then reused for every later intent.
	 */
	private ServiceController<ChatService> service;
	/**
	 * Incremented for each onStartCommand, like the start ids the system hands out.
	 */
	private int startId;
	/** How many notification requests (205) the app handed ChatService. */
	private int notifyRequests;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServers();
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : screens) {
			// Every screen the test opened is taken through pause, stop and destroy.
			c.pause().stop().destroy();
		}
		for (Peer p : peers) {
			p.client.disconnect();
		}
		// ChatService keeps its client statically, so it is disconnected and cleared, otherwise
		// the next test would find this connection.
		if (ChatService.getClient() != null) {
			ChatService.getClient().disconnect();
			ChatService.setClient(null);
		}
		if (service != null) {
			service.destroy();
		}
		ClientConnectCallback.setReceiveListener(null);
		AppModel.setUserDto(null);
	}

	private Peer peer(String userId) throws Exception {
		Peer p = new Peer(userId);
		peers.add(p);
		return p;
	}

	/** Binds the logged-in user to the IM server as LoginActivity does after the login, and waits for the bind's answer. */
	private void bind() {
		ClientEmit.bind(AppModel.getSelfAcc(), AppModel.getCurrUserName());
		// Waits until the service's client is connected and the test IM server has recorded the
		// bind for this account.
		await(() -> ChatService.getClient() != null && ChatService.getClient().isConnected()
				&& TestSupport.im.bound.containsKey(AppModel.getSelfAcc()));
	}

	/** Runs the main looper until the condition holds, handing ChatService the intents the app starts it with. */
	private void await(BooleanSupplier condition) {
		TestSupport.waitFor(() -> {
			Intent i;
			// Every started service intent is drained, not just the first, because one step can
			// start the service several times.
			while ((i = shadowOf(DataApplication.application).getNextStartedService()) != null) {
				if (ChatService.class.getName().equals(i.getComponent().getClassName())) {
					if (service == null) {
						// The service is created only once; later intents go to the same instance.
						service = Robolectric.buildService(ChatService.class, i).create();
					}
					// 205 requests are counted separately so a test can tell that the app asked
					// for a notification even when none appears.
					if (i.getIntExtra("key_chat_send_what", 0) == 205) {
						notifyRequests++;
					}
					// The intent is handed to the service as the system would start it, each time
					// with a new start id.
					service.get().onStartCommand(i, 0, ++startId);
				}
			}
			if (service != null) {
				// Work that ChatService posts to its own looper runs only when that looper, read
				// through the field mServiceLooper, is idled here.
				shadowOf((Looper) ReflectionHelpers.getField(service.get(), "mServiceLooper")).idle();
			}
			// The condition is checked after each pump, so it sees what the service just did.
			return condition.getAsBoolean();
		});
	}

	/** The chat screen as ContactsFragment opens it for a friend or a group. */
	private ChatActivity openChat(String target, String targetName, String msgType) {
		ChatMsg chat = new ChatMsg();
		chat.setTarget(target);
		chat.setTargetName(targetName);
		chat.setMsgType(msgType);
		Intent intent = new Intent(DataApplication.application, ChatActivity.class);
		// The ChatMsg extra carries the chat's target, name and type; these tests use "1" for a
		// friend and "2" for a group.
		intent.putExtra("key_chat_msg_obj", chat);
		ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		screens.add(c);
		return c.get();
	}

	private static ChatAdapter adapter(ChatActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		// The list has a header view, so its adapter wraps the ChatAdapter and must be unwrapped.
		return (ChatAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The chat screen's row of the message (sent by me or not), or -1. */
	private static int rowOf(ChatActivity chat, String msg, boolean me) {
		ChatAdapter adapter = adapter(chat);
		for (int i = 0; i < adapter.getCount(); i++) {
			// Both the text and the side must match, so the same picture path sent and received
			// counts as two different rows.
			if (msg.equals(adapter.getItem(i).getMsg()) && adapter.getItem(i).isMe() == me) {
				return i;
			}
		}
		return -1;
	}

	private static boolean shows(ChatActivity chat, String msg) {
		return rowOf(chat, msg, false) >= 0 || rowOf(chat, msg, true) >= 0;
	}

	private static View row(ChatActivity chat, String msg, boolean me) {
		int i = rowOf(chat, msg, me);
		assertTrue("no row " + msg, i >= 0);
		// A row view built fresh from the adapter is enough to check which parts of the row are
		// visible.
		return adapter(chat).getView(i, null, (ListView) chat.findViewById(R.id.chat_list));
	}

	private static ChatMsg recentWith(String target) {
		// Recent chats of self account "1", the account these tests log in as.
		for (ChatMsg recent : RecentDao.getInstance(DataApplication.application).selectRecent("1")) {
			if (target.equals(recent.getTarget())) {
				return recent;
			}
		}
		return null;
	}

	private static List<String> history(String target) {
		List<String> texts = new ArrayList<String>();
		// The first page of up to ten messages for self "1", this target and type "1"; as
		// MsgDaoTest shows, the newest comes first.
		for (ChatMsg m : MsgDao.getInstance(DataApplication.application).selectMessage("1", target, "1", 10, 0)) {
			texts.add(m.getMsg());
		}
		return texts;
	}

	private static void type(Activity screen, String text) {
		((EditText) screen.findViewById(R.id.chat_input)).setText(text);
		// Sends whatever was just set in the input field.
		screen.findViewById(R.id.chat_send).performClick();
	}

	@Test
	public void twoUsersChatAndTheReceiverStoresAndShowsTheMessage() throws Exception {
		TestSupport.login("teacher");
		ChatActivity chat = openChat("2", "李同学", "1");
		bind();
		Peer student = peer("2");

		student.say("say", "to_user_id", "1", "1", "王老师好<img src='003'>");
		// The message keeps its <img> markup, and the row still shows it in the text view.
		await(() -> shows(chat, "王老师好<img src='003'>"));
		TextView text = (TextView) row(chat, "王老师好<img src='003'>", false).findViewById(R.id.chat_other_msg_text);
		assertEquals(View.VISIBLE, text.getVisibility());
		ChatMsg stored = MsgDao.getInstance(chat).selectMessage("1", "2", "1", 10, 0).get(0);
		assertEquals("王老师好<img src='003'>", stored.getMsg());
		// The sender's name is taken from the bind name "用户2", not from the chat's target name
		// "李同学".
		assertEquals("用户2", stored.getTargetName());
		assertFalse(stored.isMe());

		type(chat, "你好");
		// The reply reaches the peer as a msg event with the teacher's id "1" as sender.
		await(() -> student.msgs.size() == 1);
		assertEquals("1", student.msgs.get(0).getString("from_user_id"));
		assertEquals("你好", Peer.text(student.msgs.get(0)));
		assertTrue(shows(chat, "你好"));
		assertEquals("你好", recentWith("2").getMsg());
	}

	@Test
	public void aMessageToAnOfflineUserArrivesAtItsNextBind() throws Exception {
		Peer student = peer("2");
		// Both messages are sent while the teacher is not bound, so they can only arrive at the
		// later bind.
		student.say("say", "to_user_id", "1", "1", "在吗");
		student.say("say", "to_user_id", "1", "1", "明天开会");

		TestSupport.login("teacher");
		// The open chat is with "3", so the messages from "2" can arrive without being shown in
		// it.
		openChat("3", "张校友", "1");
		bind();
		// each message is stored, then shown, then kept as the recent one
		await(() -> history("2").containsAll(java.util.Arrays.asList("在吗", "明天开会")) && recentWith("2") != null
				&& "明天开会".equals(recentWith("2").getMsg()));
	}

	@Test
	public void aMessageForAChatThatIsNotOpenRaisesANotificationUnlessTheUserTurnedThemOff() throws Exception {
		TestSupport.login("teacher");
		ChatActivity other = openChat("3", "张校友", "1");
		bind();
		Peer student = peer("2");
		NotificationManager nm = (NotificationManager) DataApplication.application.getSystemService(Context.NOTIFICATION_SERVICE);

		student.say("say", "to_user_id", "1", "1", "下午好");
		// Notifications for chats use id 1000 here; the open chat is with "3", so a message from
		// "2" raises one.
		await(() -> shadowOf(nm).getNotification(1000) != null);
		Notification n = shadowOf(nm).getNotification(1000);
		assertEquals("用户2发来的消息", shadowOf(n).getContentTitle().toString());
		assertEquals("下午好", shadowOf(n).getContentText().toString());
		assertFalse(shows(other, "下午好"));

		nm.cancel(1000);
		MsgRemind remind = new MsgRemind();
		// A reminder setting of "0", saved per user id, turns notifications off.
		remind.setNotification("0");
		AppModel.setPrefString("key_remind_set_obj" + AppModel.getUserId(), JsonUtil.toJSONString(remind));
		student.say("say", "to_user_id", "1", "1", "收到请回复");
		// Waiting for the second 205 request ensures the app has handled the message before
		// checking that no notification appeared.
		await(() -> notifyRequests == 2);
		assertNull(shadowOf(nm).getNotification(1000));
	}

	@Test
	public void aGroupMessageReachesTheOtherMembersAndNotTheSender() throws Exception {
		TestSupport.login("teacher");
		ChatActivity chat = openChat("2#1", "临床医学2010级1班", "2");
		bind();
		Peer student = peer("2");
		Peer alumnus = peer("3");
		Peer volunteer = peer("4");

		type(chat, "班会改到周五");
		// The group send reaches both member peers; the teacher, the sender, is not one of them.
		await(() -> student.groupMsgs.size() == 1 && alumnus.groupMsgs.size() == 1);
		assertEquals("2#1", student.groupMsgs.get(0).getString("to_group_id"));
		assertEquals("班会改到周五", Peer.text(alumnus.groupMsgs.get(0)));

		student.say("say_in_group", "to_group_id", "2#1", "1", "收到");
		await(() -> shows(chat, "收到"));
		List<ChatMsg> history = GroupMsgDao.getInstance(chat).selectMessage("1", "2#1", "2", 10, 0);
		assertEquals(2, history.size());
		// Newest first: the student's reply comes before the teacher's own message.
		assertEquals("2", history.get(0).getFrom());
		assertTrue(history.get(1).isMe());
		// The alumnus also receives the student's message, while the student, its sender, still
		// has only one.
		await(() -> alumnus.groupMsgs.size() == 2);
		// Peer "4" is not a member of group 2#1, so it receives nothing.
		assertTrue(volunteer.groupMsgs.isEmpty());
		assertEquals(1, student.groupMsgs.size());
	}

	@Test
	public void aPictureIsUploadedAndSentAsItsPathWhichTheRowsShow() throws Exception {
		TestSupport.login("teacher");
		ChatActivity chat = openChat("2", "李同学", "1");
		bind();
		Peer student = peer("2");
		// External storage is marked as mounted before a picture is picked.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File picked = new File(chat.getFilesDir(), "album.jpg");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			// A real 40x30 JPEG is written so the upload has actual image bytes.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		chat.findViewById(R.id.chat_add).performClick();
		((GridView) chat.findViewById(R.id.chat_choise)).performItemClick(null, 0, 0);
		Intent toAlbum = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(AlbumActivity.class.getName(), toAlbum.getComponent().getClassName());
		Intent album = new Intent();
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(picked.getAbsolutePath());
		album.putStringArrayListExtra("dataList", paths);
		// The album's answer is returned as AlbumActivity would, with dataList holding the chosen
		// path.
		shadowOf(chat).receiveResult(toAlbum, Activity.RESULT_OK, album);

		await(() -> student.msgs.size() == 1);
		JSONObject item = student.msgs.get(0);
		String path = Peer.text(item);
		// mt "2" marks a picture body, and mi carries the uploaded path instead of text.
		assertEquals("2", JsonUtil.parseObject(item.getString("msg"), ChatMsgBody.class).getMt());
		assertTrue(path, path.startsWith("picture/") && path.endsWith(".jpg"));
		// Reading the path from the static server proves that the upload stored the file.
		try (InputStream in = new URL(AppEnvironmentConfig.IM_STATIC_RESOUCE_URL + path).openStream()) {
			assertTrue(in.read() >= 0);
		}
		assertEquals(View.VISIBLE, row(chat, path, true).findViewById(R.id.chat_self_msg_img).getVisibility());

		// Sending the same path back with body type "2" checks the other side's row: image shown,
		// text hidden.
		student.say("say", "to_user_id", "1", "2", path);
		await(() -> rowOf(chat, path, false) >= 0);
		View other = row(chat, path, false);
		assertEquals(View.VISIBLE, other.findViewById(R.id.chat_other_msg_img).getVisibility());
		assertEquals(View.GONE, other.findViewById(R.id.chat_other_msg_text).getVisibility());
	}

	private static boolean saved(String groupId) {
		// True if any group saved for this user has this id.
		for (ChatGroup g : GroupDao.getInstance(DataApplication.application).selectGroups(AppModel.getSelfAcc(), "")) {
			if (groupId.equals(g.getGroupId())) {
				return true;
			}
		}
		return false;
	}

	/** The class details as the contacts open them. */
	private SchoolFriendClassDetailActivity classDetails(int classId) {
		Intent intent = new Intent(DataApplication.application, SchoolFriendClassDetailActivity.class).putExtra("key_class_id", classId);
		ActivityController<SchoolFriendClassDetailActivity> c = Robolectric.buildActivity(SchoolFriendClassDetailActivity.class, intent).setup();
		screens.add(c);
		// The admin name "张校友" appears only once the class details have loaded.
		await(() -> "张校友".equals(TestSupport.text(c.get(), R.id.class_detail_admin_text)));
		return c.get();
	}

	@Test
	public void aClassLeftFromItsDetailsIsSyncedOutOfTheAppsGroups() throws Exception {
		// A freshly registered user, so no groups are stored for it yet.
		TestSupport.registerAndLogin();
		// a member, not the admin, of 临床医学2010级2班
		TestSupport.school.groupMembers.get("2#2").add(AppModel.getUserId());
		ActivityController<SchoolFriendActivity> home = Robolectric.buildActivity(SchoolFriendActivity.class,
				new Intent(DataApplication.application, SchoolFriendActivity.class)).setup();
		screens.add(home);
		bind();
		// group_ship brings the group with its members
		await(() -> saved("2#2") && GroupDao.getInstance(DataApplication.application).selectGroupMemebers(AppModel.getSelfAcc(), "2#2").size() >= 2);
		// back on the alumni home, its contacts mark the group as joined
		home.pause().resume();
		// Status "1" marks the group as joined.
		await(() -> DataApplication.getGroup("2#2") != null && "1".equals(DataApplication.getGroup("2#2").getGroupStatus()));

		View leave = classDetails(2).findViewById(R.id.class_detail_leave_class);
		// The leave button becomes visible only after the details show the user as a member.
		await(() -> leave.getVisibility() == View.VISIBLE);
		leave.performClick();
		TestSupport.waitForToast("退出班级成功");
		// Leaving removes the group both from the in-memory cache and from the database.
		await(() -> DataApplication.getGroup("2#2") == null && !saved("2#2"));
		assertEquals(View.GONE, classDetails(2).findViewById(R.id.class_detail_leave_class).getVisibility());
	}

	@Test
	public void aSecondLoginOfTheSameUserElsewhereForcesTheFirstOff() throws Exception {
		TestSupport.login("teacher");
		ChatActivity chat = openChat("2", "李同学", "1");
		bind();
		// The minute's re-bind over the same connection keeps the user on.
		DataApplication.application.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		// A message that still arrives after the tick shows that the connection remained bound.
		Peer student = peer("2");
		student.say("say", "to_user_id", "1", "1", "还在线吗");
		await(() -> shows(chat, "还在线吗"));
		assertNotNull(AppModel.getUserDto());

		// A second client binding as "1" takes over: the app clears its user, shows the dialog and
		// loses its connection.
		Peer elsewhere = peer("1");
		await(() -> AppModel.getUserDto() == null && ShadowDialog.getLatestDialog() != null && !ChatService.getClient().isConnected());
		assertEquals("您的账号已在别处登录", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
		// The newer login is the one that stays; it is not forced off.
		assertFalse(elsewhere.forcedOff);
		student.say("say", "to_user_id", "1", "1", "现在呢");
		// Messages for "1" now go to the newer client.
		await(() -> elsewhere.msgs.size() == 1);
		assertEquals("现在呢", Peer.text(elsewhere.msgs.get(0)));
	}
}
