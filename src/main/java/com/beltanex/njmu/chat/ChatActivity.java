/*
 * Runs a one-to-one or group chat screen. It loads stored messages from MsgDao or GroupMsgDao ten
 * at a time, shows them through ChatAdapter, and sends text, voice clips and pictures over the
 * socket through ClientEmit. Incoming messages arrive through ClientConnectCallback, which holds
 * this activity as its receive listener only between onResume and onPause; receive forwards
 * matching messages through sendMessages to onSuccessMessage, which labels and appends them. Voice
 * and picture files are first uploaded by AsyncTasks as multipart posts, and only the file URL the
 * server returns is then emitted as the chat message. The conversation is the serialized ChatMsg
 * read into recent in onResume, so every send path depends on onResume having run.
 */
package com.beltanex.njmu.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.async.http.socketio.Acknowledge;
import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.android.framework.log.MyLog;
import com.beltanex.android.framework.media.Player;
import com.beltanex.android.framework.media.Recorder;
import com.beltanex.android.framework.util.CallSystemUtil;
import com.beltanex.android.framework.util.DateUtil;
import com.beltanex.android.framework.util.DownLoadUtil;
import com.beltanex.android.framework.util.FileUtils;
import com.beltanex.android.framework.util.HttpConnectionManager;
import com.beltanex.android.framework.util.ImageUtils;
import com.beltanex.android.framework.util.JsonUtil;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.activity.AlbumActivity;
import com.beltanex.njmu.activity.BaseActivity;
import com.beltanex.njmu.activity.GroupPictureViewActivity;
import com.beltanex.njmu.activity.SchoolFriendMemberActivity;
import com.beltanex.njmu.activity.SplashActivity;
import com.beltanex.njmu.application.DataApplication;
import com.beltanex.njmu.db.GroupMsgDao;
import com.beltanex.njmu.db.MsgDao;
import com.beltanex.njmu.domain.MsgRemind;
import com.beltanex.njmu.fragment.MessageFragment;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.PullToRefreshListView;
import com.beltanex.njmu.widget.TitleBar;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;

