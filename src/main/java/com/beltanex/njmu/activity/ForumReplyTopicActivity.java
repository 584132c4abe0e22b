/*
 * Shows one reply post with its nested replies and lets the user add or delete nested replies. The
 * post and its list position arrive in the intent, and the cached children are shown at once
 * before a 1061 request reloads them from the server. Each successful load rebuilds the rows,
 * writes the fresh children into the PostDto and sets that DTO with the position as the activity
 * result. Sending (1062) and deleting (1065) go through static helpers on
 * MyFourmTopicDetailsActivity, and both reload the children on success. Tapping a row sets atPost,
 * which prefixes the next message with an <at> tag.
 */
package com.beltanex.njmu.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.android.framework.dto.HttpResponseEntity;
import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.android.framework.util.DateUtil;
import com.beltanex.android.framework.util.JsonUtil;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.domain.PostDto;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.TitleBar;
import com.beltanex.njmu.widget.waterfall.util.UIHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 一条回帖和它下面的全部回复：可以回复这条回帖或其中某条回复（消息前加 <at>名字</at>），
 * 回复者和话题作者可以删除回复。返回时把更新了回复的 PostDto 和它的位置 key_postion 交回帖子详情。
 */
public class ForumReplyTopicActivity extends BaseActivity implements View.OnClickListener {

	private TitleBar mTitleBar;
	private ImageView headImage;
	private TextView nickname;
	private ImageView floorHost;
	private TextView floor;
	private TextView date;
	private TextView replyBtn;
	private TextView content;
	private ProgressBar loading;
	private View replyLine;
	private LinearLayout replyLayout;

	private Button mFootPublish;
	private EditText mFootEditer;
	private ImageView mFace;
	private ForumFaceBar faceBar;
	private InputMethodManager imm;

	/** 被回复的回帖 */
	private PostDto dto;
	/** 它在帖子详情列表里的位置 */
	private int postion;
	/** 这条回帖下的回复 */
	private List<PostDto> childList = new ArrayList<PostDto>();
	/** 正在回复的那条回复，null 表示回复回帖本身 */
	private PostDto atPost;

	private DisplayImageOptions options;

	@Override
	protected int getLayoutId() {
		return R.layout.forum_activity_reply_topic;
	}

	@Override
	protected void initWidget() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setmActivity(this);
		mTitleBar.setTitleName(R.string.reply);

		headImage = (ImageView) findViewById(R.id.reply_forum_icon_head);
		nickname = (TextView) findViewById(R.id.post_pub_user_nickname);
		floorHost = (ImageView) findViewById(R.id.post_pub_floorhost);
		floor = (TextView) findViewById(R.id.post_pub_floor);
		date = (TextView) findViewById(R.id.post_pub_date);
		replyBtn = (TextView) findViewById(R.id.post_pub_reply);
		content = (TextView) findViewById(R.id.post_pub_content);
		loading = (ProgressBar) findViewById(R.id.post_pub_loading);
		replyLine = findViewById(R.id.item_forum_reply_line);
		replyLayout = (LinearLayout) findViewById(R.id.post_pub_layout);

		mFootPublish = (Button) findViewById(R.id.post_detail_foot_publish);
		mFootEditer = (EditText) findViewById(R.id.post_detail_foot_editer);
		mFace = (ImageView) findViewById(R.id.post_detail_foot_face);
		// The face bar owns the emoji grid and switches between it and the keyboard, and hideFace
		// is also called here after a send.
		faceBar = new ForumFaceBar(this, mFootEditer, mFace,
				(GridView) findViewById(R.id.post_detail_foot_faces_gridview));

		replyBtn.setOnClickListener(this);
		mFootPublish.setOnClickListener(this);
		mFace.setOnClickListener(this);

