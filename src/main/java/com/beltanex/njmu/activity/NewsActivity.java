/*
 * Shows news bulletins as swipeable pages, one per bulletin type, above a scrollable row of
 * radio-button tabs that stays in step with the pager. The category comes from the launching
 * intent and picks the title. On every resume the type list is read from a preference cache and
 * also requested from the server under message code 1011; the reply reaches doLoadNewsTypeDone
 * through onSuccessMessage. The first list to arrive, cached or fetched, builds the tabs and
 * fragments. Tab ids equal page positions, so the tab listener and the page listener address each
 * other by index.
 */
package com.beltanex.njmu.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.android.framework.dto.HttpResponseEntity;
import com.beltanex.android.framework.util.JsonUtil;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.domain.BulletinTypeDto;
import com.beltanex.njmu.fragment.NewsPagerFragment;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻动态界面
 */
public class NewsActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
		View.OnTouchListener {
	private TitleBar titleBar;
	private RelativeLayout newsNavigationBar;
	private RadioGroup newsNavigationTabs;
	private HorizontalScrollView tabspecScroll;
	private ImageView tabspecMoreBtn; // 显示选项卡图标
	private ViewPager newsPager;
	private String newsType;
	/**
	 * Stays true until a cached list has built the pager; while true, the server reply builds it
	 * instead.
	 */
	private boolean firstLoadType = true;
	private NewsPagerAdapter pagerAdapter;

	private List<Fragment> pagerList = new ArrayList<Fragment>();
	/**
	 * Background per tab, filled by initTagColors so that it lines up with tab positions.
	 */
	private List<Integer> tagDrawables = new ArrayList<Integer>();
	/**
	 * Palette cycled by initTagColors; its length sets how often the colors repeat.
	 */
	private Integer[] tagsBackgrounds = new Integer[] { R.drawable.bg_news_tag_1, R.drawable.bg_news_tag_1,
			R.drawable.bg_news_tag_1, R.drawable.bg_news_tag_1, R.drawable.bg_news_tag_1 };
	private int screenWidth;
	/**
	 * Page index to open on resume, read from preferences.
	 */
	private int tagsType = 0;
	/**
	 * Last type list parsed from the server reply; onResume uses its size when it refreshes the
	 * current page.
	 */
	private List<BulletinTypeDto> typeList = new ArrayList<BulletinTypeDto>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_news;
	}

	@Override
	protected void initWidget() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setmActivity(this);
		titleBar.showBtnLeft(true);
		titleBar.showBtnRight(true);
		titleBar.getBtnRight().setBackgroundResource(R.drawable.ic_news_refresh);
		newsNavigationTabs = (RadioGroup) findViewById(R.id.news_navigation_tabs);
		newsNavigationBar = (RelativeLayout) findViewById(R.id.news_navigation_bar);
		tabspecScroll = (HorizontalScrollView) findViewById(R.id.news_tabspec_scroll);
		tabspecMoreBtn = (ImageView) findViewById(R.id.news_navigation_more_btn);
		newsPager = (ViewPager) findViewById(R.id.news_content_pagers);
		tabspecMoreBtn.setOnClickListener(this);
		newsNavigationTabs.setOnCheckedChangeListener(this);
		tabspecScroll.setOnTouchListener(this);
	}

	@Override
	protected void initializedData() {
		// A missing or empty category falls back to "0", which also keys the cache and the
		// request.
		newsType = getIntent().getStringExtra("key_news_type");
		if (StringUtil.isEmpty(newsType)) {
			newsType = "0";
		}
		if ("2".equals(newsType)) {
			titleBar.setTitleName(R.string.main_menu_school_news);
		} else if ("1".equals(newsType)) {
			titleBar.setTitleName(R.string.main_menu_notice);
		} else {
			titleBar.setTitleName(R.string.main_menu_love);
		}
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Width in pixels, used to decide strip scrolling and whether the more button is shown.
		screenWidth = metrics.widthPixels;
	}

	@Override
	protected void onSuccessMessage(Message msg) {
		switch (msg.what) {
		case 1011:
			doLoadNewsTypeDone(msg);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the request is sent again each time the screen comes back to
		// the front.
		doLoadNewsType(newsType);
		// Only the fragment at the current pager position is told to redraw its list.
		if (pagerList != null && pagerList.size() > 0) {
			for (int i = 0; i < typeList.size(); i++) {// 刷新当前新闻列表
				if (newsPager.getCurrentItem() == i) {
					NewsPagerFragment fragment = (NewsPagerFragment) pagerList.get(i);
					if (fragment.getAdapter() != null) {
						fragment.getAdapter().notifyDataSetChanged();
					}
				}
			}
		}
		// 回到当前界面后进入指定标签内容
		tagsType = AppModel.getPrefInt("bulletin_tags_type", 0);
		newsPager.setCurrentItem(tagsType);
		// Resetting to 0 makes a stored tab choice apply to a single resume; later resumes open
		// the first page.
		AppModel.setPrefInt("bulletin_tags_type", 0);
	}

	@Override
	protected void onErrorMessage(Message msg) {
		showToast("加载数据出现异常");
		hideProgress();
	}

	@Override
	public void onClick(View v) {
		if (v == tabspecMoreBtn) {
			// Targets the fifth tab, or the last one when there are fewer, and scrolls 10 pixels
			// past its left edge to reveal the tabs beyond it.
			RadioButton tabspec = (RadioButton) newsNavigationTabs.getChildAt(Math.min(4, newsNavigationTabs.getChildCount() - 1));
			tabspecScroll.smoothScrollTo(tabspec.getLeft() + 10, 0);
			titleBar.hideRefresh();
		}
	}

	/**
	 * 初始新闻动态标签颜色
	 * 
	 * @param size
	 */
	private void initTagColors(int size) {
		// A size of zero or less leaves the previous list untouched.
		if (size > 0) {
			int tagsLength = tagsBackgrounds.length;
			tagDrawables.clear();
			for (int i = 0; i < size; i++) {
				// Colors repeat by position: with five entries, seven tabs get indices
				// 0,1,2,3,4,0,1.
				int index = i % tagsLength;
				tagDrawables.add(tagsBackgrounds[index]);
			}
		}
	}

	/********************************** 新闻动态标签加载开始 **********************************/
	/**
	 * 加载新闻动态标签
	 */
	private void doLoadNewsType(String type) {
		// The cache key joins the prefix with the category, so each category keeps its own list.
		String newsTypeJson = AppModel.getPrefString("news_type_list" + type, "");
		List<BulletinTypeDto> typeList = JsonUtil.parseList(newsTypeJson, BulletinTypeDto.class);
		// A usable cached list shows the tabs at once, without waiting for the network.
		if ((typeList != null) && (typeList.size() > 0)) {
			initViewPager(typeList);
			firstLoadType = false;
		}
		BulletinTypeDto dto = new BulletinTypeDto();
		dto.setType(type);
		HttpRequestParam param = new HttpRequestParam();
		param.setUrl("/bulletin/type/list");
		param.setWhat(1011);
		param.setParams(dto);
		// The handler is registered for code 1011 before the request is sent, so the reply is
		// routed to onSuccessMessage.
		AppController.setUIHandler(1011, mHandler);
		AppController.sendRequest(param);
	}

	/**
	 * 新闻动态标签加载完成
	 * 
	 * @param msg
	 */
	private void doLoadNewsTypeDone(Message msg) {
		HttpResponseEntity entity = (HttpResponseEntity) msg.obj;
		String items = entity.getItems();
		// Replaces the field even when the pager was already built from the cache.
		typeList = JsonUtil.parseList(items, BulletinTypeDto.class);
		if (typeList != null) {
			// Only a reply that parses is cached, under the same category key that doLoadNewsType
			// reads.
			AppModel.setPrefString("news_type_list" + newsType, items);
			// When the cache already built the pager, the fresh list is only stored here.
			if (firstLoadType) {
				initViewPager(typeList);
			}
		}
	}

	private void initViewPager(List<BulletinTypeDto> typeList) {
		// Publishes the list through the shared AppModel field before the tabs are built.
		AppModel.newsTypeList = typeList;
		// Colors must exist before initNewsPagerView, which reads one for each tab position.
		initTagColors(typeList.size());
		initNewsPagerView(typeList);
	}

	/********************************** 新闻动态标签加载结束 **********************************/

	/**
	 * 初始化新闻动态页
	 * 
	 * @param typeList
	 */
	private void initNewsPagerView(List<BulletinTypeDto> typeList) {
		LayoutInflater inflater = LayoutInflater.from(this);
		int i = 0;
		// With one type or none, the whole tab bar is hidden.
		if (typeList.size() <= 1) {
			newsNavigationBar.setVisibility(View.GONE);
		}
		// Tabs and fragments are created only while pagerList is empty, so later calls reuse them
		// instead of adding duplicates.
		if ((pagerList != null) && (pagerList.size() == 0)) {
			for (BulletinTypeDto dto : typeList) {
				RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
						RadioGroup.LayoutParams.MATCH_PARENT);
				RadioButton tabspec = (RadioButton) inflater.inflate(R.layout.news_navigation_tabspec, null);
				tabspec.setText(dto.getName());
				// The id equals the position, and onCheckedChanged treats it as the page index.
				tabspec.setId(i);
				newsNavigationTabs.addView(tabspec, params);
				dto.setTagColor(tagDrawables.get(i));
				NewsPagerFragment fragment = NewsPagerFragment.newInstance(dto, titleBar, i);
				pagerList.add(fragment);
				i++;
			}
		}
		if (newsNavigationTabs.getChildCount() > 0) {
			// Checking the first tab fires onCheckedChanged, which moves the pager to page 0.
			newsNavigationTabs.check(0);// 默认选中第一个标签
		}
		// Each call attaches a new adapter that serves the same fragments from pagerList.
		pagerAdapter = new NewsPagerAdapter(getSupportFragmentManager());
		newsPager.setAdapter(pagerAdapter);
		newsPager.setOnPageChangeListener(pagerAdapter);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Tab ids are page positions, so the checked id is used directly as the target page.
		if (pagerList.size() >= checkedId) {
			newsPager.setCurrentItem(checkedId, true);
		}
		// The more button appears only when the tab row extends past the right edge of the screen.
		if (newsNavigationTabs.getRight() > screenWidth) {
			tabspecMoreBtn.setVisibility(View.VISIBLE);
		} else {
			tabspecMoreBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Serves fragments from pagerList and, as the page listener, moves the tab selection and strip
	 * scroll to follow swipes.
	 */
	private class NewsPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

		public NewsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int index) {
			// Checking the tab triggers onCheckedChanged, which asks the pager for the page it
			// already shows.
			newsNavigationTabs.check(index);
			RadioButton rb = (RadioButton) newsNavigationTabs.getChildAt(index);
			int rbLeft = rb.getLeft();
			// Tabs right of mid-screen are scrolled to the start. With width 1080, a tab whose
			// left edge is at 600 (more than 540) scrolls the strip to 600, while a tab at 300
			// resets it to 0.
			if (rbLeft > screenWidth / 2) {
				tabspecScroll.smoothScrollTo(rb.getLeft(), 0);
			} else {
				tabspecScroll.smoothScrollTo(0, 0);
			}
			// On the last page the arrow points left; on any other page it points right.
			if (index == (pagerList.size() - 1)) {
				tabspecMoreBtn.setImageResource(R.drawable.ic_news_navigation_more_left);
			} else {
				tabspecMoreBtn.setImageResource(R.drawable.ic_news_navigation_more_right);
			}
		}

		@Override
		public Fragment getItem(int position) {
			return pagerList.get(position);
		}

		@Override
		public int getCount() {
			return pagerList.size();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// 判断是否已经滑动到了最后
			View view = ((HorizontalScrollView) v).getChildAt(0);
			// Content within 2 pixels of the visible right edge counts as the end. With content
			// 1500, width 1080 and scroll 419, 1500 <= 1501, so the left arrow is shown.
			if (view.getMeasuredWidth() <= v.getScrollX() + v.getWidth() + 2) {
				tabspecMoreBtn.setImageResource(R.drawable.ic_news_navigation_more_left);
			} else {
				tabspecMoreBtn.setImageResource(R.drawable.ic_news_navigation_more_right);
			}
			break;
		default:
			break;
		}
		// Returning false leaves the touch to the scroll view, so it still scrolls.
		return false;
	}
}