public class ChatActivity extends BaseActivity implements View.OnClickListener,
		OnChatMsgReceiveListener,PullToRefreshListView.PullToRefreshListViewListener {

	/**
	 * Tag used by the MyLog calls around uploads and acknowledgements.
	 */
	private static final String TAG = MessageFragment.class.getSimpleName();

	public static final int INPUT_MAX_LENGTH = 10;
	/**
	 * Quality and maximum width passed to ImageUtils.createImageThumbnail before every picture
	 * upload, for album picks and camera shots alike.
	 */
	public static final int PICTURE_QUALITY = 80;
	public static final int PICTURE_MAX_WIDTH = 800;
	/**
	 * Passed to AlbumActivity as key_leave_picture_count.
	 */
	private static final int MAX_PHOTO_COUNT = 4;
	public static final long TIMEOUT = 10 * 1000;

	/**
	 * Conversation this screen shows, taken from the intent in onResume; its target and targetName
	 * address every outgoing message, and its target filters incoming ones in receive.
	 */
	private ChatMsg recent;
	/**
	 * Set to true in onResume when recent's msgType is 2; selects GroupMsgDao and the ClientEmit
	 * group calls instead of their one-to-one counterparts.
	 */
	private boolean isGroup = false;

	/**
	 * Icons for the attach grid. Index 0 (picture) and index 1 (camera) must stay in the order
	 * that ChoiseItemClickListener switches on.
	 */
	public static ArrayList<Integer> menus = new ArrayList<Integer>();

	static {
		menus.add(Integer.valueOf(R.drawable.ic_chat_picture));
		menus.add(Integer.valueOf(R.drawable.ic_chat_camera));
	}
	
	private PullToRefreshListView chatList;
	private TextView footerHintText;
	
	private EditText input;
	private TextView send;
	private Button speak;
	private ImageView face;
	private ImageView add;
	private ImageView leftKeyboard;
	private ImageView rightKeyboard;
	private ImageView upAdd;
	private ImageView voice;
	private FrameLayout speaking;
	private FrameLayout choisePanel;
	private FrameLayout panelLayout;
	private GridView choise;
	private TitleBar titleBar;

	private Player player;
	private Recorder recorder;
	/**
	 * Holds the recording's start time in ms while the button is down, then the elapsed time once
	 * speakOff has run.
	 */
	private long duration;
	/**
	 * Path the camera writes its photo to; it is kept across recreation through
	 * onSaveInstanceState so that onActivityResult can still find it.
	 */
	private String cameraPictureName;
	private ChatAdapter adapter;
	
	private List<ChatMsg> chatMsgList = new ArrayList<ChatMsg>();
	/**
	 * Number of stored rows already loaded, used as the offset of the next pull-to-refresh page.
	 */
	private int maxOffset = 0;

	private MsgDao msgDao;
	private GroupMsgDao groupMsgDao;
	
	/**
	 * Holds only the most recently started picture upload, which onStop cancels.
	 */
	private UploadPictureTask prictureTask;
	/**
	 * Vibration and sound settings for incoming messages; this fresh MsgRemind stays in use until
	 * onResume finds saved settings.
	 */
	private MsgRemind msgRemind = new MsgRemind();
	/**
	 * Delayed refresh posted by onRefresh and removed from the handler by getRefreshChatMsg.
	 */
	private Runnable runnable;

	@Override
	protected int getLayoutId() {
		// Without a login, the splash screen is started from the application context, which
		// requires FLAG_ACTIVITY_NEW_TASK; the chat layout is still returned, so this activity
		// keeps building.
		if (!AppModel.isLogin()) {
			Intent intent = new Intent(DataApplication.application,
					SplashActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			DataApplication.application.startActivity(intent);
		}
		return R.layout.activity_chat;
	}

	@Override
	protected void initWidget() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setmActivity(this);
		
		chatList = (PullToRefreshListView) findViewById(R.id.chat_list);
		// The footer hint stays hidden; onLoadMore does nothing, so older history is paged only
		// through pull-to-refresh.
		footerHintText = (TextView) chatList.getmFooterView().findViewById(R.id.listview_footer_hint_textview);
		footerHintText.setVisibility(View.GONE);
		input = (EditText) findViewById(R.id.chat_input);
		send = (TextView) findViewById(R.id.chat_send);
		speak = (Button) findViewById(R.id.chat_speak);
		face = (ImageView) findViewById(R.id.chat_face);
		add = (ImageView) findViewById(R.id.chat_add);
		leftKeyboard = (ImageView) findViewById(R.id.chat_left_keyboard);
		rightKeyboard = (ImageView) findViewById(R.id.chat_right_keyboard);
		upAdd = (ImageView) findViewById(R.id.chat_up_add);
		voice = (ImageView) findViewById(R.id.chat_voice);
		speaking = (FrameLayout) findViewById(R.id.chat_speaking);
		choisePanel = (FrameLayout) findViewById(R.id.chat_choise_panel);
		panelLayout = (FrameLayout) findViewById(R.id.panelLayout);
		choise = (GridView) findViewById(R.id.chat_choise);
		
		// Taps on the bottom-bar icons all go through onClick. The speak button uses a touch
		// listener instead, so that press and release can start and stop recording.
		send.setOnClickListener(this);
		speak.setOnTouchListener(voiceListener);
		input.addTextChangedListener(new InputWatch());
		face.setOnClickListener(this);
		add.setOnClickListener(this);
		leftKeyboard.setOnClickListener(this);
		rightKeyboard.setOnClickListener(this);
		upAdd.setOnClickListener(this);
		voice.setOnClickListener(this);
		
	}

	@Override
	protected void initializedData() {
		
		// The DAOs must exist before ChatAdapter is built, because the adapter receives both,
		// along with onFrameClickListener, which handles picture and voice item clicks.
		msgDao = MsgDao.getInstance(this);
		groupMsgDao = GroupMsgDao.getInstance(this);
		adapter = new ChatAdapter(this, msgDao,groupMsgDao, onFrameClickListener);
		chatList.setAdapter(adapter);
		chatList.setPullToRefreshListViewListener(this);
		
		initChoise();
		initEmotion();
		
		// Sends code 220 to ChatService as an intent extra when the screen is first set up.
		sendCancelNotificatioinMsg();
		
	}

	@Override
	protected void onSuccessMessage(Message msg) {
		// Code 200 (single chat) and code 215 (group chat) are both posted by receive; they fire
		// alerts per msgRemind, then label and append the message. Code 206 labels and appends a
		// sent message without alerts, and 999 only scrolls. The adapter null checks skip the work
		// if initializedData has not built the adapter yet.
		switch (msg.what) {
		case 200:// 接收消息
			//接收消息时 提示
			if ("1".equals(msgRemind.getVibration())) {
				playVibrator();
			}

			// Each alert is on only when its setting is exactly "1"; any other value, including
			// null, leaves it off.
			if ("1".equals(msgRemind.getVoice())) {
				playSound();
			}
			if (adapter != null) {

				ChatMsg chatMsg = (ChatMsg) msg.obj;
				// Labelling must happen before addMessageItem, so the item is added with its time
				// text already set.
				receiveMessageTimeSort(chatMsg);
				adapter.addMessageItem(chatMsg);
				scrollBottom();
			}
			break;
		case 206:// 发送消息反馈
			ChatMsg chatMsg = (ChatMsg) msg.obj;
			if (adapter != null) {
				sendMessageTimeSort(chatMsg);
				adapter.addMessageItem(chatMsg);
				scrollBottom();
			}
			break;
		case 215:// 接收群聊消息
			//接收消息时 提示
			if ("1".equals(msgRemind.getVibration())) {
				playVibrator();
			}

			if ("1".equals(msgRemind.getVoice())) {
				playSound();
			}
			
			if (adapter != null) {

				ChatMsg groupChatMsg = (ChatMsg) msg.obj;
				receiveMessageTimeSort(groupChatMsg);
				adapter.addMessageItem(groupChatMsg);
				scrollBottom();
			}
			break;
		case 999:
			scrollBottom();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 发送时间排序
	 * @param chatMsg
	 */
	private void sendMessageTimeSort(ChatMsg chatMsg){
		try {
			// The label is blank when this message's time is less than 300000 ms (five minutes)
			// after AppModel.sendMessageTime, and hour:minute otherwise. Example: last at 10:00:00
			// and this at 10:04:59 gives 299000 ms, so no label; 10:05:00 gives exactly 300000, so
			// the label is shown. A time earlier than the stored one gives a negative difference
			// and also a blank label.
			Date messageTime = DateUtil.stringToDate(chatMsg.getInTime(), "yyyy-MM-dd HH:mm:ss");
			if(StringUtil.notEmpty(AppModel.sendMessageTime)){
				Date messageLastTime = DateUtil.stringToDate(AppModel.sendMessageTime, "yyyy-MM-dd HH:mm:ss");
				//在五分钟内
				if(messageTime.getTime() - messageLastTime.getTime() < 5*60*1000) {
					chatMsg.setMsgFriendTime("");
				} else {
					chatMsg.setMsgFriendTime(DateUtil.getHour(chatMsg.getInTime()) +":"+ DateUtil.getMinute(chatMsg.getInTime()));
				}
			} else {					
				chatMsg.setMsgFriendTime(DateUtil.getHour(chatMsg.getInTime()) +":"+ DateUtil.getMinute(chatMsg.getInTime()));
			}
			// The stored time lives in AppModel and receiveMessageTimeSort overwrites it too, so
			// incoming and outgoing messages are spaced against each other.
			AppModel.sendMessageTime = chatMsg.getInTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	 
	}
	
	/**
	 * 接收时间排序
	 * @param chatMsg
	 */
	private void receiveMessageTimeSort(ChatMsg chatMsg){
		// Same 5-minute rule as sendMessageTimeSort. An unparsable time lands in the catch and
		// leaves the label unchanged.
		try {
			Date messageTime = DateUtil.stringToDate(chatMsg.getInTime(), "yyyy-MM-dd HH:mm:ss");
			if(StringUtil.notEmpty(AppModel.sendMessageTime)){
				Date messageLastTime = DateUtil.stringToDate(AppModel.sendMessageTime, "yyyy-MM-dd HH:mm:ss");
				//在五分钟内
				if(messageTime.getTime() - messageLastTime.getTime() < 5*60*1000) {
					chatMsg.setMsgFriendTime("");
				} else {
					chatMsg.setMsgFriendTime(DateUtil.getHour(chatMsg.getInTime()) +":"+ DateUtil.getMinute(chatMsg.getInTime()));
				}
			} else {					
				chatMsg.setMsgFriendTime(DateUtil.getHour(chatMsg.getInTime()) +":"+ DateUtil.getMinute(chatMsg.getInTime()));
			}
			AppModel.sendMessageTime = chatMsg.getInTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	 
	}
	
	
	@Override
	protected void onErrorMessage(Message msg) {
		
	}

	@Override
	public void onClick(View v) {
		// Resets the bottom bar before any branch runs, so only the tapped control's state shows;
		// send becomes invisible here, and InputWatch shows it again once text is typed.
		initBottomMenu();

		if (v == send) {
			String chatMsg = input.getText().toString();
			// Needs recent from onResume. The input is cleared whether or not ClientEmit accepted
			// the message.
			sendMsg(recent.getTarget(),recent.getTargetName(), chatMsg);
			input.setText("");
		} else if (v == face) {
			face.setVisibility(View.INVISIBLE);
			leftKeyboard.setVisibility(View.VISIBLE);
			panelLayout.setVisibility(View.VISIBLE);
			// Hides the soft keyboard so it does not cover the emotion pager in panelLayout.
			CallSystemUtil.hideInputMethod(this);
		} else if (v == leftKeyboard) {
			face.setVisibility(View.VISIBLE);
			leftKeyboard.setVisibility(View.INVISIBLE);
		} else if (v == add) {
			add.setVisibility(View.INVISIBLE);
			upAdd.setVisibility(View.VISIBLE);
			choisePanel.setVisibility(View.VISIBLE);
		} else if (v == upAdd) {
			add.setVisibility(View.VISIBLE);
			upAdd.setVisibility(View.INVISIBLE);
			choisePanel.setVisibility(View.GONE);
		} else if (v == voice) {
			voice.setVisibility(View.INVISIBLE);
			rightKeyboard.setVisibility(View.VISIBLE);
			input.setVisibility(View.INVISIBLE);
			speak.setVisibility(View.VISIBLE);
		} else if (v == rightKeyboard) {
			voice.setVisibility(View.VISIBLE);
			rightKeyboard.setVisibility(View.INVISIBLE);
			input.setVisibility(View.VISIBLE);
			speak.setVisibility(View.INVISIBLE);
		} else if(v== titleBar.getBtnRight()){
			Intent intent = new Intent(this,SchoolFriendMemberActivity.class);
			String target = recent.getTarget();
			// Group targets have the form type#id. For example, 3#15 opens the member list with
			// key_id 15 and key_id_type 3. A target without '#' does nothing, and non-numeric
			// parts make parseInt throw.
			if(target.contains("#")){
				String[] targetArr = target.split("#");
				intent.putExtra("key_id", Integer.parseInt(targetArr[1]));
				intent.putExtra("key_id_type", Integer.parseInt(targetArr[0]));
				startActivity(intent);
			}
		}
	}

	@Override
	public boolean receive(ChatMsg chatMsg) {
		// Accepts only type "1" or "2" messages whose target equals the open conversation's
		// target, forwarding them through sendMessages as code 200 or 215; returns true only in
		// those two cases.
		boolean result = false;
		if ("1".equals(chatMsg.getMsgType())
				&& recent.getTarget().equals(chatMsg.getTarget())) {
			Message message = Message.obtain();
			message.what = 200;
			message.obj = chatMsg;
			sendMessages(message);
			result = true;
		} else if ("2".equals(chatMsg.getMsgType())
				&& recent.getTarget().equals(chatMsg.getTarget())) {
			Message message = Message.obtain();
			message.what = 215;
			message.obj = chatMsg;
			sendMessages(message);
			result = true;
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Registered here and cleared in onPause, so messages are delivered only while this screen
		// is in the foreground.
		ClientConnectCallback.setReceiveListener(this);
		
		// Everything below is skipped when the intent carries no key_chat_msg_obj.
		recent = (ChatMsg) getIntent().getSerializableExtra("key_chat_msg_obj");
		if (recent != null) {
			if ("2".equals(recent.getMsgType())) {
				isGroup = true;
				titleBar.showBtnRight(true);
				titleBar.getBtnRight().setBackgroundResource(R.drawable.bg_group_member);
				titleBar.getBtnRight().setOnClickListener(this);
			} else {
				titleBar.showBtnRight(false);
			}
			if(StringUtil.notEmpty(recent.getTargetName())){
				titleBar.setTitleName(recent.getTargetName());
			} else {
				titleBar.setTitleName(recent.getTarget());
			}
			// The adapter is cleared and the first page reloaded on every resume, so returning
			// from the album or the camera rebuilds the list from the database.
			adapter.clear();
			adapter.setGroup(isGroup);
			getChatMsg();
			
			//从设置中获得提醒的对象
			String items = AppModel.getPrefString("key_remind_set_obj" + AppModel.getUserId(), "");
			// Alert settings are stored per user as JSON under a key ending in the user id; an
			// empty string or a null parse result keeps the current msgRemind.
			if(StringUtil.notEmpty(items)){
				MsgRemind temp = JsonUtil.parseObject(items, MsgRemind.class);
				if(temp != null){
					msgRemind = temp;
				}
			}
		}
	}

	@Override
	protected void onPause() {
		// Unregisters before pausing so that incoming messages are not delivered to this hidden
		// screen.
		ClientConnectCallback.setReceiveListener(null);
		CallSystemUtil.hideInputMethod(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels only the last picture upload; a task that has already finished ignores the
		// cancel.
		ChatEmotion.FLAG = false;
		if(prictureTask != null){
			prictureTask.cancel(true);
		}
	}

	@Override
	public void finish() {

		// Releases the message DAO and stops any voice clip before the activity finishes.
		if (player != null) {
			player.stopPlaying();
		}
		msgDao.destroy();
		super.finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera app can cause this activity to be recreated, and without this the photo path
		// would be lost before onActivityResult runs.
		outState.putString("key_camera_picture_name", cameraPictureName);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		cameraPictureName = savedInstanceState.getString("key_camera_picture_name");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 0 is the album and 1 is the camera, matching ChoiseItemClickListener.
		// resultCode is only checked for the camera.
		switch (requestCode) {

		//返回图片
		case 0: 
			if (data != null) {
				
				// Each picked picture is scaled into a new file under the picture directory and
				// uploaded on its own; a failure on one picture shows a toast and moves on to the
				// next.
				ArrayList<String> pictureList = data.getStringArrayListExtra("dataList");
				if(pictureList != null){
					
					for(String pictureName : pictureList){
						try {
							String thumbName = createPictureName();
							ImageUtils.createImageThumbnail(mContext, pictureName, thumbName, PICTURE_MAX_WIDTH, PICTURE_QUALITY);
							uploadPicture(thumbName);
						} catch (IOException e) {
							e.printStackTrace();
							showToast("图片发送失败");
						}
					}
				}
			}
			break;
			
		//返回相机
		case 1:
			// A cancelled capture leaves the target file unwritten, so nothing is uploaded.
			if (resultCode != RESULT_OK) {
				break;
			}
			
			try {
				// Source and destination are the same path, so the thumbnail overwrites the
				// camera's own file.
				ImageUtils.createImageThumbnail(mContext, cameraPictureName, cameraPictureName, PICTURE_MAX_WIDTH, PICTURE_QUALITY);
				uploadPicture(cameraPictureName);
			} catch (IOException e) {
				e.printStackTrace();
				showToast("图片发送失败");
			}
			break;

		default:
			break;
		}

	}

	// 初始化底部菜单
	private void initBottomMenu() {
		// Default state: text input with the face, add and voice icons; the keyboard toggles,
		// send, speak and both panels are hidden.
		face.setVisibility(View.VISIBLE);
		add.setVisibility(View.VISIBLE);
		input.setVisibility(View.VISIBLE);
		voice.setVisibility(View.VISIBLE);
		send.setVisibility(View.INVISIBLE);
		speak.setVisibility(View.INVISIBLE);
		leftKeyboard.setVisibility(View.INVISIBLE);
		rightKeyboard.setVisibility(View.INVISIBLE);
		upAdd.setVisibility(View.INVISIBLE);
		choisePanel.setVisibility(View.GONE);
		panelLayout.setVisibility(View.GONE);
	}
	
	/**
	 * 获得聊天记录
	 */
	private void getChatMsg(){
		
		// Loads one page of at most ten rows (limit 10, offset 0) for this target and type, from
		// the group or the single-chat table.
		if(isGroup){
			chatMsgList = groupMsgDao.selectMessage(AppModel.getSelfAcc(), recent.getTarget(),recent.getMsgType(),10,0);
		} else {
			chatMsgList = msgDao.selectMessage(AppModel.getSelfAcc(), recent.getTarget(),recent.getMsgType(),10,0);
		}
		
		if(chatMsgList != null && chatMsgList.size()>0){
		  
		  // Rows are appended from the last index down to 0, so the row at index 0 ends up at the
		  // bottom of the list; each row gets its label from messageTimeSort before it is added.
		  for (int i = chatMsgList.size() - 1; i >= 0; i--) {
		   ChatMsg chatMsg = chatMsgList.get(i);
		   messageTimeSort(chatMsg, chatMsgList, i);
		   adapter.addMessageItem(chatMsg);
		  }
		  scrollBottom();
		 }
		
		// maxOffset becomes the number of rows loaded, so 7 rows give 7 and the next refresh
		// starts after them; an empty result leaves it unchanged.
		if(chatMsgList.size() != 0){
			maxOffset = chatMsgList.size();
		}
	}
	
	/**
	 * 刷新获得聊天记录
	 */
	private void getRefreshChatMsg(int offset){
		// Reads the page at offset, labels it, and reverses it into chatRefreshSortList so its
		// order matches what getChatMsg appended. The whole page is then inserted at adapter
		// position 0, above the rows already shown.
		List<ChatMsg> chatRefreshList = new ArrayList<ChatMsg>();
		List<ChatMsg> chatRefreshSortList = new ArrayList<ChatMsg>();
		if(isGroup){
			chatRefreshList = groupMsgDao.selectMessage(AppModel.getSelfAcc(), recent.getTarget(),recent.getMsgType(),10,offset);
		} else {
			chatRefreshList = msgDao.selectMessage(AppModel.getSelfAcc(), recent.getTarget(),recent.getMsgType(),10,offset);
		}
		
		if(chatRefreshList.size() != 0){
			int index = 0;
			// index rises from 0 while i falls, so the rows at i = 9..0 land at sorted positions
			// 0..9, reversing the page.
			for(int i=chatRefreshList.size()-1; i>=0; i--){
				messageTimeSort(chatRefreshList.get(i), chatRefreshList, i);
				chatRefreshSortList.add(index++, chatRefreshList.get(i));
			}
		}
		// Removes any pending post of the current refresh runnable from the handler.
		mHandler.removeCallbacks(runnable);
		if(chatRefreshSortList != null && chatRefreshSortList.size()>0){
			adapter.addMessageItem(0, chatRefreshSortList);
			adapter.notifyDataSetChanged();
			
		} 
		
		if(chatRefreshSortList.size() != 0){
			// Whenever any row came back, the offset advances by a full page of 10, for example
			// from 10 to 20.
			maxOffset +=10;
		}
		// Ends the pull-to-refresh state and stamps the refresh time even when nothing new was
		// found.
		chatList.stopRefresh();
		chatList.setRefreshTime(DateUtil.getDetailDate());
	}
	
	
	/**
	 * 设置消息的显示时间
	 */
	private void messageTimeSort(ChatMsg chatMsg,List<ChatMsg> chatMsgList,int position){
		
		// Sets chatMsg's label by comparing it with its neighbour at position-1 in the same page;
		// position 0 gets no label here. The last position is labelled from its own time: today
		// gives hour:minute, the computed yesterday gives "昨天" plus hour:minute, within the seven
		// days before now gives DateUtil.getCnEnDayOfWeek plus hour:minute, and anything older
		// gives MM.dd HH:mm.
		if(position>=1){
			try {
				// Dates are compared as day strings in this pattern, so two times on the same
				// calendar day match whatever their hours.
				String today = DateUtil.dateToString(DateUtil.getDate(), "yyyy年MM月dd日");
				String yesterday = DateUtil.dateToString(DateUtil.addDate(DateUtil.getDate(), -1, 3), "yyyy年MM月dd日");
				Date dateAddWeek = DateUtil.addDate(DateUtil.getDate(), -7, 3);
				
				Date messageTime = DateUtil.stringToDate(chatMsgList.get(position).getInTime(), "yyyy-MM-dd HH:mm:ss");
				String messageTimeCatalog = DateUtil.dateToString(messageTime, "yyyy年MM月dd日");
				
				Date messageLastTime = DateUtil.stringToDate(chatMsgList.get(position-1).getInTime(), "yyyy-MM-dd HH:mm:ss");
				String messageLastTimeCatalog = DateUtil.dateToString(messageLastTime, "yyyy年MM月dd日");
				
				if(position == chatMsgList.size()-1){
					if(messageTimeCatalog.equals(today)){
						chatMsg.setMsgFriendTime(DateUtil.getHour(chatMsg.getInTime()) +":"+ DateUtil.getMinute(chatMsg.getInTime()));
					} else if(messageTimeCatalog.equals(yesterday)){
						chatMsg.setMsgFriendTime("昨天" + DateUtil.getHour(chatMsg.getInTime()) +":"+ DateUtil.getMinute(chatMsg.getInTime()));
					} else {
						
						if(messageTime.getTime()-dateAddWeek.getTime()>0){
							chatMsg.setMsgFriendTime(DateUtil.getCnEnDayOfWeek(chatMsg.getInTime()) + DateUtil.getHour(chatMsg.getInTime()) +":"+ DateUtil.getMinute(chatMsg.getInTime()));
						} else {
							chatMsg.setMsgFriendTime(DateUtil.dateToString(messageTime, "MM.dd HH:mm"));
						}
					}
				} else if(messageTimeCatalog.equals(messageLastTimeCatalog)){
					
					//在五分钟内
					if(messageLastTime.getTime() - messageTime.getTime() < 5*60*1000) {
						// Same calendar day, and the position-1 message is less than five minutes
						// later: no label. Example: 10:00 here and 10:03 at position-1 is 180000
						// ms, so the label is blank; 10:07 is 420000 ms, so a label is set.
						chatMsg.setMsgFriendTime("");
					} else {
						
						// Outside the five minutes, the label is built from the position-1
						// message's time rather than this one's, with the same today, yesterday,
						// week and date choices; the seven-day test still uses this message's
						// time.
						if(messageLastTimeCatalog.equals(today)){
							chatMsg.setMsgFriendTime(DateUtil.getHour(chatMsgList.get(position-1).getInTime()) +":"+ DateUtil.getMinute(chatMsgList.get(position-1).getInTime()));
						} else if(messageLastTimeCatalog.equals(yesterday)){
							chatMsg.setMsgFriendTime("昨天" + DateUtil.getHour(chatMsgList.get(position-1).getInTime()) +":"+ DateUtil.getMinute(chatMsgList.get(position-1).getInTime()));
						} else {
							
							if(messageTime.getTime()-dateAddWeek.getTime()>0){
								chatMsg.setMsgFriendTime(DateUtil.getCnEnDayOfWeek(chatMsgList.get(position-1).getInTime()) + DateUtil.getHour(chatMsgList.get(position-1).getInTime()) +":"+ DateUtil.getMinute(chatMsgList.get(position-1).getInTime()));
							} else {
								chatMsg.setMsgFriendTime(DateUtil.dateToString(messageLastTime, "MM.dd HH:mm"));
							}
						}
					}
				} else {
					// On different calendar days, the label in this branch always comes from the
					// position-1 message's time, whatever the gap.
					if(messageLastTimeCatalog.equals(today)){
						chatMsg.setMsgFriendTime(DateUtil.getHour(chatMsgList.get(position-1).getInTime()) +":"+ DateUtil.getMinute(chatMsgList.get(position-1).getInTime()));
					} else if(messageLastTimeCatalog.equals(yesterday)){
						chatMsg.setMsgFriendTime("昨天" + DateUtil.getHour(chatMsgList.get(position-1).getInTime()) +":"+ DateUtil.getMinute(chatMsgList.get(position-1).getInTime()));
					} else {
						
						if(messageTime.getTime()-dateAddWeek.getTime()>0){
							chatMsg.setMsgFriendTime(DateUtil.getCnEnDayOfWeek(chatMsgList.get(position-1).getInTime()) + DateUtil.getHour(chatMsgList.get(position-1).getInTime()) +":"+ DateUtil.getMinute(chatMsgList.get(position-1).getInTime()));
						} else {
							chatMsg.setMsgFriendTime(DateUtil.dateToString(messageLastTime, "MM.dd HH:mm"));
						}
					}
					
				}
				
			} catch (Exception e) {
				// Any parse or lookup failure only prints the trace and leaves the label as it
				// was.
				e.printStackTrace();
			}
			
		}
	}

	// 发送消息
	private void sendMsg(String to, String toName, String chatMsg) {
		// Group conversations use the group emits, and a false return from ClientEmit shows the
		// network toast. The message itself is not appended here; the list is only refreshed and
		// scrolled.
		if (isGroup) {
			if (!ClientEmit.sendGroupText(to, toName, chatMsg, new SendMsgAcknowledge())) {
				showToast("网络不可达，请稍后再试");
			}
		} else {
			 if (!ClientEmit.sendText(to, toName, chatMsg, new SendMsgAcknowledge())) {
					showToast("网络不可达，请稍后再试");
			}
		}
		scrollBottom();
	}

	// 发送语音
	private void sendVoice(String to,String toName,String chatMsg,String duration) {
		// Sends the uploaded clip's server path in place of text, together with its length in
		// whole seconds.
		if (isGroup) {
			if (!ClientEmit.sendGroupVoice(to, toName, chatMsg,duration,new SendMsgAcknowledge())) {
				showToast("网络不可达，请稍后再试");
			}
		} else {
			 if (!ClientEmit.sendVoice(to, toName, chatMsg,duration,new SendMsgAcknowledge())) {
					showToast("网络不可达，请稍后再试");
			}
		}
		scrollBottom();
	}
	
	// 发送图片
	private void sendPicture(String to, String toName, String chatMsg) {
		// Sends the uploaded picture's server path as the message body.
		if (isGroup) {
			if (!ClientEmit.sendGroupPicture(to, toName, chatMsg, new SendMsgAcknowledge())) {
				showToast("网络不可达，请稍后再试");
			}
		} else {
			 if (!ClientEmit.sendPicture(to, toName, chatMsg,new SendMsgAcknowledge())) {
					showToast("网络不可达，请稍后再试");
			}
		}
		scrollBottom();
	}

	private void speakOn() {
		speak.setText(R.string.chat_voice_send);
		speaking.setVisibility(View.VISIBLE);
		// One Recorder is reused until a clip long enough to send is recorded; speakOff then
		// clears it, so the next press creates a new one.
		if (recorder == null) {
			recorder = new Recorder();
		}
		// Each recording gets a time-stamped file name from newVoiceName.
		recorder.setFile(newVoiceName());
		duration = System.currentTimeMillis();
		recorder.onRecord(true);
	}

	private void speakOff() {
		speak.setText(R.string.chat_voice_speak);
		speaking.setVisibility(View.GONE);
		if (recorder != null) {
			recorder.onRecord(false);
			// 录音结束，计算录音时长
			duration = System.currentTimeMillis() - duration;
			String voiceFilePath = recorder.getmFileName();
			// Example: pressed at 1000 ms and released at 3500 ms gives 2500 ms, sent as "2"
			// because the division truncates. A 900 ms press is rejected and its file deleted.
			if (duration >= 1000L) {
				String recordTime = "" + (int) (duration / 1000L);
				// Cleared before uploading, so the next press builds a fresh Recorder for a new
				// file.
				recorder = null;
				// 上传语音服务器
				uploadVoice(recordTime, voiceFilePath);
			} else {
				showToast("按键时间太短");
				if (StringUtil.notEmpty(voiceFilePath)) {
					File file = new File(voiceFilePath);
					if (file != null && file.exists()) {
						file.delete();
					}
				}
			}
		}
	}

	private String newVoiceName() {
		// 生成唯一语音文件名
		StringBuilder builder = new StringBuilder();
		// The millisecond timestamp keeps names distinct unless two recordings start within the
		// same millisecond.
		builder.append("msg_");
		builder.append(DateUtil.dateToString(new Date(),
				"yyyyMMddHHmmssSSS"));
		builder.append(".amr");
		return builder.toString();
	}

	private void scrollBottom() {
		// Reads the count before notifying, then selects the last row so that the most recently
		// appended item is visible.
		int count = adapter.getCount();
		adapter.notifyDataSetChanged();
		chatList.setSelection(count - 1);
	}

	// ---------------------------------------------------发送语音------------------------------------------------------------
	// 以下是发送语音的监听器
	private View.OnTouchListener voiceListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Recording needs external storage; without it, the press only shows a toast.
				if (!AppEnvironmentConfig.hasSdcard()) {
					showToast("没有检测到SD卡，不能使用录音功能");
				} else {
					ChatActivity.this.speakOn();
				}
				break;

			// Release and cancel both stop recording, so a gesture the system cancels still ends
			// the clip and checks its length.
			case MotionEvent.ACTION_UP:
				ChatActivity.this.speakOff();
				break;

			case MotionEvent.ACTION_CANCEL:
				ChatActivity.this.speakOff();
				break;

			default:
				break;
			}

			// Returns false, leaving the event unconsumed so the button can handle it too.
			return false;
		}

	};
	
	

	/**
	 * @param recordTime 录音时间
	 * @param voice 本地路径
	 **/
	private void uploadVoice(String recordTime, String voice) {
		
		// ChatMsgSendResult is only a carrier here, holding the local path, the duration in
		// seconds and type 3. UploadVoiceTask later swaps it for the multipart entity. 1073 is
		// stored as the request's what value.
		String serverUrl = AppEnvironmentConfig.IM_UPLOAD_STATIC_RESOUCE_URL + "/upload";
		ChatMsgSendResult send = new ChatMsgSendResult();
		send.setUploadFile(voice);
		send.setDuration(recordTime);
		send.setMsgType("3");
		HttpRequestParam param = new HttpRequestParam();
		param.setUrl(serverUrl);
		param.setWhat(1073);
		param.setParams(send);
		new UploadVoiceTask().execute(param);
	}

	private void uploadPicture(String pictureName) {
		
		// Same carrier pattern as uploadVoice, with type 2 and what 1072; the task is kept in
		// prictureTask so that onStop can cancel it.
		String serverUrl = AppEnvironmentConfig.IM_UPLOAD_STATIC_RESOUCE_URL + "/upload";
		ChatMsgSendResult send = new ChatMsgSendResult();
		send.setUploadFile(pictureName);
		send.setMsgType("2");
		HttpRequestParam param = new HttpRequestParam();
		param.setUrl(serverUrl);
		param.setWhat(1072);
		param.setParams(send);
		prictureTask = new UploadPictureTask();
		prictureTask.execute(param);
	}
	
	// 发送消息到IM服务器的图片
	private ChatMsgSendResult sendImPicture(HttpRequestParam param, File picture) {

		// The file part is named im_up_file, and a null file sends a post with no parts. The
		// entity replaces the carrier in param, so param.getParams() no longer returns the
		// ChatMsgSendResult afterwards.
		MultipartEntity multipartEntity = new MultipartEntity();
		if (picture != null) {

			FileBody fileBody = new FileBody(picture);
			multipartEntity.addPart("im_up_file", fileBody);
		}
		param.setParams(multipartEntity);
		return sendIMServer(param);
	}
	
	// 发送消息到IM服务器的语音
	private ChatMsgSendResult sendImVoice(HttpRequestParam param, String duration, File voice) {

		MultipartEntity multipartEntity = new MultipartEntity();
		try {

			// duration travels as a UTF-8 text part alongside the im_up_voice file part.
			StringBody uploadParamBody = new StringBody(duration,Charset.forName("UTF8"));
			multipartEntity.addPart("duration",uploadParamBody);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (voice != null) {

			FileBody fileBody = new FileBody(voice);
			multipartEntity.addPart("im_up_voice",fileBody);
		}
		param.setParams(multipartEntity);
		return sendIMServer(param);
	}

	/**
	 * Posts the entity already stored in reqParam, logs how long the call took, and parses the
	 * reply as ChatMsgSendResult JSON; an empty reply returns null.
	 */
	private ChatMsgSendResult sendIMServer(HttpRequestParam reqParam) {
		ChatMsgSendResult sendResult = null; 	
		long startTime = System.currentTimeMillis();
		MyLog.i(TAG,"--------------> 请求服务器开始----------->" + startTime);
		MultipartEntity multipartEntity = (MultipartEntity) reqParam.getParams();	 
		String resultString = HttpConnectionManager.sendAttachments(reqParam.getUrl(), multipartEntity);
		long endTime = System.currentTimeMillis();
		MyLog.i(TAG, "--------------> 请求服务器结束----------->" + endTime);
		MyLog.i(TAG, "--------------> 本次请求共人花费：" + (endTime - startTime)+ " 毫秒");
		if(StringUtil.notEmpty(resultString)){
			sendResult = JsonUtil.parseObject(resultString, ChatMsgSendResult.class);
		}
		return sendResult;
	}

	private class UploadVoiceTask extends
			AsyncTask<HttpRequestParam, Integer, ChatMsgSendResult> {

		@Override
		protected ChatMsgSendResult doInBackground(HttpRequestParam... params) {

			String uploadFile = "";
			ChatMsgSendResult result = null;// 返回结果
			// The path and duration are read from the carrier before sendImVoice replaces it. A
			// missing file leaves result null, and a null server reply makes setDuration throw,
			// which the catch turns into a failed result. Every path returns a non-null result
			// carrying param and the upload path for onPostExecute.
			HttpRequestParam param = params[0];
			try {

				// 发送
				ChatMsgSendResult sendParam = (ChatMsgSendResult) param.getParams();
				uploadFile = sendParam.getUploadFile();
				File voice = new File(uploadFile);
				if (voice != null && voice.exists()) {

					result = sendImVoice(param, sendParam.getDuration(),voice);
					// Copies the duration onto the server's result so that onPostExecute can send
					// it with the file URL.
					result.setDuration(sendParam.getDuration());
				}
			} catch (Exception e) {

				result = new ChatMsgSendResult();
				result.setSuccess(false);
				e.printStackTrace();
			}

			// 文件不存在时按失败处理
			if (result == null) {
				result = new ChatMsgSendResult();
				result.setSuccess(false);
			}
			result.setReqParam(param);
			result.setUploadFile(uploadFile);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		protected void onPostExecute(ChatMsgSendResult result) {

			// On failure nothing is shown, and the local clip keeps its original name.
			if (result.isSuccess()) {

				// 重命名语音文件
				String localRename = DownLoadUtil.getLocalFileName(AppEnvironmentConfig.IM_STATIC_RESOUCE_URL+result.getFileUrl(), AppEnvironmentConfig.getAudioDir());
				// The local clip is renamed to the name DownLoadUtil.getLocalFileName derives from
				// the full static URL and the audio directory. onFrameClickListener passes the
				// same URL and directory to DownLoadUtil.downloadFile on playback.
				FileUtils.renameFile(result.getUploadFile(), localRename);
				

				sendVoice(recent.getTarget(), recent.getTargetName(),result.getFileUrl(), result.getDuration());
			}
		}
	}
	
	private class UploadPictureTask extends
			AsyncTask<HttpRequestParam, Integer, ChatMsgSendResult> {

		@Override
		protected ChatMsgSendResult doInBackground(HttpRequestParam... params) {

			String uploadFile = "";
			ChatMsgSendResult result = null;// 返回结果
			HttpRequestParam param = params[0];
			try {

				// 发送
				ChatMsgSendResult sendParam = (ChatMsgSendResult) param.getParams();
				// Same flow as UploadVoiceTask without the duration: a missing file, an empty
				// reply or any exception ends in a failed result.
				uploadFile = sendParam.getUploadFile();
				File picture = new File(uploadFile);
				if (picture != null && picture.exists()) {

					result = sendImPicture(param, picture);
				}
			} catch (Exception e) {

				result = new ChatMsgSendResult();
				result.setSuccess(false);
				e.printStackTrace();
			}

			// 文件不存在或服务器无返回时按失败处理
			if (result == null) {
				result = new ChatMsgSendResult();
				result.setSuccess(false);
			}
			result.setReqParam(param);
			result.setUploadFile(uploadFile);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onPostExecute(ChatMsgSendResult result) {

			// On success, the file is renamed using the default location of getLocalFileName, and
			// only the server file URL is then emitted to the conversation.
			if (result.isSuccess()) {

				// 重命名图片文件
				String localRename = DownLoadUtil.getLocalFileName(AppEnvironmentConfig.IM_STATIC_RESOUCE_URL+result.getFileUrl());
				FileUtils.renameFile(result.getUploadFile(), localRename);
				
				sendPicture(recent.getTarget(), recent.getTargetName(), result.getFileUrl());
				
			}
		}
	}
	
	// 以下是发送照片的监听器
	protected class ChoiseItemClickListener implements AdapterView.OnItemClickListener {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Positions follow menus: 0 opens AlbumActivity with request code 0 and 1 opens the
			// camera with request code 1, matching onActivityResult.
			switch (position) {
			case 0: // 进入相册
				MyLog.log("-----------------------------选择了图片");
				Intent albumIntent = new Intent(ChatActivity.this,AlbumActivity.class);
				albumIntent.putExtra("key_leave_picture_count",MAX_PHOTO_COUNT);
				startActivityForResult(albumIntent,0);
				break;

			case 1: // 进入相机模块
				MyLog.log("-----------------------------选择了相机");
				// Without an SD card, createPictureName returns an empty string, which skips the
				// camera launch.
				cameraPictureName = createPictureName();
				if (StringUtil.notEmpty(cameraPictureName)) {
					File pictureFile = new File(cameraPictureName);
					// Creates the picture directory first so the camera has somewhere to write.
					if (!pictureFile.getParentFile().exists()) {
						pictureFile.getParentFile().mkdirs();
					}
					Uri uri = Uri.fromFile(pictureFile);
					Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
					// The output extra points the camera at cameraPictureName, which
					// onActivityResult then thumbnails and uploads.
					cameraIntent.putExtra("output", uri);
					startActivityForResult(cameraIntent,1);
				}
				break;

			default:
				break;
			}

		}
	}


	private void initChoise() {
		ChatChoiseAdapter gridAdapter = new ChatChoiseAdapter(this, menus);
		choise.setAdapter(gridAdapter);
		// 配置监听器
		choise.setOnItemClickListener(new ChoiseItemClickListener());
	}

	private ViewPager viewPager;
	private ArrayList<View> pageViews;
	private ImageView imageView;
	private ImageView[] imageViews;
	private ViewGroup group;

	public void initEmotion() {

		// 将表情分成4组显示
		pageViews = new ArrayList<View>();
		// Builds one GridView page per emotion array, four in all, plus one 20 by 20 indicator dot
		// per page with the first dot focused; GuidePageChangeListener moves the focus as pages
		// change.
		String[][] EM = { ChatEmotion.mThumbIds1, ChatEmotion.mThumbIds2,
				ChatEmotion.mThumbIds3, ChatEmotion.mThumbIds4 };

		for (int i = 0; i < EM.length; i++) {
			GridView gv = (GridView) View.inflate(this,
					R.layout.chat_popup_window, null);
			// Each page's listener keeps its own array, so a grid position maps to an emotion id
			// on that page.
			gv.setOnItemClickListener(new EmotionGridClickListener(EM[i]));
			EmotionGridAdapter adapter = new EmotionGridAdapter(this, EM[i],
					false);

			gv.setAdapter(adapter);
			pageViews.add(gv);
		}

		imageViews = new ImageView[pageViews.size()];
		group = (ViewGroup) findViewById(R.id.viewGroup);
		viewPager = (ViewPager) findViewById(R.id.guidePages);

		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
			imageView.setPadding(20, 0, 20, 0);
			imageViews[i] = imageView;

			if (i == 0) {
				imageViews[i]
						.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.page_indicator);
			}
			group.addView(imageViews[i]);
		}

		PagesAdapter pageAdapter = new PagesAdapter(pageViews);
		viewPager.setAdapter(pageAdapter);

		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	private class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {

			// Marks the selected dot as focused and sets every other dot back to the plain
			// indicator.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position]
						.setBackgroundResource(R.drawable.page_indicator_focused);

				if (position != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.page_indicator);
				}
			}

		}

	}

	public View.OnClickListener onFrameClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The clicked view's tag must hold its ChatMsg. Body type 2 opens the picture viewer
			// at the matching URL, and type 3 plays the clip.
			ChatMsg chatMsg = (ChatMsg) v.getTag();
			
			if ("2".equals(chatMsg.getBodyType())) {   
			    // Group Picture View 
				ArrayList<String> urlList =  adapter.getPictureList();
				int currIndex = 0;
				// Takes the last URL that contains this message's path; with no match, the viewer
				// opens at index 0.
				for (int i = 0; i < urlList.size(); i++){
					if (StringUtil.notEmpty(urlList.get(i))
							&& urlList.get(i).contains(chatMsg.getMsg())) {
						currIndex = i;
					}
				}
				Intent intent = new Intent(ChatActivity.this.mContext, GroupPictureViewActivity.class);
				intent.putStringArrayListExtra("picture_url", urlList);
				intent.putExtra("picture_position", currIndex);
				intent.putExtra("picture_readonly", true);
				ChatActivity.this.startActivity(intent);
			
			} else if ("3".equals(chatMsg
					.getBodyType())) { // 语音播放
				
				String voiceName = AppEnvironmentConfig.IM_STATIC_RESOUCE_URL+chatMsg.getMsg();
				// The path returned by downloadFile is what gets played, and playback starts only
				// when that file exists.
				voiceName = DownLoadUtil.downloadFile(mContext, voiceName,AppEnvironmentConfig.getAudioDir());
				File voiceFile = new File(voiceName);
				if (voiceFile.exists()) {

					if (player == null) {
						player = new Player();
					}

					// Stops any clip already playing so two clips never overlap.
					player.stopPlaying();

					player.startPlaying(voiceFile);
				} else {

					 // When the file is missing, downloadFile is called again with the URL only,
					 // and a failure toast is shown.
					 voiceName = AppEnvironmentConfig.IM_STATIC_RESOUCE_URL+chatMsg.getMsg();
					 DownLoadUtil.downloadFile(mContext, voiceName);
					 showToast("语言播放失败");
				}
			}
		}
	};
	


	private class EmotionGridClickListener implements AdapterView.OnItemClickListener {
		String[] con;

		public EmotionGridClickListener(String[] chat) {

			con = chat;

		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Appends the chosen emotion to the current text as an img tag holding its id, and
			// ChatEmotion.TextAsGif renders the whole string back into input.
			String ids = con[position];
			try {
				ChatEmotion.TextAsGif(input,
						input.getText().toString() + "<img src='" + ids + "'>",
						mContext);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class InputWatch implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			// Any text swaps the voice icon for send and closes the attach panel; empty text
			// brings the voice icon back.
			if (s != null && s.length() > 0) {
				rightKeyboard.setVisibility(View.INVISIBLE);
				voice.setVisibility(View.INVISIBLE);
				send.setVisibility(View.VISIBLE);
				choisePanel.setVisibility(View.GONE);
			} else {
				rightKeyboard.setVisibility(View.INVISIBLE);
				voice.setVisibility(View.VISIBLE);
				send.setVisibility(View.INVISIBLE);
			}
		}
	}

	private class SendMsgAcknowledge implements Acknowledge {

		@Override
		public void acknowledge(JSONArray arguments) {

			// Server acknowledgements are only logged, at error level.
			MyLog.e(TAG, arguments.toString());

		}

	}
	
	/**
	 * Returns a new jpg path in the picture directory, or an empty string plus a toast when no SD
	 * card is present.
	 */
	private String createPictureName() {

		String pictureName = "";
		if (AppEnvironmentConfig.hasSdcard()) {
			pictureName = FileUtils.createFileName(AppEnvironmentConfig.getPictureDir(), "jpg");
		} else {
			showToast("无法保存照片，请检查SD卡是否挂载");
		}
		return pictureName;
	}
	
	private void sendCancelNotificatioinMsg() {
		Intent intent = new Intent(this,ChatService.class);
		intent.putExtra("key_chat_send_what", 220);
		startService(intent);
	}
	
	@Override
	public void onRefresh() {
		// Waits 500 ms before loading the page at maxOffset; the runnable is kept in a field so
		// getRefreshChatMsg can remove it from the handler.
		runnable = new Runnable() {
			public void run() {
				getRefreshChatMsg(maxOffset);
			}
		};
		mHandler.postDelayed(runnable,500);
	}
	
	/**
	 * Does nothing; paging happens only through onRefresh.
	 */
	@Override
	public void onLoadMore() {
		
	}

}
