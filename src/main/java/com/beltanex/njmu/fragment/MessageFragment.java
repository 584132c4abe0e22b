/*
 * Shows the message tab: a list of recent conversations read from the local RecentDao, plus two
 * banners for pending friend and class-join requests fetched from the server. updateRecent runs on
 * resume and whenever the tab becomes visible. It reloads the conversation list from the database
 * right away and sends two HTTP requests. Their responses come back through mHandler into
 * onSuccessMessage or onErrorMessage, keyed by the what codes 1075 and 1076. The empty-state hint
 * is recomputed after each response from the conversation list and both banner flags. The inner
 * RecentAdapter draws each row, opens the chat on tap, offers removal on long press and opens a
 * profile page when the avatar is tapped.
 */
package com.beltanex.njmu.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.android.framework.dto.HttpResponseEntity;
import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.android.framework.util.DateUtil;
import com.beltanex.android.framework.util.JsonUtil;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.activity.SchoolFriendAlumniDetailActivity;
import com.beltanex.njmu.activity.SchoolFriendClassDetailActivity;
import com.beltanex.njmu.activity.SchoolFriendMemberDetailActivity;
import com.beltanex.njmu.activity.ValidateMessageActivity;
import com.beltanex.njmu.adapter.SubjectInfoListAdapter;
import com.beltanex.njmu.application.DataApplication;
import com.beltanex.njmu.chat.ChatActivity;
import com.beltanex.njmu.chat.ChatMsg;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.db.GroupDao;
import com.beltanex.njmu.db.RecentDao;
import com.beltanex.njmu.domain.JoinAuthUserDto;
import com.beltanex.njmu.domain.SysSubjectInfo;
import com.beltanex.njmu.model.AppModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageFragment extends BaseFragment implements View.OnClickListener {
  /**
   * Rounded avatar options for person rows. Images are cached in memory and on disk and the view
   * is reset before loading, so a recycled row never briefly shows the previous face. The default
   * head drawable covers the loading, failure and null-or-empty-URI cases.
   */
  private static DisplayImageOptions personHeadDisplayOptions = new DisplayImageOptions.Builder()
      .displayer(new RoundedBitmapDisplayer(10))
      .cacheInMemory(true)
      .cacheOnDisk(true)
      .resetViewBeforeLoading(true)
      .showImageOnFail(R.drawable.bg_head_default_big)
      .showImageForEmptyUri(R.drawable.bg_head_default_big)
      .showImageOnLoading(R.drawable.bg_head_default_big)
      .considerExifParams(true)
      .imageScaleType(ImageScaleType.EXACTLY)
      .bitmapConfig(Bitmap.Config.ARGB_8888)
      .build();
  /**
   * Same settings as the person options, but with the group placeholder drawable; used for rows
   * whose msgType is "2".
   */
  private static DisplayImageOptions depHeadDisplayOption = new DisplayImageOptions.Builder()
      .displayer(new RoundedBitmapDisplayer(10))
      .cacheInMemory(true)
      .cacheOnDisk(true)
      .resetViewBeforeLoading(true)
      .showImageOnFail(R.drawable.bg_head_default_group_big)
      .showImageOnLoading(R.drawable.bg_head_default_group_big)
      .showImageForEmptyUri(R.drawable.bg_head_default_group_big)
      .considerExifParams(true)
      .imageScaleType(ImageScaleType.EXACTLY)
      .bitmapConfig(Bitmap.Config.ARGB_8888)
      .build();

  private RecentDao recentDao;
  private GroupDao groupDao;
  private LinearLayout mUserValidateLayout, mClassValidateLayout;// 好友、班级验证消息布局
  private TextView mUserValidateMsg, mClassValidateMsg;// 好友、班级验证消息
  private Dialog mDeleteDialog;
  private ListView mDeleteListView;
  private SubjectInfoListAdapter mSubjectInfoAdapter;
  private TextView noMessageHint; //消息为空时提示
  
  /**
   * True means that banner currently has nothing to show. Both start true, so a banner whose
   * response has not yet arrived counts as empty when the hint is decided.
   */
  private boolean userValidateIsEnmity = true, classValidateIsEnmity = true;
  private boolean isInitWidget = false; // 是否开始初始化控件（因为涉及到切换tab时的刷新，所以当控件没初始化完成时不能刷新recent）

  private ListView recentListView; //消息列表
  private LayoutInflater inflater;
  /**
   * Holds the latest database result and is replaced on each reload. Both validate handlers read
   * its size, and it starts as an empty list, so a response arriving before the first reload sees
   * size 0.
   */
  private List<ChatMsg> dataSource = new ArrayList<>();
  RecentAdapter adapter;
  /**
   * Rebuilt on every reload and installed as the list's adapter and as its click and long-click
   * listener.
   */
  public RecentAdapter recentAdapter; //消息列表adapter

  public static MessageFragment newInstance() {
    MessageFragment fragment = new MessageFragment();
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Kept so RecentAdapter.getView can inflate row layouts with the fragment's inflater.
    this.inflater = inflater;
    View view = inflater.inflate(R.layout.fragment_message, container, false);
    // initWidget sets isInitWidget, which enables getChatMsgFromDB and the response handlers;
    // onResume's updateRecent runs after this returns.
    initWidget(view);
    recentDao = RecentDao.getInstance(DataApplication.application);
    groupDao = GroupDao.getInstance(DataApplication.application);
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    updateRecent();
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser) {
      updateRecent();
    }
  }

  /**
   * The database read is synchronous and runs first, so dataSource is current before either
   * network response compares its size in the empty-hint check.
   */
  public void updateRecent() {
    getChatMsgFromDB();
    getUserValidateMessage();
    getClassValidateMessage();
  }

  @Override
  protected void onSuccessMessage(Message msg) {
    switch (msg.what) {
    case 1075: // 好友验证提醒
      getUserValidateMessageDone(msg);
      break;
    case 1076: // 班级验证提醒
      getClassValidateMessageDone(msg);
      break;
    }
  }

  @Override
  protected void onErrorMessage(Message msg) {
    switch (msg.what) {
    case 1075: // 好友验证提醒
      showToast("好友验证消息加载失败");
      break;
    case 1076: // 班级验证提醒
      showToast("班级验证消息加载失败");
      break;
    }

  }

  private void getChatMsgFromDB() {//查询会话数据
    // Skipped until the views are bound; without this guard, an early visibility callback would
    // use a null recentListView.
    if (isInitWidget) {
      // When selectRecent returns null, the block below is skipped and the list keeps its previous
      // adapter.
      dataSource = recentDao.selectRecent(AppModel.getSelfAcc());
      // The adapter gets its own copy, so later reassignment of dataSource does not change the
      // rows being displayed.
      List<ChatMsg> recentList = new ArrayList<ChatMsg>();
      if (dataSource != null) {
        recentList.addAll(dataSource);
        recentAdapter = new RecentAdapter(recentList, false);
        recentListView.setAdapter(recentAdapter);
        recentAdapter.notifyDataSetChanged();
        recentListView.setOnItemClickListener(recentAdapter);
        recentListView.setOnItemLongClickListener(recentAdapter);
      }
    }
  }

  private void initWidget(View view) {// 初始化控件
    noMessageHint = (TextView) view.findViewById(R.id.message_no_content);
    recentListView = (ListView) view.findViewById(R.id.message_list);
    mUserValidateLayout = (LinearLayout) view.findViewById(R.id.user_validate_ll);// 好友验证消息布局
    mClassValidateLayout = (LinearLayout) view.findViewById(R.id.class_validate_ll);// 班级验证消息布局
    mUserValidateMsg = (TextView) view.findViewById(R.id.user_validate_msg);
    mClassValidateMsg = (TextView) view.findViewById(R.id.class_validate_msg);
    // Both banners stay hidden until a response reports at least one pending request.
    mUserValidateLayout.setVisibility(View.GONE);
    mClassValidateLayout.setVisibility(View.GONE);
    // Set only after every view is found, so refresh code never sees a partly bound layout.
    isInitWidget = true;
  }

  private void getUserValidateMessage() {// 获取好友验证消息
    // The request body carries only the current user's id; what code 1075 routes the answer to
    // onSuccessMessage.
    HttpRequestParam param = new HttpRequestParam();
    param.setUrl("/friendInfo/check/user/list");
    param.setWhat(1075);
    JoinAuthUserDto dto = new JoinAuthUserDto();
    dto.setUserId(AppModel.getUserId());
    param.setParams(dto);
    AppController.setUIHandler(1075, mHandler);
    AppController.sendRequest(param);
  }

  private void getUserValidateMessageDone(Message msg) {// 处理好友验证消息
    HttpResponseEntity resEntity = (HttpResponseEntity) msg.obj;
    String items = resEntity.getItems();
    // A null or empty parse result is treated as no pending friend requests.
    List<JoinAuthUserDto> userValidateMessageList = JsonUtil.parseList(items, JoinAuthUserDto.class);
    if (isInitWidget) {
      // Only the first requester is named. For example, pending requests from A, B and C show A's
      // name followed by the request text. The whole list is stored as the banner's tag.
      if (userValidateMessageList != null && userValidateMessageList.size() > 0) {
        userValidateIsEnmity = false;
        mUserValidateLayout.setVisibility(View.VISIBLE);
        mUserValidateMsg.setText(userValidateMessageList.get(0).getName() + "请求加你为好友");
        mUserValidateLayout.setOnClickListener(this);
        mUserValidateLayout.setTag(userValidateMessageList);
      } else {
        userValidateIsEnmity = true;
        mUserValidateLayout.setVisibility(View.GONE);
        mUserValidateLayout.setOnClickListener(null);
        mUserValidateLayout.setTag(null);
      }
      // The hint shows only when there are no conversations and both banners are empty. Each
      // handler uses the other banner's latest flag, so the last response to arrive decides.
      // Example: with zero conversations, an empty friend response shows the hint, because the
      // class flag is still at its initial true. A later class response with one request hides it
      // again.
      if (dataSource.size() == 0 && userValidateIsEnmity && classValidateIsEnmity) {
        noMessageHint.setVisibility(View.VISIBLE);
        noMessageHint.setText("抱歉，暂无消息");
        // The placeholder image is placed above the hint text, 10 pixels from it.
        Drawable topDrawable = getResources().getDrawable(R.drawable.bg_temporarily_no_data);
        noMessageHint.setCompoundDrawablesWithIntrinsicBounds(null, topDrawable, null, null);
        noMessageHint.setCompoundDrawablePadding(10);
      } else {
        noMessageHint.setVisibility(View.GONE);
      }
    }
  }

  private void getClassValidateMessage() {// 获取班级验证消息
    HttpRequestParam param = new HttpRequestParam();
    param.setUrl("/friendInfo/check/joinclass/list");
    param.setWhat(1076);
    JoinAuthUserDto dto = new JoinAuthUserDto();
    dto.setUserId(AppModel.getUserId());
    param.setParams(dto);
    AppController.setUIHandler(1076, mHandler);
    AppController.sendRequest(param);
  }

  /**
   * Mirrors the friend handler for class-join requests. The banner text joins the first entry's
   * requester name and room name.
   */
  private void getClassValidateMessageDone(Message msg) {// 处理班级验证消息
    HttpResponseEntity resEntity = (HttpResponseEntity) msg.obj;
    String items = resEntity.getItems();
    List<JoinAuthUserDto> classValidateMessageList = JsonUtil.parseList(items,
        JoinAuthUserDto.class);
    if (isInitWidget) {
      if (classValidateMessageList != null && classValidateMessageList.size() > 0) {
        classValidateIsEnmity = false;
        mClassValidateLayout.setVisibility(View.VISIBLE);
        mClassValidateMsg.setText(classValidateMessageList.get(0).getName() + "请求加入班级"
            + classValidateMessageList.get(0).getRoomName());
        mClassValidateLayout.setOnClickListener(this);
        mClassValidateLayout.setTag(classValidateMessageList);
      } else {
        classValidateIsEnmity = true;
        mClassValidateLayout.setVisibility(View.GONE);
        mClassValidateLayout.setOnClickListener(null);
        mClassValidateLayout.setTag(null);
      }
      // Same rule as in the friend handler, repeated here so either response order ends in the
      // correct state.
      if (dataSource.size() == 0 && userValidateIsEnmity && classValidateIsEnmity) {
        noMessageHint.setVisibility(View.VISIBLE);
        noMessageHint.setText("抱歉，暂无消息");
        Drawable topDrawable = getResources().getDrawable(R.drawable.bg_temporarily_no_data);
        noMessageHint.setCompoundDrawablesWithIntrinsicBounds(null, topDrawable, null, null);
        noMessageHint.setCompoundDrawablePadding(10);
      } else {
        noMessageHint.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.user_validate_ll) {// 用户验证消息，跳转到用户验证消息列表
      Intent intent = new Intent(getActivity(), ValidateMessageActivity.class);
      intent.putExtra("key_validate_msg_list_type", "1");
      startActivity(intent);
    } else if (v.getId() == R.id.class_validate_ll) {// 班级验证消息，跳转到班级验证消息列表
      Intent intent = new Intent(getActivity(), ValidateMessageActivity.class);
      intent.putExtra("key_validate_msg_list_type", "2");
      startActivity(intent);
    }
  }

  /**
   * Binds conversation rows and also serves as the row click, long-click and avatar click
   * listener. It uses the fragment's inflater, recentDao and delete dialog.
   */
  public class RecentAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,
      AdapterView.OnItemLongClickListener, View.OnClickListener {
    boolean isGroup = false;
    private List<ChatMsg> recentList;

    public RecentAdapter(List<ChatMsg> recentList, boolean isGroup) {
      this.recentList = recentList;
      this.isGroup = isGroup;
    }

    @Override
    public int getCount() {
      return recentList.size();
    }

    @Override
    public ChatMsg getItem(int position) {
      return recentList.get(position);
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {

      ViewHolder holder;
      // Standard view-holder reuse: a row is inflated only when no convertView is supplied;
      // otherwise its holder comes from the tag.
      if (v == null) {
        v = inflater.inflate(R.layout.item_message_recent, null, false);
        holder = new ViewHolder();
        holder.head = (ImageView) v.findViewById(R.id.recent_head);
        holder.has = (TextView) v.findViewById(R.id.recent_has);
        holder.name = (TextView) v.findViewById(R.id.recent_name);
        holder.msg = (TextView) v.findViewById(R.id.recent_msg);
        holder.time = (TextView) v.findViewById(R.id.recent_time);
        v.setTag(holder);
      } else {
        holder = (ViewHolder) v.getTag();
      }

      ChatMsg recent = recentList.get(position);
      String targetName = recent.getTargetName();
      // msgType "1" takes its avatar and name from the friend cache; "2" takes them from the group
      // cache, keyed by the target.
      if ("1".equals(recent.getMsgType())) {
        String remotePathHead = null;
        // Stored head paths are relative and are prefixed with SERVER_URL. With no path, null goes
        // to the loader, which then shows the empty-URI placeholder.
        if (StringUtil.notEmpty(DataApplication.getFrindHead(recent.getTarget()))) {
          remotePathHead = AppEnvironmentConfig.SERVER_URL
              + DataApplication.getFrindHead(recent.getTarget());
        }
        ImageLoader.getInstance().displayImage(remotePathHead, holder.head,
            personHeadDisplayOptions);
        // A missing name is looked up and written back onto the in-memory ChatMsg, so redraws of
        // this row reuse it.
        if (StringUtil.isEmpty(targetName)) {
          targetName = DataApplication.getFrindName(recent.getTarget());
          recent.setTargetName(targetName);
        }
      } else if ("2".equals(recent.getMsgType())) {
        // An empty string here has the same effect as null in the friend branch: the loader shows
        // the group placeholder.
        String remotePathHead = "";
        if (StringUtil.notEmpty(DataApplication.getGroupHead(recent.getTarget()))) {
          remotePathHead = AppEnvironmentConfig.SERVER_URL
              + DataApplication.getGroupHead(recent.getTarget());
        }
        ImageLoader.getInstance().displayImage(remotePathHead, holder.head, depHeadDisplayOption);
        if (StringUtil.isEmpty(recent.getTargetName())) {
          targetName = DataApplication.getGroupName(recent.getTarget());
          recent.setTargetName(targetName);
        }
      }

      // The head's tag carries the row's ChatMsg, which the adapter's onClick reads to choose a
      // detail page.
      holder.head.setTag(recent);
      holder.head.setOnClickListener(this);
      // For bodyType "1", text containing "<img src=" is shown as an emoticon label instead of raw
      // markup. Image ("2") and voice ("3") bodies show fixed labels.
      if ("1".equals(recent.getBodyType())) {
        if (StringUtil.notEmpty(recent.getMsg()) && recent.getMsg().contains("<img src=")) {
          holder.msg.setText("[表情]");
        } else {
          holder.msg.setText(recent.getMsg());
        }
      } else if ("2".equals(recent.getBodyType())) {
        holder.msg.setText("[图片]");
      } else if ("3".equals(recent.getBodyType())) {
        holder.msg.setText("[语音]");
      }
      try {
        // inTime is stored as "yyyy-MM-dd HH:mm:ss". Any parse or formatting exception blanks the
        // time cell instead of breaking the row.
        Date inTime = DateUtil.string2Date(recent.getInTime(), "yyyy-MM-dd HH:mm:ss");
        holder.time.setText(DateUtil.friendlyTime(inTime));
      } catch (Exception e) {
        holder.time.setText("");
        e.printStackTrace();
      }

      // A null unread count counts as 0 and hides the badge. Counts above 99 are capped, so 150
      // displays as "99".
      int hasNum = 0;
      if (recent.getMsgNum() != null) {
        hasNum = recent.getMsgNum();
      }
      holder.has.setVisibility(View.VISIBLE);

      if (hasNum > 99) {
        holder.has.setText("99");
      } else if (hasNum > 0) {
        holder.has.setText("" + hasNum);
      } else {
        holder.has.setVisibility(View.GONE);
      }

      holder.name.setText(targetName);
      return v;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
      // A null observer is ignored instead of being passed to the superclass.
      if (observer != null) {
        super.unregisterDataSetObserver(observer);
      }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // The row is marked read both in memory and in the database before the chat opens. The
      // reload in onResume then shows no badge.
      ChatMsg recent = recentList.get(position);
      recent.setMsgNum(0);
      recentDao.readedRecent(AppModel.getSelfAcc(), recent.getMsgId());
      Intent intent = new Intent(DataApplication.application, ChatActivity.class);
      intent.putExtra("key_chat_msg_obj", recent);
      startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
      final ChatMsg recent = recentList.get(position);
      // On devices where hasHoneycombMr is true, the Holo light dialog theme is used; otherwise
      // the default dialog theme applies.
      if (AppEnvironmentConfig.hasHoneycombMr()) {
        mDeleteDialog = new Dialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog);
      } else {
        mDeleteDialog = new Dialog(getActivity());
      }
      mDeleteDialog.setTitle("请选择移除类型");
      View viewDialog = LayoutInflater.from(DataApplication.application).inflate(
          R.layout.dialog_subject, null);
      mDeleteDialog.setContentView(viewDialog);
      mDeleteListView = (ListView) viewDialog.findViewById(R.id.dialog_list);

      mDeleteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          mDeleteDialog.dismiss();
          // This local variable shadows the field but is obtained from the same getInstance call.
          RecentDao recentDao = RecentDao.getInstance(DataApplication.application);
          // Position 0 removes only this conversation, keyed by the row's own self account and
          // msgId. Position 1 removes every conversation of the current account. Both then reload
          // the list and banners.
          if (position == 0) {
            recentDao.delSigleRecent(recent.getSelf(), recent.getMsgId());
            updateRecent();
          } else if (position == 1) {
            recentDao.delAllRecent(AppModel.getSelfAcc());
            updateRecent();
          }

        }
      });
      // The order of these options must match the position checks in the dialog's click listener.
      List<SysSubjectInfo> deleteLisInfoList = new ArrayList<>();
      SysSubjectInfo info1 = new SysSubjectInfo();
      info1.setSubName("移除本条");
      deleteLisInfoList.add(info1);
      SysSubjectInfo info2 = new SysSubjectInfo();
      info2.setSubName("移除全部");
      deleteLisInfoList.add(info2);
      mSubjectInfoAdapter = new SubjectInfoListAdapter(DataApplication.application,
          deleteLisInfoList);
      mDeleteListView.setAdapter(mSubjectInfoAdapter);
      mDeleteDialog.show();
      return true;
    }

    @Override
    public void onClick(View v) {
      // Avatar taps open detail pages. For msgType "1", the target is parsed as a user id. For
      // "2", a "2#" prefix means a class and "3#" an alumni group; the prefix is stripped before
      // parsing, so "2#15" opens class 15.
      if (v.getId() == R.id.recent_head) {
        ChatMsg recent = (ChatMsg) v.getTag();
        if (recent != null) {
          if ("1".equals(recent.getMsgType())) {
            Intent intent = new Intent(DataApplication.application,
                SchoolFriendMemberDetailActivity.class);
            intent.putExtra("key_user_id",
                Integer.valueOf(recent.getTarget()).intValue());
            startActivity(intent);
          } else if ("2".equals(recent.getMsgType())) {
            if (StringUtil.notEmpty(recent.getTarget())
                && recent.getTarget().startsWith("2#")) {
              Intent intent = new Intent(DataApplication.application,
                  SchoolFriendClassDetailActivity.class);
              intent.putExtra("key_class_id",
                  Integer.valueOf(recent.getTarget().replace("2#", "")).intValue());
              startActivity(intent);
            } else if (StringUtil.notEmpty(recent.getTarget())
                && recent.getTarget().startsWith("3#")) {
              Intent intent = new Intent(DataApplication.application,
                  SchoolFriendAlumniDetailActivity.class);
              intent.putExtra("key_alumni_id",
                  Integer.valueOf(recent.getTarget().replace("3#", "")).intValue());
              startActivity(intent);
            }
          }
        }
      }
    }

    /**
     * Caches a row's child views so getView avoids repeated findViewById calls on recycled rows.
     */
    private class ViewHolder {
      public ImageView head;
      public TextView has;
      public TextView name, msg, time;
    }
  }

}