		// Avatars are drawn rounded with radius 10 and cached in memory and on disk, with the same
		// default background for loading, empty and failed images.
		options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(10))
				.showImageOnLoading(R.drawable.bg_image_default_background)
				.showImageForEmptyUri(R.drawable.bg_image_default_background)
				.showImageOnFail(R.drawable.bg_image_default_background)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
	}

	@Override
	protected void initializedData() {
		Bundle bundle = getIntent().getExtras();
		// The intent must carry key_forum_club_obj, because dto supplies the ids for every later
		// request and becomes the result.
		dto = (PostDto) bundle.getSerializable("key_forum_club_obj");
		postion = bundle.getInt("key_postion");

		nickname.setText(dto.getAuthor());
		floor.setText(dto.getFloor() + "楼");
		date.setText(DateUtil.friendlyTime(dto.getDateline()));
		content.setText(UIHelper.parseFaceByText(this, dto.getMessage()));
		// Shows the floor-host badge when this post's author also wrote the topic.
		floorHost.setVisibility(dto.getAuthorid() == dto.getTopicAuthorid() ? View.VISIBLE : View.GONE);
		// getPic is treated as a path under SERVER_URL.
		ImageLoader.getInstance().displayImage(AppEnvironmentConfig.SERVER_URL + dto.getPic(), headImage, options);
		if (dto.getChildren() != null) {
			childList.addAll(dto.getChildren());
		}
		// The caller's cached children appear immediately, and doLoadChildren then replaces them
		// with the server's list.
		showChildren();
		doLoadChildren();
	}

	@Override
	protected void onSuccessMessage(Message msg) {
		switch (msg.what) {
		case 1061:
			doLoadChildrenDone(msg);
			break;
		case 1062:
			hideProgress();
			// After a send: hide the keyboard and the face grid, clear the input, reset the @
			// target to the post itself, then reload so that the new reply appears.
			imm.hideSoftInputFromWindow(mFootEditer.getWindowToken(), 0);
			faceBar.hideFace();
			mFootEditer.setText("");
			setAtPost(null);
			doLoadChildren();
			break;
		case 1065:
			hideProgress();
			showToast("删除成功");
			doLoadChildren();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onErrorMessage(Message msg) {
		switch (msg.what) {
		case 1061:
			// On a load failure the previously shown rows stay, and only the spinner is hidden.
			loading.setVisibility(View.GONE);
			showToast("加载失败");
			break;
		case 1062:
			showToast("发送失败");
			break;
		case 1065:
			showToast("删除失败");
			break;
		default:
			break;
		}
		hideProgress();
	}

	/**
	 * 加载这条回帖下的全部回复
	 */
	private void doLoadChildren() {
		loading.setVisibility(View.VISIBLE);
		// A fresh PostDto carries just the three ids instead of the whole post with its children.
		PostDto pdto = new PostDto();
		pdto.setPid(dto.getPid());
		pdto.setTid(dto.getTid());
		pdto.setFid(dto.getFid());
		HttpRequestParam param = new HttpRequestParam();
		param.setUrl(AppEnvironmentConfig.SERVER_FORUM_URL + "/post/njmu/listPostChildren");
		param.setWhat(1061);
		param.setParams(pdto);
		AppController.setUIHandler(1061, mHandler);
		AppController.sendRequest(param);
	}

	private void doLoadChildrenDone(Message msg) {
		loading.setVisibility(View.GONE);
		HttpResponseEntity entity = (HttpResponseEntity) msg.obj;
		List<PostDto> list = JsonUtil.parseList(entity.getItems(), PostDto.class);
		// A null parse result keeps the old rows and sets no new result.
		if (list != null) {
			childList.clear();
			childList.addAll(list);
			// The same parsed list is also stored in AppModel.chlidreplyList.
			AppModel.chlidreplyList = list;
			showChildren();
			// 帖子详情里这一行换成更新后的回帖
			dto.setChildren(new ArrayList<PostDto>(childList));
			dto.setChildrenNum(childList.size());
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("key_forum_club_obj", dto);
			bundle.putInt("key_postion", postion);
			intent.putExtras(bundle);
			// The result is replaced on every successful load, so the last load before leaving
			// wins, and if no load succeeds the caller gets the default RESULT_CANCELED with no
			// data.
			setResult(RESULT_OK, intent);
		}
	}

	/**
	 * 显示回复：作者：内容（<at>名字</at> 显示为名字），时间；自己的回复可以删除，点一条回复就回复它
	 */
	private void showChildren() {
		// Clears all old rows first, so each call rebuilds the view exactly from childList.
		replyLayout.removeAllViews();
		// The divider shows only when there is at least one reply.
		replyLine.setVisibility(childList.size() > 0 ? View.VISIBLE : View.GONE);
		LayoutInflater inflater = LayoutInflater.from(this);
		int userId = AppModel.getUserId();
		for (final PostDto child : childList) {
			View view = inflater.inflate(R.layout.reply_listitem, replyLayout, false);
			TextView replyContent = (TextView) view.findViewById(R.id.reply_content);
			TextView replyDate = (TextView) view.findViewById(R.id.reply_date);
			ImageView delete = (ImageView) view.findViewById(R.id.reply_delete);

			// Names are HTML-encoded before Html.fromHtml, so characters such as < or & in a name
			// show as text instead of being parsed as markup.
			replyContent.setText(Html.fromHtml("<font color='#1F79C6'>" + htmlEncode(child.getAuthor()) + "</font>"));
			if (child.getAuthorid() == dto.getTopicAuthorid()) {
				// The drawable's resource id is written as the img src, and imageGetter parses it
				// back with Integer.parseInt to load the icon.
				replyContent.append(Html.fromHtml(" <img src=\"" + R.drawable.icon_floorhost + "\">", imageGetter, null));
			}
			replyContent.append(Html.fromHtml("<font color='#1F79C6'>：</font>"));
			// A null message is shown as empty text.
			String message = child.getMessage() == null ? "" : child.getMessage();
			// The match is non-greedy, so two tags in one message match separately. For
			// "<at>Li</at> ok", the first find appends "" and then a blue "@Li " and sets lastIdx
			// to 11, after which the tail " ok" is appended. Text between tags goes through face
			// parsing.
			Matcher m = Pattern.compile("<at>(.*?)</at>").matcher(message);
			int lastIdx = 0;
			while (m.find()) {
				replyContent.append(UIHelper.parseFaceByText(this, message.substring(lastIdx, m.start())));
				replyContent.append(Html.fromHtml("<font color='#1F79C6'>@" + htmlEncode(m.group(1)) + "</font> "));
				lastIdx = m.end();
			}
			replyContent.append(UIHelper.parseFaceByText(this, message.substring(lastIdx)));
			replyDate.setText(DateUtil.friendlyTime(child.getDateline()));

			// 自己的回复，或自己话题下的回复，可以删除（与帖子详情相同）
			if (child.getAuthorid() == userId || dto.getTopicAuthorid() == userId) {
				delete.setVisibility(View.VISIBLE);
				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDelete(child);
					}
				});
			} else {
				delete.setVisibility(View.GONE);
			}
			// Tapping any reply row makes it the @ target of the next message.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setAtPost(child);
				}
			});
			replyLayout.addView(view);
		}
	}

	/**
	 * Turns null into an empty string, so a missing author name shows nothing.
	 */
	private String htmlEncode(String text) {
		return text == null ? "" : TextUtils.htmlEncode(text);
	}

	private Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			// source is the resource id that showChildren wrote into the img tag as decimal text.
			Drawable d = getResources().getDrawable(Integer.parseInt(source));
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			return d;
		}
	};

	/**
	 * 设定要回复的那条回复（null 为回帖本身），提示在输入框里
	 */
	private void setAtPost(PostDto post) {
		// doReply reads atPost to decide whether to add the <at> prefix.
		atPost = post;
		if (post == null) {
			mFootEditer.setHint(R.string.reply_topic_hint);
		} else {
			mFootEditer.setHint("回复 " + post.getAuthor() + "：");
			mFootEditer.requestFocus();
			imm.showSoftInput(mFootEditer, 0);
		}
	}

	private void confirmDelete(final PostDto child) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定删除此回复吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showProgress("正在删除...");
				// The outcome comes back to onSuccessMessage or onErrorMessage under 1065.
				MyFourmTopicDetailsActivity.removePost(child, mHandler);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * 回复：回帖下的一条子回复
	 */
	private void doReply(String text) {
		showProgress("正在发送...");
		PostDto pdto = new PostDto();
		pdto.setFid(dto.getFid());
		pdto.setTid(dto.getTid());
		// parentId is always this post's pid, so a reply to a nested reply still nests under this
		// post, and atPost only changes the text.
		pdto.setParentId(dto.getPid());
		if (atPost != null) {
			// With atPost author "Li" and text "ok", the message becomes "<at>Li</at> ok", which
			// showChildren renders with a blue "@Li".
			text = "<at>" + atPost.getAuthor() + "</at> " + text;
		}
		pdto.setMessage(text);
		MyFourmTopicDetailsActivity.sendReply(pdto, 1062, mHandler);
	}

	@Override
	public void onClick(View v) {
		if (v == replyBtn) {
			// The reply button always targets the post itself, clearing any earlier @ target.
			setAtPost(null);
			mFootEditer.requestFocus();
			imm.showSoftInput(mFootEditer, 0);
		} else if (v == mFootPublish) {
			String text = mFootEditer.getText().toString();
			// A whitespace-only message is rejected, but a valid message is sent untrimmed.
			if (StringUtil.isEmpty(text.trim())) {
				showToast("请回复内容");
			} else {
				doReply(text);
			}
		} else if (v == mFace) {
			faceBar.showOrHideIMM();
		}
	}
}
