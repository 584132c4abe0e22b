/*
 * Shows the free classrooms of one teaching building for one day as three swipeable pages
 * (morning, afternoon and evening), with a radio-button tab row kept in step with the pager. The
 * building name and code come from intent extras. The title bar's right button holds the selected
 * date as yyyy-MM-dd text and opens a wheel date picker. Loading checks AppModel.kxjsDetailsList
 * under the key date plus code and sends request 1030 only on a miss. Either way,
 * doLoadFcrDetailsListDone reads the list back under the button's date and hands that one list to
 * all three fragments.
 */
package com.beltanex.njmu.activity;

import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.android.framework.log.MyLog;
import com.beltanex.android.framework.util.DateUtil;
import com.beltanex.android.framework.widget.datepicker.PopWheelDatepicker;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.domain.KxjsInfoDto;
import com.beltanex.njmu.fragment.FreeClassroomDeatilsFragment;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.TitleBar;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 空闲教室详情直接展示为列表
 */
public class FreeClassRoomDeatilsActitity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {
	private final static String TAG = FreeClassRoomDeatilsActitity.class
			.getSimpleName();
	private TitleBar mTitleBar;
	private RadioGroup selectTag;// 上中下课横向标签
	/**
	 * The adapter receives this same list instance, so initPagerView clears and refills it in
	 * place. Its order is morning, afternoon, evening, matching page indexes 0, 1 and 2.
	 */
	private List<FreeClassroomDeatilsFragment> pagerList = new ArrayList<FreeClassroomDeatilsFragment>();
	private ViewPager viewPager;
	private String budilingName;
	private RelativeLayout relhole;
	private PopWheelDatepicker datepicker;
	private Date date = new Date();
	/**
	 * Headers of the five lesson columns. They are relabeled to lessons one to five, six to ten or
	 * eleven to fifteen depending on the visible page.
	 */
	private TextView lesonNumber1, lesonNumber2, lesonNumber3, lesonNumber4,
			lesonNumber5;
	private FreeClassroomDeatilsFragment amFrament, pmFrament, nightFrament;
	/**
	 * Rows for the currently loaded date, shared by all three fragments. After a load it is never
	 * null, because a missing or empty cache entry is replaced by an empty list.
	 */
	private List<KxjsInfoDto> deltalisList;
	/**
	 * Classroom code from the intent. It is appended directly to the yyyy-MM-dd string to form the
	 * cache key in AppModel.kxjsDetailsList.
	 */
	private String code;
	private String day;
	private RadioButton amBtn;

	@Override
	protected int getLayoutId() {
		return R.layout.acticity_free_classroom_details;
	}

	@Override
	protected void initWidget() {
		budilingName = getIntent().getStringExtra(
				"key_building_name");
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setmActivity(this);
		mTitleBar.setTitleName(budilingName);
		mTitleBar.showBtnLeft(true);
		mTitleBar.showBtnRight(true);

		relhole=(RelativeLayout) findViewById(R.id.free_classroom_details_all);
		selectTag = (RadioGroup) findViewById(R.id.free_classroom_radiogroup_details);
		viewPager = (ViewPager) findViewById(R.id.free_classroom_pagers_details);

		lesonNumber1 = (TextView) findViewById(R.id.lesson_content1);
		lesonNumber2 = (TextView) findViewById(R.id.lesson_content2);
		lesonNumber3 = (TextView) findViewById(R.id.lesson_content3);
		lesonNumber4 = (TextView) findViewById(R.id.lesson_content4);
		lesonNumber5 = (TextView) findViewById(R.id.lesson_content5);
		// Other code reads this text back as the selected date. doLoadFcrDetailsListDone builds
		// its cache key from it, and the date picker opens at it.
		mTitleBar.getBtnRight()
				.setText(DateUtil.dateToString(DateUtil.getDate(), "yyyy-MM-dd"));
		Drawable rightDrawable = getResources().getDrawable(
				R.drawable.ic_arrow_down);
		mTitleBar.getBtnRight().setCompoundDrawablesWithIntrinsicBounds(null,
				null, rightDrawable, null);
		mTitleBar.getBtnRight().setOnClickListener(new BtnRightListener());
		mTitleBar.getBtnRight().setGravity(Gravity.CENTER_VERTICAL);
		mTitleBar.getBtnRight().setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mTitleBar.getBtnRight().setCompoundDrawablePadding(4);

		amBtn = (RadioButton) findViewById(R.id.free_classroom_am);

		// The morning tab is checked before the listener is attached, so this first check does not
		// try to move the pager, which has no adapter yet.
		selectTag.check(R.id.free_classroom_am);
		selectTag.setOnCheckedChangeListener(this);
		code = getIntent().getStringExtra(
				"key_kxjs_code");
		day = DateUtil.dateToString(date, "yyyy-MM-dd");
		// 加载数据
		doLoadFcrDetailsList(day);
	}

