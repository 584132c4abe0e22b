/*
 * Shows one forum topic with its replies, and lets the user post a reply, delete a reply or delete
 * the whole topic. The topic arrives in the launching intent. Each request goes through
 * AppController tagged with a what code, and its response comes back through mHandler to
 * onSuccessMessage or onErrorMessage. The flags isRefresh, isMore and isReply record which action
 * started a reply-list load. updateListData reads them to decide whether the new page replaces the
 * rows, extends them, merges into them or first builds the adapter. replyList holds only the last
 * page received, and its size compared with pageSize drives the footer hint and whether another
 * page is fetched.
 */
package com.beltanex.njmu.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.beltanex.njmu.adapter.MyForumTopicDeatilListAdapter;
import com.beltanex.njmu.constants.BoundKeyConstants;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.domain.PostDto;
import com.beltanex.njmu.domain.TopicAttachmentDto;
import com.beltanex.njmu.domain.TopicDto;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.PullToRefreshListView;
import com.beltanex.njmu.widget.TitleBar;
import com.beltanex.njmu.widget.waterfall.util.UIHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Listens for pull-to-refresh and load-more through setPullToRefreshListViewListener in
 * initWidget; the item-click listener is attached only once updateListData first builds the
 * adapter.
 */
public class MyFourmTopicDetailsActivity extends BaseActivity implements PullToRefreshListView.PullToRefreshListViewListener, AdapterView.OnItemClickListener {
	private TitleBar mTitleBar;
	private PullToRefreshListView listView;
	private ProgressBar footerProgressBar;
	private TextView footerHintText;
	/**
	 * onRefresh sets this flag, onLoadMore sets isMore and doReplyTopicDone sets isReply.
	 * updateListData tests them in that order and clears the one it handles. When none is set, the
	 * response is treated as the first load.
	 */
	private boolean isRefresh = false;
	private boolean isMore = false;
	private boolean isReply=false;
	private TopicDto dto;
	/**
	 * Rows per reply request; comparing a page's size with this value decides whether more pages
	 * may exist.
	 */
	private Integer pageSize = 15;
	/**
	 * Zero-based page last asked for by onLoadMore, and reused by doReplyTopicDone when it reloads
	 * after a reply.
	 */
	private Integer pageIndex = 0;
	/**
	 * Only the most recently parsed page, reassigned on each reply response; onItemClick and the
	 * hint logic read its size.
	 */
	private List<PostDto> replyList = new ArrayList<PostDto>();
	/**
	 * Rows behind the reply adapter; updateListData edits this list in place and then calls
	 * notifyDataSetChanged.
	 */
	private List<PostDto> replyListData = new ArrayList<PostDto>();
	private MyForumTopicDeatilListAdapter adapter; // 主题适配器
	private View headView;
	private TextView subject;
	private TextView date;
	private TextView commentCount;
	private ImageView headImage;
	private TextView topicName;
	private TextView date2;
	private TextView content;
	private TextView delete;
	private ImageView image;
	private TextView topicNum;
	private DisplayImageOptions options;
	/**
	 * Full-size attachment URL opened by imageClick; widths and heights hold the thumbnail size
	 * parsed from shortSize.
	 */
	private String imageUrl;
	private int widths;
	private int heights;
	private String topicType;
	private LinearLayout mFooter;// 底部评论
	private ImageView mFace;
	private GridView mGridView;
	private EditText mFootEditer;
	private String replyContent;
	private Button mFootPublish;
	private ImageView mAt;
	private ForumFaceBar faceBar;
	private InputMethodManager imm;

	@Override
	protected int getLayoutId() {
		return R.layout.forum_activity_topic_details;
	}

