/*
 * Shows the clubs the current user follows and reloads them each time the screen resumes,
 * including after returning from the club list or a club's topics. Loading goes out under what
 * 1049, but its success handler copies AppModel.myForumList rather than reading the message.
 * Unfollowing asks for confirmation, sends under 1048 and reloads the list on success. The static
 * sendAttentionRequest builds every club-follow request, both here and in ForumAllClubActivity. It
 * registers the handler under the request's what code with AppController before sending.
 */
package com.beltanex.njmu.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.adapter.MyForumListAdapter;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.domain.ForumAttentionDto;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 校内社团：我关注的社团。点“进入”看社团的话题，点图标可取消关注，标题右边进入未关注的社团列表。
 */
public class ForumMyAttentionListActivity extends BaseActivity implements TitleBar.TitleBarOnClickListener {

	private TitleBar mTitleBar;
	private ListView mListView;
	private RelativeLayout mNoData;

	/**
	 * Backing list for the adapter, cleared and refilled on each 1049 success.
	 */
	private List<ForumAttentionDto> list = new ArrayList<ForumAttentionDto>();
	private MyForumListAdapter mAdapter;

	@Override
	protected int getLayoutId() {
		return R.layout.forum_activity_login;
	}

	@Override
	protected void initWidget() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setmActivity(this);
		mTitleBar.setTitleName(R.string.forum_login_titils);
		mTitleBar.showBtnRight(true);
		mTitleBar.getBtnRight().setText("更多社团");
		mTitleBar.setmClickListener(this);

		mListView = (ListView) findViewById(R.id.forum_login_listview);
		mNoData = (RelativeLayout) findViewById(R.id.rel_in_no_data);
		mAdapter = new MyForumListAdapter(this, list, enterClickListener, iconClickListener);
		mListView.setAdapter(mAdapter);
		// With no rows the ListView shows the no-data panel in its place.
		mListView.setEmptyView(mNoData);
	}

	/**
	 * Nothing is loaded here, because onResume also runs after creation and does the first load.
	 */
	@Override
	protected void initializedData() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从社团列表关注或话题里回来都重新加载
		doLoadMyForumList();
	}

	@Override
	protected void onSuccessMessage(Message msg) {
		switch (msg.what) {
		case 1049:
			hideProgress();
			list.clear();
			// A null model list shows as an empty list, which brings up the no-data panel.
			if (AppModel.myForumList != null) {
				list.addAll(AppModel.myForumList);
			}
			mAdapter.notifyDataSetChanged();
			break;
		case 1048:
			hideProgress();
			showToast("已取消关注");
			// After unfollowing, the list is reloaded from the server rather than the row being
			// dropped locally, so the rows always come from the latest 1049 load.
			doLoadMyForumList();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onErrorMessage(Message msg) {
		switch (msg.what) {
		case 1049:
			showToast("加载失败");
			break;
		case 1048:
			showToast("取消关注失败");
			break;
		default:
			break;
		}
		hideProgress();
	}

	/**
	 * 我关注的社团
	 */
	private void doLoadMyForumList() {
		showProgress("正在加载...");
		sendAttentionRequest(mHandler, AppEnvironmentConfig.SERVER_FORUM_URL + "/attention/list", 1049, null);
	}

	/**
	 * 取消关注
	 */
	private void doCancelAttention(ForumAttentionDto forum) {
		showProgress("正在提交...");
		sendAttentionRequest(mHandler, AppEnvironmentConfig.SERVER_FORUM_URL + "/attention/del", 1048, forum.getFid());
	}

	/**
	 * 社团关注的请求（这里和 ForumAllClubActivity 共用）：带当前用户，关注和取消关注还带社团 fid
	 */
	static void sendAttentionRequest(Handler handler, String url, int what, Integer fid) {
		// fid stays null for the list requests (1046, 1049) and carries the club id for insert and
		// delete, so one DTO shape serves all four requests.
		ForumAttentionDto dto = new ForumAttentionDto();
		dto.setUserId(AppModel.getUserId());
		dto.setFid(fid);
		HttpRequestParam param = new HttpRequestParam();
		param.setUrl(url);
		param.setWhat(what);
		param.setParams(dto);
		// The handler is registered under the same what code that the request carries, and this
		// must happen before sendRequest.
		AppController.setUIHandler(what, handler);
		AppController.sendRequest(param);
	}

	/** 进入社团 */
	private View.OnClickListener enterClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ForumAttentionDto dto = (ForumAttentionDto) v.getTag();
			if (dto != null) {
				Intent intent = new Intent(ForumMyAttentionListActivity.this, ForumMyTopicActivity.class);
				// ForumMyTopicActivity reads this key back with getSerializableExtra and casts it
				// to ForumAttentionDto.
				intent.putExtra("key_forum_myclub_obj", dto);
				startActivity(intent);
			}
		}
	};

	/** 点图标：取消关注 */
	private View.OnClickListener iconClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The DTO is held as final so that the dialog's positive-button listener can pass it
			// to doCancelAttention.
			final ForumAttentionDto dto = (ForumAttentionDto) v.getTag();
			if (dto == null) {
				return;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(ForumMyAttentionListActivity.this);
			builder.setTitle(dto.getForumName());
			builder.setMessage("确定不再关注此社团吗？");
			builder.setPositiveButton(R.string.forum_myclub_exit, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					doCancelAttention(dto);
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

	@Override
	public void onBtnLeftClick() {
		finish();
	}

	@Override
	public void onBtnRightClick() {
		// Opens the list of clubs not yet followed, and clubs followed there show up here through
		// the reload in onResume.
		startActivity(new Intent(this, ForumAllClubActivity.class));
	}
}