	@Override
	protected void initializedData() {
	}

	/**
	 * 从服务器加载空闲教室详细列表信息
	 */
	private void doLoadFcrDetailsList(String date) {
		// A cached entry for this date and code skips the network. Otherwise request 1030 is sent,
		// and its reply reaches onSuccessMessage or onErrorMessage through mHandler, which was
		// registered for that code.
		if (AppModel.kxjsDetailsList.get(date + code) != null) {
			doLoadFcrDetailsListDone();
		} else {
			showProgress("正在加载...");
			HttpRequestParam param = new HttpRequestParam();
			KxjsInfoDto dto = new KxjsInfoDto();
			dto.setYearMonthDay(date);
			dto.setIds(code);
			dto.setTeachBuildingName(budilingName);
			param.setParams(dto);
			param.setUrl("/njmuInfo/kxjs/list");
			param.setWhat(1030);
			AppController.setUIHandler(1030, mHandler);
			AppController.sendRequest(param);
		}
	}

	@Override
	protected void onSuccessMessage(Message msg) {
		// The reply is not read from msg. The list is taken from the cache, so it is expected to
		// be stored under the button's date and code by the time what 1030 arrives.
		hideProgress();
		switch (msg.what) {
		case 1030:
			doLoadFcrDetailsListDone();
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	private void doLoadFcrDetailsListDone() {
		// The key comes from the button text, not from the date passed to doLoadFcrDetailsList.
		// The picker's OK handler writes the text before loading so that both agree.
		String btnDate = mTitleBar.getBtnRight().getText().toString();
		deltalisList = AppModel.kxjsDetailsList.get(btnDate + code);
		if (deltalisList == null || deltalisList.size() == 0) {
			deltalisList = new ArrayList<KxjsInfoDto>();
		}
		// 初始化内容布局
		initPagerView();
		// Returns the tab row to the morning tab after every load, whether the data came from the
		// cache or the server.
		amBtn.setChecked(true);
		hideProgress();
	}

	@Override
	protected void onErrorMessage(Message msg) {
		switch (msg.what) {
		case 1030:
			showToast("数据加载失败");
			break;

		default:
			break;
		}
		hideProgress();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps tab ids to pages 0, 1 and 2 and relabels the lesson columns. onPageSelected does
		// the reverse and each can trigger the other, so the labels in both places must stay
		// identical.
		if (checkedId == R.id.free_classroom_am) {
			viewPager.setCurrentItem(0, true);
			lesonNumber1.setText("一");
			lesonNumber2.setText("二");
			lesonNumber3.setText("三");
			lesonNumber4.setText("四");
			lesonNumber5.setText("五");
		} else if (checkedId == R.id.free_classroom_pm) {
			viewPager.setCurrentItem(1, true);
			lesonNumber1.setText("六");
			lesonNumber2.setText("七");
			lesonNumber3.setText("八");
			lesonNumber4.setText("九");
			lesonNumber5.setText("十");
		} else if (checkedId == R.id.free_classroom_night) {
			viewPager.setCurrentItem(2, true);
			lesonNumber1.setText("十一");
			lesonNumber2.setText("十二");
			lesonNumber3.setText("十三");
			lesonNumber4.setText("十四");
			lesonNumber5.setText("十五");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@SuppressWarnings("unchecked")
	private void initPagerView() {
		// 清空pageList清空,并重新添加
		pagerList.clear();
		// Each fragment is created once with type "1", "2" or "3". Later loads only call
		// refreshData, so all three show the same list for the chosen date.
		if (amFrament == null) {
			amFrament = FreeClassroomDeatilsFragment.newInstance("1",
					deltalisList);
		} else {
			amFrament.refreshData(deltalisList);
		}
		pagerList.add(amFrament);
		if (pmFrament == null) {
			pmFrament = FreeClassroomDeatilsFragment.newInstance("2",
					deltalisList);
		} else {
			pmFrament.refreshData(deltalisList);
		}
		pagerList.add(pmFrament);
		if (nightFrament == null) {
			nightFrament = FreeClassroomDeatilsFragment.newInstance("3",
					deltalisList);
		} else {
			nightFrament.refreshData(deltalisList);
		}
		pagerList.add(nightFrament);
		// A new adapter is set on every load. It also becomes the page-change listener that moves
		// the tab row when the user swipes.
		FreeClassroomPagerDetailsListAdapter pageAdapter = new FreeClassroomPagerDetailsListAdapter(
				getSupportFragmentManager(), pagerList, selectTag);
		viewPager.setAdapter(pageAdapter);
		viewPager.setOnPageChangeListener(pageAdapter);
	}

	/**
	 * fragment
	 */
	public class FreeClassroomPagerDetailsListAdapter extends
			FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
		private List<FreeClassroomDeatilsFragment> pagerList;
		private RadioGroup selectTag;

		@SuppressWarnings("unchecked")
		public FreeClassroomPagerDetailsListAdapter(FragmentManager fm,
				List<FreeClassroomDeatilsFragment> pagerList, RadioGroup selectTag) {
			super(fm);
			this.pagerList = pagerList;
			this.selectTag = selectTag;
		}

		@Override
		public int getCount() {
			return pagerList.size();
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public Fragment getItem(int arg0) {
			return pagerList.get(arg0);
		}

		// After the system recreates the screen the pager shows the fragments it restored, so the
		// page shown is given this load's list too.
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			FreeClassroomDeatilsFragment fragment = (FreeClassroomDeatilsFragment) super.instantiateItem(container, position);
			fragment.refreshData(deltalisList);
			return fragment;
		}

		@Override
		public void onPageSelected(int arg0) {
			// Page 0 checks the morning tab and lessons one to five, page 1 afternoon and six to
			// ten, page 2 evening and eleven to fifteen, matching onCheckedChanged.
			if (arg0 == 0) {
				selectTag.check(R.id.free_classroom_am);
				lesonNumber1.setText("一");
				lesonNumber2.setText("二");
				lesonNumber3.setText("三");
				lesonNumber4.setText("四");
				lesonNumber5.setText("五");
			} else if (arg0 == 1) {
				selectTag.check(R.id.free_classroom_pm);
				lesonNumber1.setText("六");
				lesonNumber2.setText("七");
				lesonNumber3.setText("八");
				lesonNumber4.setText("九");
				lesonNumber5.setText("十");
			} else if (arg0 == 2) {
				selectTag.check(R.id.free_classroom_night);
				lesonNumber1.setText("十一");
				lesonNumber2.setText("十二");
				lesonNumber3.setText("十三");
				lesonNumber4.setText("十四");
				lesonNumber5.setText("十五");
			}
		}
	}

	public class BtnRightListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The picker opens at the date currently shown on the button, parsed back from its
			// yyyy-MM-dd text.
			String s = mTitleBar.getBtnRight().getText().toString();
			Date btnDate1 = null;
			try {
				btnDate1 = DateUtil.stringToDate(s, "yyyy-MM-dd");
				datepicker = new PopWheelDatepicker(
						FreeClassRoomDeatilsActitity.this, btnDate1,
						"yyyy-MM-dd");
			} catch (ParseException e) {
				MyLog.e(TAG,"");
			}
			datepicker.showAtLocation(relhole);
			// On OK the chosen date is written to the button first, because the load builds its
			// cache key from that text. The list for that date is then loaded and the picker
			// closed.
			datepicker.setOkListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 获得选择的日期
					String picterTime = datepicker.getWheelMain().getTime();
					mTitleBar.getBtnRight().setText(picterTime);
					doLoadFcrDetailsList(picterTime);
					datepicker.dismiss();
				}
			});
		}

	}

}
