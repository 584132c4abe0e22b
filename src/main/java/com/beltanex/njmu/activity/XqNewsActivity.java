/*
 * Shows the anniversary news as a row of radio-button tabs above a swipeable pager, with one
 * XqNewsPagerFragment per news category. The category list is first built from a cached JSON
 * string in preferences. It is then requested from the server under message code 1020, and the
 * reply is cached; the reply builds the pager only when no cached list built it already. Tab ids
 * equal page indexes, so onCheckedChanged and onPageSelected keep tab and page in step. The scroll
 * view's touch handler and the more button manage the strip's arrow icon.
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
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.domain.BulletinTypeDto;
import com.beltanex.njmu.fragment.XqNewsPagerFragment;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class XqNewsActivity extends BaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, View.OnTouchListener {
	
	/**
	 * Stays true until a cached type list has built the pager; while it is true, the server reply
	 * in doLoadNewsTypeDone builds the pager instead of only refreshing the cache.
	 */
	private boolean firstLoadType = true;
	private TitleBar titleBar;
	private ImageView tabspecMoreBtn;
	private ViewPager newsPager;
	private List<Fragment> pagerList = new ArrayList<Fragment>();
	private RadioGroup newsNavigationTabs;
	private RelativeLayout newsNavigationBar;
	private HorizontalScrollView tabspecScroll;
	
	private String newsType;
	private List<Integer> tagDrawables = new ArrayList<Integer>();
	/**
	 * Background drawables handed out to categories in turn by initTagColors; all five entries
	 * name the same drawable.
	 */
	private Integer[] tagsBackgrounds = { R.drawable.bg_news_tag_1,
			R.drawable.bg_news_tag_1, R.drawable.bg_news_tag_1,
			R.drawable.bg_news_tag_1, R.drawable.bg_news_tag_1 };
	/**
	 * Screen width in pixels, used to decide when the tab strip overflows and when a selected tab
	 * must be scrolled into view.
	 */
	private int screenWidth;
	/**
	 * Last type list parsed from a server reply; onResume walks its size to find the fragment of
	 * the visible page.
	 */
	private List<BulletinTypeDto> typeList = new ArrayList<BulletinTypeDto>();
	private int xqNewsType;
	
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
		newsNavigationTabs = (RadioGroup) this.findViewById(R.id.news_navigation_tabs);
		newsNavigationBar = (RelativeLayout) this.findViewById(R.id.news_navigation_bar);
		tabspecScroll = (HorizontalScrollView) this.findViewById(R.id.news_tabspec_scroll);
		tabspecMoreBtn = (ImageView) this.findViewById(R.id.news_navigation_more_btn);
		newsPager = (ViewPager) this.findViewById(R.id.news_content_pagers);
		tabspecMoreBtn.setOnClickListener(this);
		newsNavigationTabs.setOnCheckedChangeListener(this);
		tabspecScroll.setOnTouchListener(this);
	}

	@Override
	protected void initializedData() {
		xqNewsType = getIntent().getIntExtra("key_xq_news_type", 0);
		// Any type other than 2 or 3 requests category "1"; for 2 or 3 newsType stays null and is
		// passed to doLoadNewsType as it is.
		if (3 != xqNewsType && 2 != xqNewsType) {
			newsType = "1"; // 校庆新闻的类别
		}
		
		titleBar.setTitleName(R.string.title_xq_news);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		doLoadNewsType(newsType);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs the load again on every resume, so the cached tabs are reapplied and the server is
		// asked again; initNewsPagerView skips adding tabs once pagerList is filled.
		doLoadNewsType(newsType);
		if (pagerList != null && pagerList.size() > 0) {
			// Finds the fragment of the visible page and refreshes its list adapter, if that
			// fragment has one yet.
			for (int i = 0; i < typeList.size(); i++) {
				if (newsPager.getCurrentItem() == i) {
					XqNewsPagerFragment fragment = (XqNewsPagerFragment) pagerList.get(i);
					if (fragment.getAdapter() != null) {
						fragment.getAdapter().notifyDataSetChanged();
					}
				}
			}
		}
		// A page index left in preferences selects the starting page once; writing 0 back makes
		// later resumes start at the first page.
		int tagsType = AppModel.getPrefInt("bulletin_tags_type", 0);
		newsPager.setCurrentItem(tagsType);
		AppModel.setPrefInt("bulletin_tags_type", 0);
	}

	@Override
	protected void onSuccessMessage(Message msg) {
		switch (msg.what) {
		// 1020 is the code that doLoadNewsType registers and sends with its request.
		case 1020:
			doLoadNewsTypeDone(msg);
			break;
		}
	}

	@Override
	protected void onErrorMessage(Message msg) {
		showToast("加载数据出现异常");
		hideProgress();
	}

	@Override
	public void onClick(View v) {
		if (v == tabspecMoreBtn) {
			// Scrolls to the fifth tab, or to the last tab when there are fewer than five.
			RadioButton tabspec = (RadioButton) newsNavigationTabs.getChildAt(Math.min(4, newsNavigationTabs.getChildCount() - 1));
			tabspecScroll.smoothScrollTo(tabspec.getLeft() + 10, 0);
			titleBar.hideRefresh();
		}
	}

	/**
	 * Fills tagDrawables with one background per category, cycling through tagsBackgrounds: for 7
	 * categories the indices are 0,1,2,3,4,0,1. A size of 0 leaves the previous list untouched.
	 */
	private void initTagColors(int size) {
		if (size > 0) {
			int tagsLength = tagsBackgrounds.length;
			tagDrawables.clear();
			for (int i = 0; i < size; i++) {
				int index = i%tagsLength;
				tagDrawables.add(tagsBackgrounds[index]);
			}
		}
		
	}

	/**
	 * Builds the pager at once from the cached list under news_type_list_xq when that list is
	 * non-empty, then always sends the request for fresh types; the reply comes back through
	 * mHandler as message 1020. The local typeList hides the field of the same name.
	 */
	private void doLoadNewsType(String type) {
		String newsTypeJson = AppModel.getPrefString("news_type_list_xq", "");
		List<BulletinTypeDto> typeList = JsonUtil.parseList(newsTypeJson,
				BulletinTypeDto.class);
		if (typeList != null && typeList.size() > 0) {
			initViewPager(typeList); // 加载缓存
			firstLoadType = false;
		}
		BulletinTypeDto dto = new BulletinTypeDto();
		dto.setType(type);
		HttpRequestParam param = new HttpRequestParam();
		param.setUrl("/bulletin/xq/type/list");
		param.setWhat(1020);
		param.setParams(dto);
		AppController.setUIHandler(Integer.valueOf(1020), mHandler);
		AppController.sendRequest(param);
	}

	private void doLoadNewsTypeDone(Message msg) {
		HttpResponseEntity entity = (HttpResponseEntity) msg.obj;
		String items = entity.getItems();
		// A non-null reply overwrites the cache; the pager is built here only when no cached list
		// built it first, so a changed list shows up on a later load.
		typeList = JsonUtil.parseList(items, BulletinTypeDto.class);
		if (typeList != null) {
			AppModel.setPrefString("news_type_list_xq", items);
			if (firstLoadType) {
				initViewPager(typeList); // 加载单位数据
			}
		}
	}

	private void initViewPager(List<BulletinTypeDto> typeList) {
		// initTagColors must run before initNewsPagerView, because the latter reads tagDrawables
		// by category index.
		AppModel.newsTypeList = typeList;
		initTagColors(typeList.size());
		initNewsPagerView(typeList);
	}

	private void initNewsPagerView(List<BulletinTypeDto> typeList) {
		LayoutInflater inflater = LayoutInflater.from(this);
		int i = 0;
		// 如果只有一个新闻版块，则不显示新闻导航条。类似单位要闻、部门要闻
		if (typeList.size() <= 1) {
			newsNavigationBar.setVisibility(View.GONE);
		}
		
		if (pagerList != null && pagerList.size() == 0) { // 避免多次加入Fragment
			// Each category gets a tab whose id is its index i, the tag color at that index and a
			// fragment created with the same index, so tab ids, page positions and pagerList
			// indexes all match.
			for (BulletinTypeDto dto : typeList) {
				RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.MATCH_PARENT);
				// 创建tabspec
				RadioButton tabspec = (RadioButton) inflater.inflate(R.layout.news_navigation_tabspec, null);
				tabspec.setText(dto.getName());
				tabspec.setId(i);
				newsNavigationTabs.addView(tabspec, params); // 加入RadioGroup
				dto.setTagColor(tagDrawables.get(i));
				XqNewsPagerFragment fragment = XqNewsPagerFragment.newInstance(dto,  titleBar, i);
				pagerList.add(fragment); // 新闻版块对应的Fragment
				i++;
			}
		}
		// Checks the first tab; the listener set in initWidget then runs onCheckedChanged.
		if (newsNavigationTabs.getChildCount() > 0) {
			newsNavigationTabs.check(0);
		}
		// A new adapter is set on every call, even when pagerList was already filled; the same
		// object also serves as the page change listener.
		NewsPagerAdapter pagerAdapter = new NewsPagerAdapter(getSupportFragmentManager());
		newsPager.setAdapter(pagerAdapter);
		newsPager.setOnPageChangeListener(pagerAdapter);
	}

	/**
	 * Serves pages straight from pagerList and, as the pager's page listener, keeps the tab strip
	 * in step with swipes.
	 */
	private class NewsPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

		public NewsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int index) {
			newsNavigationTabs.check(index); // 选择NavigationTab
			RadioButton rb = (RadioButton) newsNavigationTabs.getChildAt(index);
			// A tab whose left edge lies past half the screen width is scrolled to the strip's
			// left edge; any other tab resets the strip to 0. With a 1080-pixel screen, a tab at
			// 600 scrolls to 600 and a tab at 300 scrolls to 0.
			int rbLeft = rb.getLeft();
			// 如果RadioButton在屏幕之外，则滑动toSelect位置
			if (rbLeft > screenWidth / 2) {
				tabspecScroll.smoothScrollTo(rb.getLeft(), 0);
			} else {
				tabspecScroll.smoothScrollTo(0, 0);
			}
			// 这里设置是否显示向右箭头
			if (index == pagerList.size() - 1) {
				// On the last page the arrow points left, since no tabs remain to the right.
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

	/**
	 * Tab ids are page indexes, so checking a tab moves the pager to that page with animation.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (pagerList.size() >= checkedId) {
			// 关联点击事件和滑屏之间的关系，点击TabSpec后选择对应的PageView
			newsPager.setCurrentItem(checkedId, true);
		}
		// 重新布局
		if (newsNavigationTabs.getRight() > screenWidth) {
			// The more button shows only when the tab group's right edge lies beyond the screen
			// width, that is when the tabs overflow the strip.
			tabspecMoreBtn.setVisibility(View.VISIBLE);
		} else {
			tabspecMoreBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// On each move the arrow points left once the visible window reaches the content's
			// right end, allowing 2 pixels of slack: content 1500 wide, view 1080 wide and scrollX
			// 419 give 1500 <= 1501. Returning false lets the scroll view handle the touch as
			// usual.
			View view = ((HorizontalScrollView) v).getChildAt(0);
			// 是否显示右向箭头
			if (view.getMeasuredWidth() <= v.getScrollX() + v.getWidth() + 2) {
				// 处于最右端
				tabspecMoreBtn.setImageResource(R.drawable.ic_news_navigation_more_left);
			} else {
				tabspecMoreBtn.setImageResource(R.drawable.ic_news_navigation_more_right);
			}
			break;
		}
		return false;
	}

}
