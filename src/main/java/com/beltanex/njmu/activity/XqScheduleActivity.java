/*
 * Shows schedule categories as a strip of radio-button tabs above a ViewPager holding one
 * XqSchedulePagerFragment per category, with a year-month picker on the title bar's right button.
 * The category list is read first from the cached JSON preference "xq_schedule_type" and then
 * requested from "/xqSchedule/loadType"; the reply comes back as message 1089 and overwrites that
 * cache. initNewsPagerView builds tabs and fragments only while pagerList is empty, and each tab's
 * id equals its page position, so onCheckedChanged and onPageSelected keep tab and page in step.
 * Selecting a page or confirming a month calls doLoadNewsList on the fragment at
 * currPagerViewItemIndex.
 */
package com.beltanex.njmu.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.android.framework.dto.HttpResponseEntity;
import com.beltanex.android.framework.util.DateUtil;
import com.beltanex.android.framework.util.JsonUtil;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.android.framework.widget.datepicker.PopWheelDatepicker;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.domain.XqScheduleTypeDto;
import com.beltanex.njmu.fragment.XqSchedulePagerFragment;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.TitleBar;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class XqScheduleActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, View.OnTouchListener {
	private int xqNewsType;
	/**
	 * 是否初次读取分类，主要为了避免第二次切换时重复初始化控件
	 */
	private boolean firstLoadType = true;
	/**
	 * 新闻的标题栏控件
	 */
	private TitleBar titleBar;
	/**
	 * 映射在标题栏中的分类Tab对象
	 */
	private RadioGroup newsNavigationTabs;
	/**
	 * ViewPager的Fragment集合，
	 * 主要用于在分类加载时去重
	 */
	private List<XqSchedulePagerFragment> pagerList = new ArrayList<XqSchedulePagerFragment>();
	/**
	 * Tab签栏导航Bar的外层RelativeLayout
	 */
	private RelativeLayout newsNavigationBar;
	/**
	 * Tabspec签TAB栏显示右边的更多按钮
	 */
	private ImageView tabspecMoreBtn;
	/**
	 * 分类TabSpec签所在的水平滚动条
	 */
	private HorizontalScrollView tabspecScroll;
	/**
	 * 内容主体显示的ViewPager
	 */
	private ViewPager newsPager;
	private List<Integer> tagDrawables = new ArrayList<Integer>();// 新闻分类的Tab图形列表
	private Integer[] tagsBackgrounds = { R.drawable.bg_news_tag_1, R.drawable.bg_news_tag_1,
			R.drawable.bg_news_tag_1, R.drawable.bg_news_tag_1, R.drawable.bg_news_tag_1 };
	/**
	 * Display width in pixels, captured in initializedData; compared against tab positions to
	 * decide scrolling and whether the more button shows.
	 */
	private int screenWidth;
	/**
	 * Category list the tabs and fragments were built from; onPageSelected indexes it by page
	 * position, so it must stay the same length and order as pagerList.
	 */
	private List<XqScheduleTypeDto> typeList = new ArrayList<XqScheduleTypeDto>();

	private String newsType;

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
		newsNavigationTabs = (RadioGroup) findViewById(R.id.news_navigation_tabs);
		newsNavigationBar = (RelativeLayout) findViewById(R.id.news_navigation_bar);
		tabspecScroll = (HorizontalScrollView) findViewById(R.id.news_tabspec_scroll);
		tabspecMoreBtn = (ImageView) findViewById(R.id.news_navigation_more_btn);
		newsPager = (ViewPager) findViewById(R.id.news_content_pagers);
		mTimeLayout = (RelativeLayout) findViewById(R.id.time_layout);
		tabspecMoreBtn.setOnClickListener(this);
		newsNavigationTabs.setOnCheckedChangeListener(this);
		tabspecScroll.setOnTouchListener(this);
	}

	@Override
	protected void initializedData() {
		// The tab strip shows an initial "yyyy-MM" text on the right button, which
		// BtnRightListener later parses back with the same pattern, so both formats must match.
		xqNewsType = getIntent().getIntExtra("key_xq_news_type", 0);
		titleBar.setTitleName(R.string.main_menu_plan);
		titleBar.setmActivity(this);
		titleBar.showBtnLeft(true);
		titleBar.showBtnRight(false);
		titleBar.getBtnRight().setText(com.beltanex.android.framework.util.DateUtil.dateToString(DateUtil.getDate(), "yyyy-MM"));
		Drawable rightDrawable = getResources().getDrawable(R.drawable.ic_arrow_down);

		titleBar.getBtnRight().setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable,
				null);
		titleBar.getBtnRight().setOnClickListener(new BtnRightListener());
		titleBar.getBtnRight().setGravity(Gravity.CENTER_VERTICAL);
		titleBar.getBtnRight().setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		titleBar.getBtnRight().setCompoundDrawablePadding(4);

		// The width is read before doLoadNewsType so that initNewsPagerView's tab checks already
		// have a screen width to compare against.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;

		doLoadNewsType(newsType);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume. Once the pager exists, the cached list no longer rebuilds tabs
		// (pagerList is non-empty) but still re-checks tab 0 and installs a fresh adapter.
		doLoadNewsType(newsType);

		// Only the page currently shown gets its list adapter notified; the loop acts just when i
		// equals the current item.
		if (pagerList != null && pagerList.size() > 0) {
			for (int i = 0; i < typeList.size(); i++) {
				int currIndex = newsPager.getCurrentItem();
				if (currIndex == i) {
					XqSchedulePagerFragment pagerFragment = pagerList.get(i);
					if (pagerFragment.getAdapter() != null) {
						pagerFragment.getAdapter().notifyDataSetChanged();
					}
				}
			}
		}
		// One-shot jump: the stored tab index is applied once, then reset to 0 so later resumes
		// open the first tab. An index of 3, for example, shows the fourth page.
		int tagsType = AppModel.getPrefInt("bulletin_tags_type", 0);
		newsPager.setCurrentItem(tagsType);
		AppModel.setPrefInt("bulletin_tags_type", 0);
	}

	@Override
	protected void onSuccessMessage(Message msg) {
		// Only the category request (what 1089) is handled; other successful messages are ignored.
		switch (msg.what) {
		case 1089:
			doLoadNewsTypeDone(msg);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onErrorMessage(Message msg) {
		// Shown for any failed request, regardless of which one it was.
		showToast("加载数据出现异常");
		hideProgress();
	}

	@Override
	public void onClick(View v) {
		if (v == tabspecMoreBtn) {// Tab更多按钮单击
			// Scrolls the strip so the fifth tab's (or the last tab's, if fewer) left edge, plus 10 px, is at the start.
			RadioButton rb = (RadioButton) newsNavigationTabs.getChildAt(Math.min(4, newsNavigationTabs.getChildCount() - 1));
			tabspecScroll.smoothScrollTo(rb.getLeft() + 10, 0);
			titleBar.hideRefresh();
		}
	}

	/**
	 * 初始化不同专题的图标颜色
	 */
	private void initTagColors(int size) {
		// Fills tagDrawables by cycling through tagsBackgrounds: with 7 categories and 5
		// backgrounds the indexes used are 0,1,2,3,4,0,1. Zero or negative size leaves the list
		// untouched.
		if (size > 0) {
			int tagsLength = tagsBackgrounds.length;
			tagDrawables.clear();
			for (int i = 0; i < size; i++) {
				int index = i % tagsLength;
				tagDrawables.add(tagsBackgrounds[index]);
			}
		}
	}

	/**
	 * 加载分类信息
	 */
	private void doLoadNewsType(String newsType) {

		// 先从本地加载数据
		String typeJsonStr = AppModel.getPrefString("xq_schedule_type", "");
		List<XqScheduleTypeDto> xqScheduleTypeDtos = JsonUtil.parseList(typeJsonStr,
				XqScheduleTypeDto.class);
		// A non-empty cache builds the pager immediately and clears firstLoadType, so the network
		// reply later only refreshes the cache.
		if (xqScheduleTypeDtos != null && xqScheduleTypeDtos.size() > 0) {
			initViewPager(xqScheduleTypeDtos);
			firstLoadType = false;
		}

		// 再从网络加载数据
		XqScheduleTypeDto typeParam = new XqScheduleTypeDto();
		typeParam.setTypeId(newsType);
		HttpRequestParam requestParam = new HttpRequestParam();
		requestParam.setUrl("/xqSchedule/loadType");
		requestParam.setWhat(1089);
		requestParam.setParams(typeParam);
		// The handler is registered under 1089 before sending, so the reply is routed to this
		// screen's onSuccessMessage.
		AppController.setUIHandler(Integer.valueOf(1089),
				mHandler);
		AppController.sendRequest(requestParam);
	}

	private void doLoadNewsTypeDone(Message msg) {

		HttpResponseEntity responseEntity = (HttpResponseEntity) msg.obj;

		String itemsJson = responseEntity.getItems();

		List<XqScheduleTypeDto> parsedList = JsonUtil.parseList(itemsJson, XqScheduleTypeDto.class);

		// A null parse leaves both the cache and the pager unchanged; an empty list is still
		// written to the cache.
		if (parsedList != null) {

			AppModel.setPrefString("xq_schedule_type", itemsJson);

			// The pager is built only once. If the cached type list already built it, the network
			// result only refreshes the cache and leaves typeList, the tabs and the fragments as
			// they are.
			if (firstLoadType) {
				initViewPager(parsedList);
			}
		}
	}

	/**
	 * 初始化ViewPager
	 * 
	 * @param typeList
	 */
	private void initViewPager(List<XqScheduleTypeDto> typeList) {
		// The list is also published on AppModel for other code that reads the categories.
		AppModel.xqScheduleTypeList = typeList;
		initNewsPagerView(typeList);
	}

	/**
	 * 初始化新闻分类的ViewPager相关的View信息
	 * 
	 * @param typeList
	 */
	private void initNewsPagerView(List<XqScheduleTypeDto> typeList) {
		LayoutInflater inflater = LayoutInflater.from(this);
		int index = 0;
		// With zero or one category the tab bar is hidden; it is never made visible again here.
		if (typeList.size() <= 1) {// 如只有一项内容，则影藏TAB签导航Bar
			newsNavigationBar.setVisibility(View.GONE);
		}
		if (pagerList != null && pagerList.size() == 0) {
			this.typeList = typeList;
			for (XqScheduleTypeDto dto : typeList) {
				RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
						RadioGroup.LayoutParams.FILL_PARENT);
				View tabspec = inflater.inflate(R.layout.news_navigation_tabspec, null);
				RadioButton navigationTab = (RadioButton) tabspec;
				navigationTab.setText(dto.getTypeName());
				// The tab id is set to its position so that a checked id can be used directly as a
				// ViewPager index.
				navigationTab.setId(index);
				newsNavigationTabs.addView(navigationTab, params);

				XqSchedulePagerFragment pagerFragment = XqSchedulePagerFragment.newInstance(dto,
						titleBar, index);
				pagerList.add(pagerFragment);
				index++;
			}
		}
		if (newsNavigationTabs.getChildCount() > 0) {
			newsNavigationTabs.check(0);
		}
		// A new adapter is set on every call even when tabs were not rebuilt; it reads pagerList,
		// so the pages stay the same fragments.
		NewsPagerAdapter pagerAdapter = new NewsPagerAdapter(getSupportFragmentManager());
		newsPager.setAdapter(pagerAdapter);
		newsPager.setOnPageChangeListener(pagerAdapter);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// checkedId is the page position because tabs were given ids 0..n-1.
		if (pagerList.size() >= checkedId) {
			newsPager.setCurrentItem(checkedId, true);
		}
		// The more button appears only when the tab strip extends past the screen width, e.g. a
		// right edge of 1300 px on a 1080 px screen.
		if (newsNavigationTabs.getRight() > screenWidth) {
			tabspecMoreBtn.setVisibility(View.VISIBLE);
		} else {
			tabspecMoreBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Page last selected; the date picker's OK handler reloads the fragment at this index.
	 */
	private int currPagerViewItemIndex = 0;

	private class NewsPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

		/**
		 * Constructor of <code>FragmentPagerAdapter</code>
		 * 
		 * @param fm
		 *            a new instance of FragmentManager.
		 */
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
			// check(index) keeps the tab highlight in step with swipes; it also triggers
			// onCheckedChanged, which asks for the same page again.
			currPagerViewItemIndex = index;
			newsNavigationTabs.check(index);
			XqScheduleTypeDto typeDto = typeList.get(currPagerViewItemIndex);
			// Category id "1" hides the month button; every other category shows it.
			if (titleBar != null && "1".equals(typeDto.getTypeId())) {
				titleBar.showBtnRight(false);
			} else {
				titleBar.showBtnRight(true);
			}

			RadioButton rb = (RadioButton) newsNavigationTabs.getChildAt(index);
			int rbLeft = rb.getLeft();
			// Tabs in the right half are scrolled to the strip's start, others reset it: with a
			// 1080 px screen a tab at left 600 scrolls to 600, one at 400 scrolls to 0.
			if (rbLeft > screenWidth / 2) {
				tabspecScroll.smoothScrollTo(rb.getLeft(), 0);
			} else {
				tabspecScroll.smoothScrollTo(0, 0);
			}
			// On the last page the more arrow points left, matching the right-end state set in
			// onTouch.
			if (index == pagerList.size() - 1) {
				tabspecMoreBtn.setImageResource(R.drawable.ic_news_navigation_more_left);
			} else {
				tabspecMoreBtn.setImageResource(R.drawable.ic_news_navigation_more_right);
			}

			// 刷新新闻数据
			NewsPagerAdapter pagerAdapter = (NewsPagerAdapter) newsPager.getAdapter();
			XqSchedulePagerFragment pagerFragment = pagerAdapter.getItem(currPagerViewItemIndex);
			pagerFragment.doLoadNewsList();

		}

		@Override
		public XqSchedulePagerFragment getItem(int position) {
			return pagerList.get(position);
		}

		// After the system recreates the screen the pager shows the fragments it restored, so the
		// list is pointed at the page shown and getItem reaches it.
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The super call returns either a new fragment from getItem or one the FragmentManager
			// already holds for this position.
			Object fragment = super.instantiateItem(container, position);
			pagerList.set(position, (XqSchedulePagerFragment) fragment);
			return fragment;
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
			HorizontalScrollView scrollView = (HorizontalScrollView) v;
			View view0 = scrollView.getChildAt(0);
			// At the right end when the content width is within scrollX + visible width + 2 px:
			// content 1500, view 1080, scrollX 420 gives 1500 <= 1502, so the left arrow shows.
			if (view0.getMeasuredWidth() <= scrollView.getScrollX() + scrollView.getWidth() + 2) {
				// 已滚动到最右端
				tabspecMoreBtn.setImageResource(R.drawable.ic_news_navigation_more_left);
			} else {
				tabspecMoreBtn.setImageResource(R.drawable.ic_news_navigation_more_right);
			}
			break;
		default:
			break;
		}
		// Returning false lets the HorizontalScrollView still handle the touch and scroll.
		return false;
	}

	/**
	 * 日历
	 */

	private RelativeLayout mTimeLayout;// 主布局
	private PopWheelDatepicker datepicker;

	/**
	 * Turns text of the form "YYYY年MM月..." into "YYYY-MM": the part before 年, a hyphen, then the
	 * part between 年 and 月. Input without 年 throws ArrayIndexOutOfBoundsException.
	 */
	String HandleTimeFormat(String time) {
		String[] arrTime = time.split("年");
		String[] arrMonth = arrTime[1].split("月");
		return arrTime[0] + "-" + arrMonth[0] ;
	}
	/**
	 * Same conversion as HandleTimeFormat; its result becomes the right button text, which must
	 * stay "yyyy-MM" for BtnRightListener to parse it.
	 */
	String HandleTimeFormat2(String time) {
		String[] arrTime = time.split("年");
		String[] arrMonth = arrTime[1].split("月");
		return arrTime[0] + "-" + arrMonth[0] ;
	}

	public class BtnRightListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Falls back to the current date when the button text is empty or fails to parse.
			Date date = new Date();
			String ym = titleBar.getBtnRight().getText().toString();
			if (StringUtil.notEmpty(ym)) {
				try {
					date = DateUtil.stringToDate(ym, "yyyy-MM");
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			// The picker opens at the month currently on the button and is anchored to
			// mTimeLayout, so initWidget must have run first.
			datepicker = new PopWheelDatepicker(XqScheduleActivity.this, date, TIME_PATTERN);

			datepicker.showAtLocation(mTimeLayout);
			datepicker.setOkListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// "dd" is appended to the wheel text before conversion; only the year and
					// month parts reach the result.
					timePattern = HandleTimeFormat(datepicker.getWheelMain().getTime()+"dd");
					titleBar.getBtnRight().setText(
							HandleTimeFormat2(datepicker.getWheelMain().getTime()+"dd"));
					datepicker.dismiss();

					// 刷新新闻数据
					NewsPagerAdapter pagerAdapter = (NewsPagerAdapter) newsPager.getAdapter();
					// Reloads only the page currently selected; other fragments pick up the new
					// month when their page is selected.
					XqSchedulePagerFragment pagerFragment = pagerAdapter.getItem(currPagerViewItemIndex);
					pagerFragment.doLoadNewsList();

				}
			});
		}
	}

	private String timePattern = "";

	/**
	 * Wheel pattern with year and month only; HandleTimeFormat relies on the 年 and 月 markers it
	 * produces.
	 */
	public final static String TIME_PATTERN = "yyyy年MM月";

}
