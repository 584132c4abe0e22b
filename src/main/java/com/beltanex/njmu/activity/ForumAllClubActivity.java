/*
 * Lists the clubs the current user does not follow yet and lets each row follow one.
 * initializedData requests the list under what code 1046, and onSuccessMessage puts the parsed
 * items into both AppModel.forumList and the adapter's list. A row click sends a follow request
 * under 1047 through ForumMyAttentionListActivity.sendAttentionRequest, which registers mHandler
 * for that code. On success, the row whose fid matches the fid carried by the sent request is
 * removed.
 */
package com.beltanex.njmu.activity;

import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.beltanex.android.framework.dto.HttpResponseEntity;
import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.android.framework.util.JsonUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.adapter.AllForumListAdapter;
import com.beltanex.njmu.domain.ForumAttentionDto;
import com.beltanex.njmu.domain.ForumDto;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 还没有关注的社团，每行可以关注。关注后该社团从列表中去掉，出现在“我关注的社团”里。
 */
public class ForumAllClubActivity extends BaseActivity {

	private TitleBar mTitleBar;
	private ListView mListView;

	/**
	 * Handed to the adapter in initWidget and afterwards only changed in place (clear, addAll,
	 * remove), each time followed by notifyDataSetChanged.
	 */
	private List<ForumDto> list = new ArrayList<ForumDto>();
	private AllForumListAdapter mAdapter;

	@Override
	protected int getLayoutId() {
		return R.layout.forum_activity_allclub;
	}

	@Override
	protected void initWidget() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setmActivity(this);
		mTitleBar.setTitleName(R.string.into_shetuan);

		mListView = (ListView) findViewById(R.id.forum_all_club_listview);
		mAdapter = new AllForumListAdapter(this, list, attentionClickListener);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void initializedData() {
		doLoadForumList();
	}

	@Override
	protected void onSuccessMessage(Message msg) {
		hideProgress();
		switch (msg.what) {
		case 1046: {
			HttpResponseEntity entity = (HttpResponseEntity) msg.obj;
			List<ForumDto> forumList = JsonUtil.parseList(entity.getItems(), ForumDto.class);
			// A null parse result leaves the shown rows and AppModel.forumList as they were, while
			// an empty list clears the rows.
			if (forumList != null) {
				AppModel.forumList = forumList;
				list.clear();
				list.addAll(forumList);
				mAdapter.notifyDataSetChanged();
			}
			break;
		}
		case 1047: {
			showToast("关注成功");
			HttpResponseEntity entity = (HttpResponseEntity) msg.obj;
			// The reply does not say which club was followed, so the fid is read back from the
			// ForumAttentionDto that sendAttentionRequest put into the request params.
			ForumAttentionDto dto = (ForumAttentionDto) entity.getRequestParam().getParams();
			for (int i = 0; i < list.size(); i++) {
				// The fid is compared by value with equals, and the loop stops at the first match,
				// so at most one row is dropped.
				if (dto.getFid().equals(list.get(i).getFid())) {
					list.remove(i);
					break;
				}
			}
			mAdapter.notifyDataSetChanged();
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onErrorMessage(Message msg) {
		switch (msg.what) {
		case 1046:
			showToast("加载失败");
			break;
		case 1047:
			showToast("关注失败");
			break;
		default:
			break;
		}
		hideProgress();
	}

	/**
	 * 未关注的社团
	 */
	private void doLoadForumList() {
		showProgress("正在加载...");
		ForumMyAttentionListActivity.sendAttentionRequest(mHandler,
				AppEnvironmentConfig.SERVER_FORUM_URL + "/forum/njmu/noAttention", 1046, null);
	}

	/** 关注 */
	private View.OnClickListener attentionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The adapter tags each follow button with its ForumDto, and a view without that tag
			// does nothing.
			ForumDto forum = (ForumDto) v.getTag();
			if (forum != null) {
				showProgress("正在提交...");
				ForumMyAttentionListActivity.sendAttentionRequest(mHandler,
						AppEnvironmentConfig.SERVER_FORUM_URL + "/attention/insert", 1047, forum.getFid());
			}
		}
	};
}