	@Override
	protected void initWidget() {
		// Kept so doReplyTopicDone can hide the soft keyboard after a reply is sent.
		imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setmActivity(this);
		mTitleBar.setTitleName("帖子详情");
		mTitleBar.showBtnLeft(true);
		mTitleBar.showBtnRight(true);
		listView = (PullToRefreshListView) findViewById(R.id.myforum_topic_details_listview);
		// The footer view belongs to PullToRefreshListView; its spinner and hint text report
		// paging state throughout the class.
		footerProgressBar = (ProgressBar) listView.getmFooterView().findViewById(R.id.listview_footer_progressbar);
		footerHintText = (TextView) listView.getmFooterView().findViewById(R.id.listview_footer_hint_textview);

		// Topic header inflated without a parent and added to the list as a header view, so the
		// topic body scrolls together with its replies.
		headView = View.inflate(this, R.layout.topic_detail_head, null);
		subject = (TextView) headView.findViewById(R.id.topic_detail_subject);
		date = (TextView) headView.findViewById(R.id.topic_detail_time);
		commentCount = (TextView) headView.findViewById(R.id.topic_detail_comment_count);
		topicNum = (TextView) headView.findViewById(R.id.forum_topic_number);
		headImage = (ImageView) headView.findViewById(R.id.topic_detail_user_head);
		topicName = (TextView) headView.findViewById(R.id.topic_detail_user_nickname);
		date2 = (TextView) headView.findViewById(R.id.topic_detail_date);
		content = (TextView) headView.findViewById(R.id.topic_detail_content);
		delete = (TextView) headView.findViewById(R.id.topic_detail_delete);
		image = (ImageView) headView.findViewById(R.id.topic_detail_image);
		mFooter = (LinearLayout) findViewById(R.id.post_detail_foot_layout);
		mFootPublish = (Button) findViewById(R.id.post_detail_foot_publish);
		mFootEditer = (EditText) findViewById(R.id.post_detail_foot_editer);
		mAt = (ImageView) findViewById(R.id.post_detail_foot_at);
		mFace = (ImageView) findViewById(R.id.post_detail_foot_face);
		mGridView = (GridView) findViewById(R.id.post_detail_foot_faces_gridview);
		// Links the emoji grid to the reply editor and the face button; facesClickListener and
		// doReplyTopicDone toggle and hide it.
		faceBar = new ForumFaceBar(this, mFootEditer, mFace, mGridView);
		listView.setPullToRefreshListViewListener(this);
		listView.addHeaderView(headView);
		mFace.setOnClickListener(facesClickListener);
		mFootPublish.setOnClickListener(publishClickListener);
		delete.setOnClickListener(delTopicClick);

		// Avatar options: corner radius 10, with one default background for loading, an empty URI
		// and failure, cached in memory and on disk.
		options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(10)).showImageOnLoading(R.drawable.bg_image_default_background)
				.showImageForEmptyUri(R.drawable.bg_image_default_background).showImageOnFail(R.drawable.bg_image_default_background).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
	}

	@Override
	protected void initializedData() {
		// getData must run first because both loads read dto.getTid(); the progress dialog is
		// hidden by the first response, whether success or error.
		getData();
		showProgress("正在加载...");
		doLoadTopicDetialsList();
		doLoadReplyList(0);
	}

	private void getData() {
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// If no topic was passed, dto becomes an empty TopicDto so later getTid and getFid calls
		// have an object to read; the toast still reports the topic as gone.
		dto = (TopicDto) bundle.getSerializable("key_forum_club_obj");
		topicType = bundle.getString("key_topic_type");
		if (dto != null) {
			mTitleBar.setTitleName(dto.getSubject());
			// The delete button is shown when the topic's author id matches the current user id,
			// or when its author name equals the logged-in account.
			if (dto.getAuthorid() == AppModel.getUserId() || (dto.getAuthor() != null && dto.getAuthor().equals(AppModel.getAccount()))) {
				delete.setVisibility(View.VISIBLE);
			} else {
				delete.setVisibility(View.GONE);
			}
		} else {
			dto = new TopicDto();
			showToast("改帖已被删除");
		}
	}

	/**
	 * 加载帖子的主题内容
	 */
	private void doLoadTopicDetialsList() {
		// The request body carries only the topic id; the handler is registered under 1055 before
		// sending so the response can be routed back.
		HttpRequestParam param = new HttpRequestParam();
		TopicDto tdto = new TopicDto();
		tdto.setTid(dto.getTid());
		param.setUrl(AppEnvironmentConfig.SERVER_FORUM_URL + "/topic/detail");
		param.setWhat(1055);
		param.setParams(tdto);
		AppController.setUIHandler(1055, mHandler);
		AppController.sendRequest(param);
	}

	private void doLoadTopicDetialsListDone(Message msg) {
		HttpResponseEntity entity = (HttpResponseEntity) msg.obj;
		String items = entity.getItems();
		// Only the first element of the returned list is used; if parsing yields nothing, the
		// header is left unfilled.
		TopicDto topicDto = JsonUtil.parseFirstFromJsonList(items, TopicDto.class);
		if (topicDto == null) {
			topicDto = new TopicDto();
		} else {
			listView.setAdapter(adapter);
			subject.setText(topicDto.getSubject());
			Date createTime = topicDto.getCreateTime();
			String createTimeContent2 = DateUtil.friendlyTime(createTime);
			date.setText(createTimeContent2);
			commentCount.setText(topicDto.getReplies() + "");
			topicName.setText(topicDto.getAuthor());
			// The avatar URL is SERVER_URL with the topic's relative pic path appended.
			String url = AppEnvironmentConfig.SERVER_URL + topicDto.getPic();

			ImageLoader.getInstance().displayImage(url, headImage, options);
			String topicContent = topicDto.getContent();
			if (topicContent != null) {
				// Body text goes through UIHelper.parseFaceByText before display; null content
				// leaves the view unchanged.
				content.setText(UIHelper.parseFaceByText(this, topicContent));
			}
			date2.setText(createTimeContent2);
			// The reply count is shown twice, in commentCount and in topicNum.
			topicNum.setText(topicDto.getReplies() + "");
			// Only the first attachment is displayed. It uses its own options with radius 2 and
			// separate drawables for loading and failure.
			List<TopicAttachmentDto> dtoList = topicDto.getAttachmentDtos();
			if (dtoList != null && dtoList.size() > 0) {
				TopicAttachmentDto imageDto = dtoList.get(0);
				DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(2))
						.showImageOnLoading(R.drawable.topic_url_image_loading).showImageForEmptyUri(R.drawable.topic_url_image_loading)
						.showImageOnFail(R.drawable.topic_url_image_loading_failed).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

				// The short attachment is shown as the thumbnail, while the full attachment URL is
				// kept for imageClick.
				String imurl = imageDto.getAttachmentShort();
				imageUrl = imageDto.getAttachment();
				String shortSize = imageDto.getShortSize();
				if (StringUtil.notEmpty(imurl)) {
					ViewGroup.LayoutParams para = image.getLayoutParams();
					// shortSize is read as "width,height", and the view is sized to twice each
					// value. For example, "120,80" gives 240 by 160 px. Without shortSize the view
					// is 300 by 300.
					if (!"".equals(shortSize) && shortSize != null) {
						String[] b = shortSize.split(",");
						if (b != null && !"".equals(b)) {
							String w = b[0];
							String h = b[1];
							widths = Integer.parseInt(w);
							heights = Integer.parseInt(h);
						}
						para.height = heights * 2;
						para.width = widths * 2;
					} else {
						para.height = 300;
						para.width = 300;
					}
					image.setLayoutParams(para);
					ImageLoader.getInstance().displayImage(imurl, image, options, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							// The tap-to-enlarge listener is attached only after the thumbnail
							// finishes loading, so a failed load leaves the image inert.
							image.setOnClickListener(imageClick);

						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});

				}
			}
		}
	}
	/**
	 * 加在回帖的内容
	 */
	private void doLoadReplyList(int index) {
		// The body carries topic id, zero-based page index and page size; the response returns
		// under 1056.
		HttpRequestParam param = new HttpRequestParam();
		TopicDto tdto = new TopicDto();
		tdto.setTid(dto.getTid());
		tdto.setPageIndex(index);
		tdto.setPageSize(pageSize);
		param.setUrl(AppEnvironmentConfig.SERVER_FORUM_URL + "/post/njmu/list");
		param.setWhat(1056);
		param.setParams(tdto);
		AppController.setUIHandler(1056, mHandler);
		AppController.sendRequest(param);
	}

	private void doLoadReplyListDone(Message msg) {
		// Stops the pull-to-refresh indicator on every successful reply response, whatever started
		// it.
		this.onLoad();
		HttpResponseEntity entity = (HttpResponseEntity) msg.obj;
		String items = entity.getItems();
		// Hint from the page size. An empty page gives load_empty, exactly 15 rows gives
		// load_more, and 1 to 14 gives load_full. If parsing gives null, an empty list is used and
		// the hint is left as it was.
		replyList = JsonUtil.parseList(items, PostDto.class);
		if (replyList != null) {
			if (replyList.size() == 0) {
				footerHintText.setText(R.string.load_empty);
			} else if (replyList.size() == pageSize) {
				footerHintText.setText(R.string.load_more);
			} else {
				footerHintText.setText(R.string.load_full);
			}
		} else {
			replyList = new ArrayList<PostDto>();
		}
		updateListData(replyList);
	}

	@Override
	protected void onSuccessMessage(Message msg) {
		// The progress dialog is hidden for every success before the response is dispatched by its
		// what code.
		hideProgress();
		switch (msg.what) {
		case 1055:
			doLoadTopicDetialsListDone(msg);
			break;
		case 1056:
			doLoadReplyListDone(msg);
			break;
		case 1060:
			doReplyTopicDone();
			break;
		case 1065: {
			showToast("删除成功");
			// The request params are the PostDto that removePost sent. They are read back from the
			// response and removed from the shown rows with List.remove, which matches by equals.
			HttpResponseEntity entity = (HttpResponseEntity) msg.obj;
			HttpRequestParam param = entity.getRequestParam();
			PostDto dto = (PostDto) param.getParams();
			replyListData.remove(dto);
			adapter.notifyDataSetChanged();
			break;
		}
		case 1066: {
			showToast("删除成功");
			// After the topic is deleted, the topic and its type go back to the caller with
			// RESULT_OK, and this screen closes.
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("key_forum_club_obj", this.dto);
			bundle.putString("key_topic_type", topicType);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onErrorMessage(Message msg) {
		switch (msg.what) {
		case 1055:
			showToast("加载失败");
			break;
		// Besides the toast, a failed reply load stops both list indicators and clears all three
		// flags, so the next reply response takes the first-load branch and rebuilds the adapter.
		case 1056:
			showToast("加载失败");
			listView.stopRefresh();
			listView.stopLoadMore();
			footerProgressBar.setVisibility(View.INVISIBLE);
			isRefresh = false;
			isMore = false;
			isReply = false;
			break;
		case 1060:
			showToast("发送失败");
			break;
		case 1065:
			showToast("删除失败");
			break;
		case 1066:
			showToast("删除失败");
			break;
		default:
			break;
		}
		hideProgress();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 根据上面发送过去的请求吗来区别

		if (resultCode == RESULT_OK) {

			switch (requestCode) {

			// Request code 113 is started by replyOnclick. The result carries the edited post and
			// its key_postion.
			case 113: {
				Bundle bundle = data.getExtras();
				PostDto dto = (PostDto) bundle.getSerializable("key_forum_club_obj");
				Integer postion = bundle.getInt("key_postion");
				replyListData.remove(postion);
				replyListData.set(postion, dto);
				adapter.notifyDataSetChanged();
				break;
			}
			}

		}
	}

	/**
	 * 跟新列表数据
	 */
	private void updateListData(List<PostDto> rList) {
		// Refresh: page 0 replaces every shown row.
		if (isRefresh) {
			if (rList != null) {
				replyListData.clear();
				replyListData.addAll(rList);
				adapter.notifyDataSetChanged();
				isRefresh = false;
			}
		} else if (isMore) {
			if (rList != null) {
				// Rows from pageIndex*pageSize onward are dropped before the page is appended, so
				// a page that was partly shown is not duplicated. For example, with 20 rows and
				// pageIndex 1, rows 15 to 19 go and page 1's rows are added. Math.min keeps the
				// start within the list.
				replyListData.subList(Math.min(pageIndex * pageSize, replyListData.size()), replyListData.size()).clear();
				replyListData.addAll(rList);
				// replyList is the same page as rList here, so its size decides whether more pages
				// may follow.
				if (replyList.size() == pageSize) {
					footerHintText.setText(R.string.load_more);
				} else {
					footerHintText.setText(R.string.load_full);
				}
			}
			// The adapter is notified, load-more is stopped and the spinner hidden even when rList
			// is null, so the footer never stays in its loading state.
			adapter.notifyDataSetChanged();
			listView.stopLoadMore();
			footerProgressBar.setVisibility(View.INVISIBLE);
			isMore = false;
		}else if(isReply){
			if (rList != null) {
				// After a reply, rows are merged by pid: each returned post overwrites the row
				// with the same pid, or is appended if none matches. For example, shown pids 1 to
				// 5 and a returned page of 1 to 6 update five rows and add one.
				for (PostDto post : rList) {
					boolean b=false;
					for(int i=0;i<replyListData.size();i++){
						if(post.getPid()==replyListData.get(i).getPid()){
							replyListData.set(i, post);
							b=true;
							break;
						}
					}
					if(!b){
						replyListData.add(post);
					}
				}
				if (replyList.size() == pageSize) {
					footerHintText.setText(R.string.load_more);
				} else {
					footerHintText.setText(R.string.load_full);
				}
			}
			adapter.notifyDataSetChanged();
			footerProgressBar.setVisibility(View.INVISIBLE);
			isReply = false;
		
		}else {
			// First load: builds the adapter with the image getter and the reply and delete
			// listeners, then attaches the item-click listener.
			hideProgress();
			if (rList != null && rList.size() == 0) {
				footerHintText.setText(R.string.load_empty);
				replyListData = rList;
			} else {
				/** 保存从服务器端加载到的数据到缓存 */

				List<PostDto> tempList = new ArrayList<PostDto>();
				// The page is copied before clear, so this still works even when rList is the same
				// list object as replyListData.
				tempList.addAll(rList);
				replyListData.clear();
				replyListData.addAll(tempList);
			}
			adapter = new MyForumTopicDeatilListAdapter(this, replyListData, imageGetter, replyOnclick, deleteOnClick);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
		}
	}

	@Override
	public void onRefresh() {
		isRefresh = true;
		// Clearing replyList means footer taps load nothing until page 0 returns, since its size
		// is then 0 rather than pageSize.
		replyList.clear();
		doLoadTopicDetialsList();
		doLoadReplyList(0);
	}

	@Override
	public void onLoadMore() {
		footerProgressBar.setVisibility(View.VISIBLE);
		footerHintText.setText(R.string.load_ing);
		isMore = true;
		// Pages are zero-based and counted from rows already shown. For example, 30 rows / 15
		// gives page 2. A partly filled last page (say 20 rows) gives 1, so that page is asked for
		// again and replaces its shown rows.
		pageIndex = replyListData.size() / pageSize;
		doLoadReplyList(pageIndex);
	}

	private void onLoad() {
		// 停止刷新动作，恢复底部栏为刷新之前的状态
		listView.stopRefresh();
		// 刷新刷新时间
		listView.setRefreshTime(DateUtil.getDetailDate());
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
		// Only taps on the footer do anything. Another page is fetched only when the last page
		// came back full; otherwise the hint just shows empty or full.
		if (view == listView.getmFooterView()) {
			if (replyList.size() == pageSize) {
				// 加载
				onLoadMore();
			} else {
				if (replyList.size() == 0) {
					footerHintText.setText(R.string.load_empty);
				} else {
					footerHintText.setText(R.string.load_full);
				}
			}
		}

	}

	// 图片显示
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			// The source string is parsed as a decimal drawable resource id. Bounds are set to the
			// intrinsic size so Html can draw the drawable; a non-numeric source throws
			// NumberFormatException.
			int id = Integer.parseInt(source);
			Drawable d = getResources().getDrawable(id);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			return d;
		}
	};
	private View.OnClickListener replyOnclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The row's reply TextView has a tag map holding the post and its position. Both are
			// forwarded to ForumReplyTopicActivity under request code 113, which onActivityResult
			// handles.
			TextView tv = (TextView) v.findViewById(R.id.my_forum_detalis_reply);
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) tv.getTag();
			PostDto dto = (PostDto) map.get("key_myforum_obj");
			Integer postion = (Integer) map.get(BoundKeyConstants.KEY_MYFORUM_POSTION);
			Intent intent = new Intent(MyFourmTopicDetailsActivity.this, ForumReplyTopicActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("key_forum_club_obj", dto);
			bundle.putInt("key_postion", postion);
			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			MyFourmTopicDetailsActivity.this.startActivityForResult(intent, 113);
		}
	};
	private View.OnClickListener imageClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent pictureintet = new Intent(MyFourmTopicDetailsActivity.this, SinglePictureViewActivity.class);
			pictureintet.putExtra("key_forum_image", "forumImage");
			// picture_url is added only when an attachment URL was loaded.
			if (imageUrl != null) {
				pictureintet.putExtra("picture_url", imageUrl);
			}
			pictureintet.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			MyFourmTopicDetailsActivity.this.startActivity(pictureintet);
		}
	};
	private View.OnClickListener delTopicClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(MyFourmTopicDetailsActivity.this);
			builder.setMessage("确定删除此帖吗？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The topic is identified by forum id and topic id, and the response returns
					// under 1066.
					TopicDto tDto = new TopicDto();
					tDto.setFid(dto.getFid());
					tDto.setTid(dto.getTid());
					// 服务器只许话题作者删除
					tDto.setAuthorid(AppModel.getUserId());
					HttpRequestParam param = new HttpRequestParam();
					param.setUrl(AppEnvironmentConfig.SERVER_FORUM_URL + "/topic/remove");
					param.setWhat(1066);
					param.setParams(tDto);
					AppController.setUIHandler(1066, mHandler);
					AppController.sendRequest(param);
					dialog.dismiss();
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
	};
	private View.OnClickListener deleteOnClick = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(MyFourmTopicDetailsActivity.this);
			builder.setMessage("确定删除此评论吗？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The clicked view's tag is the PostDto to delete, which deleteTopic reads.
					deleteTopic(v);
					dialog.dismiss();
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
	};
	private View.OnClickListener publishClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			replyContent = mFootEditer.getText().toString();
			// Empty text shows a toast and sends nothing.
			if (StringUtil.isEmpty(replyContent)) {
				showToast("请回复内容");
			} else {
				doReplyTopic();
			}
		}
	};
	private View.OnClickListener facesClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			faceBar.showOrHideIMM();
		}
	};

	/**
	 * 删除评论
	 */
	private void deleteTopic(View v) {
		PostDto dto = (PostDto) v.getTag();
		// A view without a PostDto tag sends no request.
		if (dto != null) {
			removePost(dto, mHandler);
		}
	}

	/**
	 * 删除一条回复（1065），回复页面也用
	 */
	static void removePost(PostDto dto, Handler handler) {
		// 服务器只许回复者或话题作者删除
		dto.setUserId(AppModel.getUserId());
		HttpRequestParam param = new HttpRequestParam();
		param.setUrl(AppEnvironmentConfig.SERVER_FORUM_URL + "/post/remove");
		param.setWhat(1065);
		param.setParams(dto);
		AppController.setUIHandler(1065, handler);
		AppController.sendRequest(param);
	}

	/**
	 * 完成回复
	 */
	private void doReplyTopicDone() {
		// Hides the keyboard and the emoji grid, and clears the editor once the server accepts the
		// reply.
		imm.hideSoftInputFromWindow(mFootEditer.getWindowToken(), 0);
		faceBar.hideFace();
		mFootEditer.setText("");
		isReply=true;
		// A full last page means the new reply lies beyond it, so only the hint changes. Otherwise
		// the current page is reloaded and merged into the shown rows by pid.
		if (replyList.size() == pageSize) {
			footerHintText.setText(R.string.load_more);
		} else {
			doLoadReplyList(pageIndex);
		}
	}

	/**
	 * 回复
	 */
	private void doReplyTopic() {
		// Only forum id, topic id and text are set here; sendReply fills in the author fields.
		PostDto pdto = new PostDto();
		pdto.setFid(dto.getFid());
		pdto.setTid(dto.getTid());
		pdto.setMessage(replyContent);
		sendReply(pdto, 1060, mHandler);
	}

	/**
	 * 以当前用户发出回复（回帖，或回复页面里回帖下的回复）
	 */
	static void sendReply(PostDto pdto, int what, Handler handler) {
		HttpRequestParam param = new HttpRequestParam();
		// The post is sent with blank mobile and address and havePic "NO", as the current user.
		// The author name falls back to the account when no user name is set.
		pdto.setAuthormobile("");
		pdto.setAuthoraddress("");
		pdto.setHavePic("NO");
		pdto.setAuthorid(AppModel.getUserId());
		if (StringUtil.isEmpty(AppModel.getCurrUserName())) {
			pdto.setAuthor(AppModel.getAccount());
		} else {
			pdto.setAuthor(AppModel.getCurrUserName());
		}
		param.setUrl(AppEnvironmentConfig.SERVER_FORUM_URL + "/post/njmu/add");
		param.setWhat(what);
		param.setParams(pdto);
		// Sent with attachment sending enabled but an empty attachment list. The response returns
		// under the caller's what code to the caller's handler.
		param.setSendAttachment(true);
		AppController.setUIHandler(what, handler);
		AppController.sendRequest(param, new ArrayList());
	}
}
