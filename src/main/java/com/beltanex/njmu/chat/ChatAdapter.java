/*
 * A list adapter that draws a conversation, one row per ChatMsg, for a one-to-one or a group chat
 * chosen by isGroup. Callers fill the list with addMessageItem. getView binds a recycled row,
 * marks unread messages as read in memory and through the DAO, and picks the self or other half of
 * the row. Body type "2" shows a picture, "3" shows a voice length with its audio fetched once
 * into the message's media field, and other types show text with emotions. Head clicks open the
 * member detail screen, while picture and voice clicks go to the caller's listener.
 */
package com.beltanex.njmu.chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.android.framework.util.DownLoadUtil;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.activity.BaseActivity;
import com.beltanex.njmu.activity.SchoolFriendMemberDetailActivity;
import com.beltanex.njmu.application.DataApplication;
import com.beltanex.njmu.db.GroupMsgDao;
import com.beltanex.njmu.db.MsgDao;
import com.beltanex.njmu.model.AppModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends BaseAdapter
    implements View.OnClickListener {

  /**
   * Holds the views of one row and is stored as the row's tag, so findViewById runs only when a
   * row is first inflated.
   */
  class ViewHolder {
    RelativeLayout otherChat;
    ImageView otherHead;
    TextView otherName;
    TextView msgTime;
    TextView otherMsgText;
    ImageView otherMsgImg;

    RelativeLayout selfChat;
    RelativeLayout chatTime;
    ImageView selfHead;
    TextView selfMsgText;
    ImageView selfMsgImg;
  }

  /**
   * Heads get corners rounded with radius 10 and are cached in memory and on disk. The default
   * friend head shows while loading, on failure and for an empty URI, so the empty path getView
   * passes for a missing head falls back to it.
   */
  private static DisplayImageOptions headDisplayOptions = new DisplayImageOptions.Builder()
      .displayer(new RoundedBitmapDisplayer(10)).cacheInMemory(true).cacheOnDisk(true)
      .resetViewBeforeLoading(true).showImageOnFail(R.drawable.bg_head_default_friend)
      .showImageOnLoading(R.drawable.bg_head_default_friend)
      .showImageForEmptyUri(R.drawable.bg_head_default_friend).considerExifParams(true)
      .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888).build();

  /**
   * Puts the delivered bitmap straight onto the target ImageView; used for picture-message loads.
   */
  class ImageLoadingListener extends SimpleImageLoadingListener {
    /** 图片加载完成后调用 */
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
      ImageView imageView = (ImageView) view;
      imageView.setImageBitmap(loadedImage);
    }
  }

  /**
   * Picture messages use radius 5 with their own loading and failure images; no empty-URI image is
   * set here.
   */
  private static DisplayImageOptions pictureMsgDisplayOption = new DisplayImageOptions.Builder()
      .displayer(new RoundedBitmapDisplayer(5)).cacheInMemory(true).cacheOnDisk(true)
      .resetViewBeforeLoading(true).showImageOnFail(R.drawable.url_image_failed)
      .considerExifParams(true).showImageOnLoading(R.drawable.url_image_loading)
      .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888).build();

  private BaseActivity mContext;
  private LayoutInflater inflater;
  /**
   * False by default. setGroup should be called before rows are bound, since the flag picks the
   * DAO used for read updates and the field that names the other sender.
   */
  private boolean isGroup = false;
  /**
   * The backing list in display order. The add and clear methods do not call notifyDataSetChanged,
   * so the caller has to do that afterwards.
   */
  private List<ChatMsg> msgList = new ArrayList<ChatMsg>();
  private ImageLoadingListener loadingListener = new ImageLoadingListener();

  private MsgDao msgDao;
  private GroupMsgDao groupMsgDao;
  private View.OnClickListener onFrameClickListener;

  public ChatAdapter(BaseActivity mContext, MsgDao msgDao, GroupMsgDao groupMsgDao,
      View.OnClickListener onFrameClickListener) {
    super();
    this.mContext = mContext;
    this.inflater = LayoutInflater.from(mContext);
    this.msgDao = msgDao;
    this.groupMsgDao = groupMsgDao;
    this.onFrameClickListener = onFrameClickListener;
  }

  @Override
  public int getCount() {
    return msgList.size();
  }

  @Override
  public ChatMsg getItem(int position) {
    return msgList.get(position);
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder vHolder = null;
    if (convertView == null) {
      vHolder = new ViewHolder();
      convertView = inflater.inflate(R.layout.item_chat_msg, null);

      vHolder.otherChat = (RelativeLayout) convertView.findViewById(R.id.chat_other);
      vHolder.otherHead = (ImageView) convertView.findViewById(R.id.chat_other_head);
      vHolder.otherName = (TextView) convertView.findViewById(R.id.chat_other_name);
      vHolder.msgTime = (TextView) convertView.findViewById(R.id.tv_chat_msg_time);
      vHolder.otherMsgText = (TextView) convertView.findViewById(R.id.chat_other_msg_text);
      vHolder.otherMsgImg = (ImageView) convertView.findViewById(R.id.chat_other_msg_img);

      vHolder.selfChat = (RelativeLayout) convertView.findViewById(R.id.chat_self);
      vHolder.chatTime = (RelativeLayout) convertView.findViewById(R.id.rv_chat_msg_time);
      vHolder.selfHead = (ImageView) convertView.findViewById(R.id.chat_self_head);
      vHolder.selfMsgText = (TextView) convertView.findViewById(R.id.chat_self_msg_text);
      vHolder.selfMsgImg = (ImageView) convertView.findViewById(R.id.chat_self_msg_img);
      convertView.setTag(vHolder);
    } else {
      vHolder = (ViewHolder) convertView.getTag();
    }
    ChatMsg chatMsg = getItem(position);
    try {
      // Only the first bind of an unread message flips the flag and writes it through the DAO;
      // later binds skip the write because the in-memory flag is already true.
      if (!chatMsg.isReaded()) {
        chatMsg.setReaded(true);
        if (isGroup) {
          groupMsgDao.updateSendReaded(chatMsg.getSelf(), chatMsg.getMsgId(), chatMsg.isSended(),
              true);
        } else {
          msgDao.updateSendReaded(chatMsg.getSelf(), chatMsg.getMsgId(), chatMsg.isSended(), true);
        }
      }

      // The time header appears only when the message carries a non-empty display time.
      if (StringUtil.notEmpty(chatMsg.getMsgFriendTime())) {
        vHolder.msgTime.setVisibility(View.VISIBLE);
        vHolder.msgTime.setText(chatMsg.getMsgFriendTime());
      } else {
        vHolder.msgTime.setVisibility(View.GONE);
      }

      if (chatMsg.isMe()) {
        // Every part of the row is reset first, because a recycled row keeps the visibility it had
        // for its previous message; the branch below then turns on only what this message needs.
        vHolder.otherChat.setVisibility(View.GONE);
        vHolder.selfChat.setVisibility(View.VISIBLE);
        vHolder.selfMsgText.setVisibility(View.GONE);
        vHolder.selfMsgImg.setVisibility(View.GONE);
        
        // The tags carry the message, so this onClick and the caller's listener can tell which
        // message was tapped.
        vHolder.selfMsgImg.setTag(chatMsg);
        vHolder.selfMsgText.setTag(chatMsg);
        vHolder.selfHead.setTag(chatMsg);
        vHolder.selfHead.setOnClickListener(this);
        
        // Left empty when the user has no head path, and headDisplayOptions then shows the default
        // head.
        String remotePathHead = "";
        if (StringUtil.notEmpty(AppModel.getSelfHead())) {
          remotePathHead = AppEnvironmentConfig.SERVER_URL + AppModel.getSelfHead();
        }
        ImageLoader.getInstance().displayImage(remotePathHead, vHolder.selfHead, headDisplayOptions);

        if ("2".equals(chatMsg.getBodyType())) {
          vHolder.selfMsgImg.setVisibility(View.VISIBLE);
          vHolder.otherMsgImg.setVisibility(View.VISIBLE);
          // The picture URL is IM_STATIC_RESOUCE_URL with the message text appended, the same rule
          // getPictureList uses.
          String remotePath = AppEnvironmentConfig.IM_STATIC_RESOUCE_URL + chatMsg.getMsg();
          ImageLoader.getInstance().displayImage(remotePath, vHolder.selfMsgImg,
              pictureMsgDisplayOption, loadingListener);
          vHolder.selfMsgImg.setOnClickListener(onFrameClickListener);
        } else if ("3".equals(chatMsg.getBodyType())) {
          // The audio is fetched only while media is empty; the returned local path is stored on
          // the message, so later binds of the same message reuse it.
          if (StringUtil.isEmpty(chatMsg.getMedia())) {
            String remotePath = AppEnvironmentConfig.IM_STATIC_RESOUCE_URL + chatMsg.getMsg();
            String localPath = DownLoadUtil.downloadFile(mContext, remotePath,
                AppEnvironmentConfig.getAudioDir());
            chatMsg.setMedia(localPath);
          }
          vHolder.selfMsgText.setVisibility(View.VISIBLE);
          // The length is padded with spaces and followed by a ” mark, so a length of 5 gives "
          // 5”  ". Self rows put the voice icon on the right and other rows on the left.
          vHolder.selfMsgText.setText("   " + chatMsg.getDu() + "”  ");

          Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_chat_right_voice);
          // setCompoundDrawables draws with the bounds the drawable already has, so they are set
          // to its minimum size first.
          drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
          vHolder.selfMsgText.setCompoundDrawables(null, null, drawable, null);
          vHolder.selfMsgText.setOnClickListener(onFrameClickListener);
        } else {
          vHolder.selfMsgText.setVisibility(View.VISIBLE);
          // Clears any voice icon a recycled row may still carry.
          vHolder.selfMsgText.setCompoundDrawables(null, null, null, null);
          // A failure in emotion rendering is caught here, so the rest of the row is still shown.
          try {
            ChatEmotion.TextAsGif(vHolder.selfMsgText, chatMsg.getMsg(), mContext);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      } else {
        vHolder.otherChat.setVisibility(View.VISIBLE);
        vHolder.selfChat.setVisibility(View.GONE);
        vHolder.otherMsgText.setVisibility(View.GONE);
        vHolder.otherMsgImg.setVisibility(View.GONE);
        vHolder.otherName.setVisibility(View.GONE);

        vHolder.otherMsgImg.setTag(chatMsg);
        vHolder.otherMsgText.setTag(chatMsg);
        vHolder.otherHead.setTag(chatMsg);
        vHolder.otherHead.setOnClickListener(this);

        // In a one-to-one chat the other party is looked up by target, and in a group by sender.
        // If no friend is stored, the default head is shown and the name stays hidden.
        ChatFriend chatFriend = DataApplication.getFrind(chatMsg.getTarget());
        if (isGroup) {
          chatFriend = DataApplication.getFrind(chatMsg.getFrom());
        }

        String remotePathHead = "";
        if (chatFriend != null && StringUtil.notEmpty(chatFriend.getHead())) {
          remotePathHead = AppEnvironmentConfig.SERVER_URL + chatFriend.getHead();
        }
        ImageLoader.getInstance().displayImage(remotePathHead, vHolder.otherHead,
            headDisplayOptions);
        // The sender name shows only when a friend was found and fromName is not empty; otherwise
        // it keeps the GONE set during the reset.
        if (chatFriend != null && StringUtil.notEmpty(chatMsg.getFromName())) {
          vHolder.otherName.setText(chatMsg.getFromName());
          vHolder.otherName.setVisibility(View.VISIBLE);
        }
        if ("2".equals(chatMsg.getBodyType())) {
          vHolder.otherMsgImg.setVisibility(View.VISIBLE);
          String remotePath = AppEnvironmentConfig.IM_STATIC_RESOUCE_URL + chatMsg.getMsg();
          ImageLoader.getInstance().displayImage(remotePath, vHolder.otherMsgImg,
              pictureMsgDisplayOption, loadingListener);
          vHolder.otherMsgImg.setOnClickListener(onFrameClickListener);
        } else if ("3".equals(chatMsg.getBodyType())) {
          if (StringUtil.isEmpty(chatMsg.getMedia())) {
            String remotePath = AppEnvironmentConfig.IM_STATIC_RESOUCE_URL + chatMsg.getMsg();
            String localPath = DownLoadUtil.downloadFile(mContext, remotePath,
                AppEnvironmentConfig.getAudioDir());
            chatMsg.setMedia(localPath);
          }
          vHolder.otherMsgText.setVisibility(View.VISIBLE);
          vHolder.otherMsgText.setText("  " + chatMsg.getDu() + "”   ");

          Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_chat_left_voice);
          drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
          vHolder.otherMsgText.setCompoundDrawables(drawable, null, null, null);
          vHolder.otherMsgText.setOnClickListener(onFrameClickListener);
        } else {
          vHolder.otherMsgText.setVisibility(View.VISIBLE);
          vHolder.otherMsgText.setVisibility(View.VISIBLE);
          vHolder.otherMsgText.setCompoundDrawables(null, null, null, null);
          ChatEmotion.TextAsGif(vHolder.otherMsgText, chatMsg.getMsg(), mContext);
        }
      }
    } catch (Exception e) {
      // Any exception while binding hides the time and both halves, so the row is left blank
      // rather than showing stale content.
      e.printStackTrace();
      vHolder.msgTime.setVisibility(View.GONE);
      vHolder.otherChat.setVisibility(View.GONE);
      vHolder.selfChat.setVisibility(View.GONE);
    }
    return convertView;
  }

  public void addMessageItem(ChatMsg chatMsg) {
    msgList.add(chatMsg);
  }

  /**
   * Inserts at the index under List.add rules; an index above the current size throws
   * IndexOutOfBoundsException.
   */
  public void addMessageItem(int position, ChatMsg chatMsg) {
    msgList.add(position, chatMsg);
  }

  public void addMessageItem(List<ChatMsg> chatMsgList) {
    msgList.addAll(chatMsgList);
  }

  public void addMessageItem(int position, List<ChatMsg> chatMsgList) {
    msgList.addAll(position, chatMsgList);
  }

  public void clear() {
    msgList.clear();
  }

  public boolean isGroup() {
    return isGroup;
  }

  public void setGroup(boolean isGroup) {
    this.isGroup = isGroup;
  }

  /**
   * Collects picture URLs in list order for every type "2" message from either side. For example,
   * [text, picture A, voice, picture B] gives [base+A, base+B].
   */
  public ArrayList<String> getPictureList() {
    ArrayList<String> pathList = new ArrayList<String>();
    for (ChatMsg msg : msgList) {
      if ("2".equals(msg.getBodyType())) {
        String remote = AppEnvironmentConfig.IM_STATIC_RESOUCE_URL + msg.getMsg();
        pathList.add(remote);
      }
    }
    return pathList;
  }

  @Override
  public void onClick(View v) {
    // Only the two head views use this listener, and the view id tells which side was tapped. For
    // msgType "1", the other head opens the target and the self head opens self; for "2", both
    // open the sender. Integer.valueOf throws NumberFormatException if the id is not numeric.
    if (v.getId() == R.id.chat_other_head) {
      ChatMsg recent = (ChatMsg) v.getTag();
      if (recent != null) {// 空对象过滤
        if ("1".equals(recent.getMsgType())) {// 单聊
          Intent intent = new Intent(DataApplication.application,
              SchoolFriendMemberDetailActivity.class);
          intent.putExtra("key_user_id", Integer.valueOf(recent.getTarget()).intValue());
          mContext.startActivity(intent);
        } else if ("2".equals(recent.getMsgType())) {// 群聊
          Intent intent = new Intent(DataApplication.application,
              SchoolFriendMemberDetailActivity.class);
          intent.putExtra("key_user_id", Integer.valueOf(recent.getFrom()).intValue());
          mContext.startActivity(intent);
        }
      }
    } else if (v.getId() == R.id.chat_self_head) {
      ChatMsg recent = (ChatMsg) v.getTag();
      if (recent != null) {// 空对象过滤
        if ("1".equals(recent.getMsgType())) {// 单聊
          Intent intent = new Intent(DataApplication.application,
              SchoolFriendMemberDetailActivity.class);
          intent.putExtra("key_user_id", Integer.valueOf(recent.getSelf()).intValue());
          mContext.startActivity(intent);
        } else if ("2".equals(recent.getMsgType())) {// 群聊
          Intent intent = new Intent(DataApplication.application,
              SchoolFriendMemberDetailActivity.class);
          intent.putExtra("key_user_id", Integer.valueOf(recent.getFrom()).intValue());
          mContext.startActivity(intent);
        }
      }
    }
  }
}
