/*
 * Shows one teaching week's timetable as seven day pages in a ViewPager, with a row of day radio
 * buttons kept in step with the pages. Loading runs in a fixed order. getJxzList gets the
 * teaching-week list, either cached in AppModel.teachWeekDto or through request 1031.
 * getJxzListDone picks the current week's entry, and calcDay fills weekDay with its seven dates.
 * getXskb then gets that week's courses, cached in AppModel.xskbMap or through request 1032, and
 * getXskbDone groups them by date so initViewPage can build or refresh the day fragments. Picking
 * a week from the title-bar menu repeats the calcDay and getXskb steps for that week.
 */
package com.beltanex.njmu.activity;

import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.android.framework.util.DateUtil;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.adapter.CurriculumPagerListAdapter;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.domain.DateTeachWeekDto;
import com.beltanex.njmu.domain.TeachWeekDto;
import com.beltanex.njmu.domain.XskbInfoDto;
import com.beltanex.njmu.fragment.CurriculumFragment;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.EduWeekPopMenu;
import com.beltanex.njmu.widget.TitleBar;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CurriculumActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {

	private TitleBar mTitleBar;
	private TextView mMonth;
	private RadioGroup mRadioGroup;
	private RadioButton mMonday;
	private RadioButton mTuesday;
	private RadioButton mWednesday;
	private RadioButton mThursday;
	private RadioButton mFriday;
	private RadioButton mSaturday;
	private RadioButton mSunday;
	private ViewPager mViewPager;

	private TeachWeekDto teachWeekDto;
	private EduWeekPopMenu mPopMenu;
	/**
	 * Week entries from AppModel.teachWeekDto; their checked flag marks the week shown as selected
	 * in the pop menu.
	 */
	private List<DateTeachWeekDto> dateTeachWeekDtoList;
	/**
	 * Index of the selected week in dateTeachWeekDtoList, passed to the pop menu so it opens on
	 * that row.
	 */
	private int currentWeekPosition;

	private List<XskbInfoDto> xskbInfoDtoList;

	private CurriculumPagerListAdapter adapter;
	private List<CurriculumFragment> pageList = new ArrayList<CurriculumFragment>();

	/**
	 * Teaching week number parsed from a DTO string; it is both the key into AppModel.xskbMap and
	 * the week sent with the course request.
	 */
	private int currentWeek;
	/**
	 * The day fragments are kept across week changes, so a later week calls refreshData on them
	 * instead of creating new ones.
	 */
	private CurriculumFragment mondayFragment;
	private CurriculumFragment tuesdayFragment;
	private CurriculumFragment wednesdayFragment;
	private CurriculumFragment thursdayFragment;
	private CurriculumFragment fridayFragment;
	private CurriculumFragment saturdayFragment;
	private CurriculumFragment sundayFragment;
	/**
	 * Maps a "yyyy-MM-dd" date from weekDay to the courses held on it; entries for a new week's
	 * dates are overwritten each time getXskbDone runs.
	 */
	private Map<String, ArrayList<XskbInfoDto>> xskbInfoDtoMap = new HashMap<String, ArrayList<XskbInfoDto>>();

	/**
	 * Monday-to-Sunday date strings set by calcDay; index i matches pager page i and the i-th day
	 * radio button.
	 */
	private String[] weekDay = new String[7];

	private View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The menu opens only after the week list has loaded; a fresh menu is built on each
			// click.
			if (dateTeachWeekDtoList != null) {
				mPopMenu = new EduWeekPopMenu(CurriculumActivity.this);
				mPopMenu.addItems(dateTeachWeekDtoList);
				mPopMenu.showAsDropDown(mTitleBar.getBtnRight());
				mPopMenu.setOnItemClickListener(itemClickListener);
				mPopMenu.setSelection(currentWeekPosition);
			}

		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			TextView tv = (TextView) view.findViewById(R.id.textView);
			CheckBox cb = (CheckBox) view.findViewById(R.id.checkBox);
			// The row's DateTeachWeekDto is read from the tag on its text view, not from the
			// position.
			DateTeachWeekDto dto = (DateTeachWeekDto) tv.getTag();
			if (dto != null) {
				if (dto.getTeachWeek() != null) {
					// Clearing every flag first leaves exactly one week marked as checked.
					clearAllCheckedStatus();
					currentWeek = Integer.valueOf(dto.getTeachWeek());
					currentWeekPosition = position;
					dto.setChecked(true);
					cb.setChecked(true);
					// Weeks below 10 get a leading zero: week 3 shows as "第03周" and week 12 as
					// "第12周".
					mTitleBar
							.setTitleName("第"
									+ (currentWeek < 10 ? "0" + currentWeek
											: currentWeek) + "周");
					try {
						Date weekOfDay = DateUtil.stringToDate(
								dto.getWeekOfDay(), "yyyy-MM-dd");
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(weekOfDay);
						// Calendar.MONTH is zero-based, so 1 is added before display.
						mMonth.setText((calendar.get(Calendar.MONTH) + 1)
								+ "月\n");
						// calcDay must run before getXskb, because getXskbDone groups courses by
						// the dates it writes into weekDay.
						calcDay(weekOfDay);
						getXskb(weekOfDay);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
			// Dismissing happens even when the row had no DTO or no week number.
			mPopMenu.dismiss();
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_curriculum;
	}

	@Override
	protected void initWidget() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setmActivity(this);
		mTitleBar.setTitleName("教学周");
		mTitleBar.showBtnRight(true);
		mTitleBar.getBtnRight().setBackgroundResource(
				R.drawable.bg_title_menu_normal);
		mTitleBar.getBtnRight().setOnClickListener(menuClickListener);
		mMonth = (TextView) findViewById(R.id.curr_month);
		mViewPager = (ViewPager) findViewById(R.id.curr_viewpage);
		mRadioGroup = (RadioGroup) findViewById(R.id.curr_radiogroup);
		mMonday = (RadioButton) findViewById(R.id.rb_monday);
		mTuesday = (RadioButton) findViewById(R.id.rb_tuesday);
		mWednesday = (RadioButton) findViewById(R.id.rb_wednesday);
		mThursday = (RadioButton) findViewById(R.id.rb_thursday);
		mFriday = (RadioButton) findViewById(R.id.rb_friday);
		mSaturday = (RadioButton) findViewById(R.id.rb_saturday);
		mSunday = (RadioButton) findViewById(R.id.rb_sunday);
		mRadioGroup.setOnCheckedChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initializedData() {
		getJxzList();
	}

	@Override
	protected void onSuccessMessage(Message msg) {
		// The what codes match those set on the requests in getJxzList and getXskb; other codes
		// are ignored.
		switch (msg.what) {
		case 1031:
			getJxzListDone();
			break;
		case 1032:
			getXskbDone();
			break;
		}
	}

	@Override
	protected void onErrorMessage(Message msg) {
		// Any failed request only hides the progress dialog and shows a toast; nothing is retried.
		hideProgress();
		showToast("数据加载异常");
	}

	private void clearAllCheckedStatus() {
		if (dateTeachWeekDtoList != null) {
			for (DateTeachWeekDto dateTeachWeekDto : dateTeachWeekDtoList) {
				if (dateTeachWeekDto != null) {
					dateTeachWeekDto.setChecked(false);
				}
			}
		}
	}

	/**
	 * Rebuilds pageList in Monday-to-Sunday order and sets a new adapter each time. A day missing
	 * from xskbInfoDtoMap gives calcData a null list, so that page gets an empty list. The adapter
	 * also receives the radio group and listens for page changes, which lets it keep the day
	 * buttons matched to the page.
	 */
	private void initViewPage() {
		pageList.clear();
		if (mondayFragment == null) {
			mondayFragment = CurriculumFragment
					.newInstance(calcData(xskbInfoDtoMap.get(weekDay[0])));
		} else {
			mondayFragment.refreshData(calcData(xskbInfoDtoMap.get(weekDay[0])));
		}
		pageList.add(mondayFragment);

		if (tuesdayFragment == null) {
			tuesdayFragment = CurriculumFragment
					.newInstance(calcData(xskbInfoDtoMap.get(weekDay[1])));
		} else {
			tuesdayFragment.refreshData(calcData(xskbInfoDtoMap.get(weekDay[1])));
		}
		pageList.add(tuesdayFragment);

		if (wednesdayFragment == null) {
			wednesdayFragment = CurriculumFragment
					.newInstance(calcData(xskbInfoDtoMap.get(weekDay[2])));
		} else {
			wednesdayFragment.refreshData(calcData(xskbInfoDtoMap
					.get(weekDay[2])));
		}
		pageList.add(wednesdayFragment);

		if (thursdayFragment == null) {
			thursdayFragment = CurriculumFragment
					.newInstance(calcData(xskbInfoDtoMap.get(weekDay[3])));
		} else {
			thursdayFragment.refreshData(calcData(xskbInfoDtoMap.get(weekDay[3])));
		}
		pageList.add(thursdayFragment);

		if (fridayFragment == null) {
			fridayFragment = CurriculumFragment
					.newInstance(calcData(xskbInfoDtoMap.get(weekDay[4])));
		} else {
			fridayFragment
					.refreshData(calcData(xskbInfoDtoMap.get(weekDay[4])));
		}
		pageList.add(fridayFragment);

		if (saturdayFragment == null) {
			saturdayFragment = CurriculumFragment
					.newInstance(calcData(xskbInfoDtoMap.get(weekDay[5])));
		} else {
			saturdayFragment.refreshData(calcData(xskbInfoDtoMap
					.get(weekDay[5])));
		}
		pageList.add(saturdayFragment);

		if (sundayFragment == null) {
			sundayFragment = CurriculumFragment
					.newInstance(calcData(xskbInfoDtoMap.get(weekDay[6])));
		} else {
			sundayFragment
					.refreshData(calcData(xskbInfoDtoMap.get(weekDay[6])));
		}
		pageList.add(sundayFragment);

		adapter = new CurriculumPagerListAdapter(getSupportFragmentManager(),
				pageList, mRadioGroup);
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(adapter);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Radio ids map to pages 0 to 6 with a smooth scroll, the reverse of the adapter's
		// page-change handling.
		if (checkedId == R.id.rb_monday) {
			mViewPager.setCurrentItem(0, true);
		} else if (checkedId == R.id.rb_tuesday) {
			mViewPager.setCurrentItem(1, true);
		} else if (checkedId == R.id.rb_wednesday) {
			mViewPager.setCurrentItem(2, true);
		} else if (checkedId == R.id.rb_thursday) {
			mViewPager.setCurrentItem(3, true);
		} else if (checkedId == R.id.rb_friday) {
			mViewPager.setCurrentItem(4, true);
		} else if (checkedId == R.id.rb_saturday) {
			mViewPager.setCurrentItem(5, true);
		} else if (checkedId == R.id.rb_sunday) {
			mViewPager.setCurrentItem(6, true);
		}
	}

	private void getJxzList() {
		// With no cached week data, mHandler is registered for 1031 before sending, so the reply
		// reaches onSuccessMessage and then getJxzListDone.
		if (AppModel.teachWeekDto == null) {
			showProgress("数据加载中，请稍候...");
			HttpRequestParam param = new HttpRequestParam();
			param.setUrl("/njmuInfo/jxz/list");
			param.setWhat(1031);
			AppController.setUIHandler(1031, mHandler);
			AppController.sendRequest(param);
		} else {
			getJxzListDone();
		}
	}

	private void getJxzListDone() {
		if (AppModel.teachWeekDto != null) {
			teachWeekDto = AppModel.teachWeekDto;
			// Without a current teaching week nothing is shown except the default title, and only
			// the progress dialog is hidden.
			if (!StringUtil.isEmpty(teachWeekDto.getCurTeachWeek())) {
				currentWeek = Integer.valueOf(teachWeekDto.getCurTeachWeek());
				mTitleBar.setTitleName("第"
						+ (currentWeek < 10 ? "0" + currentWeek : currentWeek)
						+ "周");
				mMonth.setText(teachWeekDto.getMonth() + "月\n");
				dateTeachWeekDtoList = teachWeekDto.getDateTeachWeekList();
				clearAllCheckedStatus();
				if (dateTeachWeekDtoList != null) {
					String weekOfDay = null;
					DateTeachWeekDto dateTeachWeekDto = null;
					// Stops at the first entry whose week string equals the current week; that
					// entry's first day drives the day labels and the course request.
					for (int i = 0; i < dateTeachWeekDtoList.size(); i++) {
						dateTeachWeekDto = dateTeachWeekDtoList.get(i);
						if (dateTeachWeekDto.getTeachWeek().equals(
								teachWeekDto.getCurTeachWeek())) {
							currentWeekPosition = i;
							weekOfDay = dateTeachWeekDto.getWeekOfDay();
							dateTeachWeekDto.setChecked(true);
							try {
								Date firstDay = DateUtil.stringToDate(
										weekOfDay, "yyyy-MM-dd");
								calcDay(firstDay);
								getXskb(firstDay);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							break;
						}
					}
				}
			}
		}
		hideProgress();
	}

	/**
	 * Treats firstDay as Monday and adds one day per step, so month ends roll over: a first day of
	 * 29 in a 30-day month labels the buttons 29, 30, 1, 2, 3, 4, 5.
	 */
	private void calcDay(Date firstDay) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(firstDay);
		mMonday.setText(calendar.get(Calendar.DAY_OF_MONTH) + "\n一");
		weekDay[0] = DateUtil.dateToString(calendar.getTime(), "yyyy-MM-dd");
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		mTuesday.setText(calendar.get(Calendar.DAY_OF_MONTH) + "\n二");
		weekDay[1] = DateUtil.dateToString(calendar.getTime(), "yyyy-MM-dd");
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		mWednesday.setText(calendar.get(Calendar.DAY_OF_MONTH) + "\n三");
		weekDay[2] = DateUtil.dateToString(calendar.getTime(), "yyyy-MM-dd");
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		mThursday.setText(calendar.get(Calendar.DAY_OF_MONTH) + "\n四");
		weekDay[3] = DateUtil.dateToString(calendar.getTime(), "yyyy-MM-dd");
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		mFriday.setText(calendar.get(Calendar.DAY_OF_MONTH) + "\n五");
		weekDay[4] = DateUtil.dateToString(calendar.getTime(), "yyyy-MM-dd");
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		mSaturday.setText(calendar.get(Calendar.DAY_OF_MONTH) + "\n六");
		weekDay[5] = DateUtil.dateToString(calendar.getTime(), "yyyy-MM-dd");
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		mSunday.setText(calendar.get(Calendar.DAY_OF_MONTH) + "\n日");
		weekDay[6] = DateUtil.dateToString(calendar.getTime(), "yyyy-MM-dd");
	}

	private void getXskb(Date time) {
		// The cache counts only if the week has a non-empty list, so a cached empty list causes
		// another request.
		if (AppModel.xskbMap.containsKey(currentWeek)
				&& AppModel.xskbMap.get(currentWeek) != null
				&& AppModel.xskbMap.get(currentWeek).size() != 0) {
			getXskbDone();
		} else {
			showProgress("数据加载中，请稍候...");
			HttpRequestParam param = new HttpRequestParam();
			// The request carries the logged-in account, the week's first day and the week number.
			XskbInfoDto dto = new XskbInfoDto();
			dto.setStudentNum(AppModel.getAccount());
			dto.setTime(time);
			dto.setTeachWeek(currentWeek);
			param.setUrl("/njmuInfo/xskb/list");
			param.setWhat(1032);
			param.setParams(dto);
			AppController.setUIHandler(1032, mHandler);
			AppController.sendRequest(param);
		}
	}

	private void getXskbDone() {
		if (AppModel.xskbMap.containsKey(currentWeek)
				&& AppModel.xskbMap.get(currentWeek) != null) {
			xskbInfoDtoList = AppModel.xskbMap.get(currentWeek);
			// A course lands under day i only when its attendClassTime string equals weekDay[i]
			// exactly; courses on other dates are dropped. Every day gets a list, possibly empty.
			for (int i = 0; i < weekDay.length; i++) {
				if (StringUtil.notEmpty(weekDay[i])) {
					ArrayList<XskbInfoDto> list = new ArrayList<XskbInfoDto>();
					for (int j = 0; j < xskbInfoDtoList.size(); j++) {
						XskbInfoDto dto = xskbInfoDtoList.get(j);
						if (dto != null && weekDay[i].equals(dto.getAttendClassTime())) {
							list.add(dto);
						}
					}
					xskbInfoDtoMap.put(weekDay[i], list);
				}
			}
			initViewPage();
			// Selecting Monday also moves the pager to page 0 through onCheckedChanged, but only
			// when Monday was not already checked.
			mMonday.setChecked(true);
		}
		hideProgress();
	}

	// Builds the day's list for nodes 1 to 12: the course covering each node,
	// or an empty placeholder carrying only the node number.
	private List<XskbInfoDto> calcData(List<XskbInfoDto> list) {
		List<XskbInfoDto> xskbInfoDtos = new ArrayList<XskbInfoDto>();
		// A null list gives an empty result, not twelve placeholders.
		if (list != null) {
			// kcArray keeps each course's node string at the course's index in list. The buffer
			// joins them all, so "1,2" and "5" become "1,2,5," and split yields every single node.
			String[] kcArray = new String[list.size()];
			StringBuffer sb = new StringBuffer();
			int count = 0;
			for (XskbInfoDto xskbInfoDto : list) {
				kcArray[count] = xskbInfoDto.getAttendClassNode();
				count++;
				sb.append(xskbInfoDto.getAttendClassNode() + ",");
			}
			String[] kc = sb.toString().split(",");
			// Example: courses A at "1,2" and B at "5" give A, placeholders 03 and 04, B, then
			// placeholders 06 to 12, which is 11 entries. Nodes are matched as unpadded strings,
			// so a node written "01" would not match 1.
			for (int i = 1; i <= 12; i++) {
				boolean flag = false;
				for (int j = 0; j < kc.length; j++) {
					if (("" + i).equals(kc[j])) {
						flag = true;
						break;
					}
				}
				if (flag) {
					// The first course in list order that covers node i wins. The contains check
					// stops a course spanning several nodes from being added more than once.
					for (int k = 0; k < kcArray.length; k++) {
						boolean flag2 = false;
						String[] kcsArray = kcArray[k].split(",");
						for (String string : kcsArray) {
							if ((i + "").equals(string)) {
								flag2 = true;
								break;
							}
						}
						if (flag2) {
							XskbInfoDto dto = list.get(k);
							if (!xskbInfoDtos.contains(dto)) {
								xskbInfoDtos.add(dto);
							}
							break;
						}
					}
				} else {
					XskbInfoDto dto = new XskbInfoDto();
					// The placeholder number is zero-padded to two digits, unlike the node strings
					// matched above.
					dto.setAttendNode(i < 10 ? "0" + i : "" + i);
					xskbInfoDtos.add(dto);
				}
			}
		}
		return xskbInfoDtos;
	}
}
