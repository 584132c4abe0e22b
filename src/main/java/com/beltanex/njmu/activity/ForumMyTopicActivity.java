/*
 * Shows one club's topics on three pages, one fragment each, with a RadioGroup of three tabs kept
 * in step with a ViewPager. The club arrives as a ForumAttentionDto under key_forum_myclub_obj.
 * Each fragment is built with the club and a type string from "0" to "2". Checking a tab moves the
 * pager, and the pager adapter, which also listens for page changes, is given the RadioGroup. The
 * title's right button asks the fragment on the current page to start a new post.
 */
package com.beltanex.njmu.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.adapter.MyTopicPagerListAdapter;
import com.beltanex.njmu.domain.ForumAttentionDto;
import com.beltanex.njmu.fragment.MytopicListFragment;
import com.beltanex.njmu.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个社团的话题：按发表时间、回复时间、精华三个页签；标题右边“发帖”。
 * key_forum_myclub_obj: 社团（ForumAttentionDto）
 */
public class ForumMyTopicActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,
		TitleBar.TitleBarOnClickListener {

	private TitleBar titleBar;
	private RadioGroup selectTag;
	private ViewPager viewPager;

	private ForumAttentionDto forum;
	private List<MytopicListFragment> pagerList = new ArrayList<MytopicListFragment>();

	@Override
	protected int getLayoutId() {
		return R.layout.forum_activity_myposts;
	}

	@Override
	protected void initWidget() {
		// The extra is required, because forum is used right away for the title and later for
		// every fragment.
		forum = (ForumAttentionDto) getIntent().getSerializableExtra("key_forum_myclub_obj");

		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setmActivity(this);
		titleBar.setTitleName(forum.getForumName());
		titleBar.showBtnRight(true);
		titleBar.getBtnRight().setText("发帖");
		titleBar.setmClickListener(this);

		selectTag = (RadioGroup) findViewById(R.id.mytopic_radiogroup);
		viewPager = (ViewPager) findViewById(R.id.forum_mytopic_pagers_details);
		selectTag.setOnCheckedChangeListener(this);
		// Checking the first tab calls onCheckedChanged, which asks the pager for page 0.
		selectTag.check(R.id.rb_my_topic_sendtime);
	}

	@Override
	protected void initializedData() {
		// 页签 "0" 发表时间，"1" 回复时间，"2" 精华
		for (int i = 0; i < 3; i++) {
			MytopicListFragment fragment = MytopicListFragment.newInstance(forum);
			Bundle bundle = new Bundle();
			// The page index and the type value are the same number, so pager position i always
			// shows topics of type i.
			bundle.putString("key_mytopic_type", "" + i);
			fragment.setArguments(bundle);
			pagerList.add(fragment);
		}
		MyTopicPagerListAdapter pageAdapter = new MyTopicPagerListAdapter(getSupportFragmentManager(),
				pagerList, selectTag);
		viewPager.setAdapter(pageAdapter);
		// The adapter also listens for page swipes and holds the RadioGroup, so that swiping can
		// update the checked tab.
		viewPager.setOnPageChangeListener(pageAdapter);
	}

	@Override
	protected void onSuccessMessage(Message msg) {
	}

	@Override
	protected void onErrorMessage(Message msg) {
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.rb_my_topic_sendtime) {
			viewPager.setCurrentItem(0, true);
		} else if (checkedId == R.id.rb_my_topic_replytime) {
			viewPager.setCurrentItem(1, true);
		} else if (checkedId == R.id.rb_my_topic_essencetopic) {
			viewPager.setCurrentItem(2, true);
		}
	}

	@Override
	public void onBtnLeftClick() {
		finish();
	}

	@Override
	public void onBtnRightClick() {
		// pagerList is the same list given to the pager adapter, so the current item index selects
		// the fragment that is on screen.
		pagerList.get(viewPager.getCurrentItem()).sendIntentForum();
	}
}
