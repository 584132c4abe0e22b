/*
 * Shows a month calendar, a campus picker on the title bar's right button, and the duty list for
 * the selected day. Duty data is fetched one month and campus at a time (what 1042) and read back
 * from AppModel.watchMap under getMonthKey(). showDayList then filters that month down to
 * selectDate. Changing the month or campus goes through loadWatchList, which uses the cached month
 * when present. Tapping a day only redraws and refilters, because its month is already loaded or
 * loading.
 */
package com.beltanex.njmu.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.android.framework.util.DateUtil;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.constants.SystemConstants;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.domain.WatchCalendarMonth;
import com.beltanex.njmu.domain.WatchCalendarWeek;
import com.beltanex.njmu.domain.WatchCampusDto;
import com.beltanex.njmu.domain.WatchDto;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.TitleBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 值班表：月历（公历和农历）选择日期，标题栏右侧选择校区，下方列出当天的值班人员
 */
public class WatchActivity extends BaseActivity implements View.OnClickListener {

	private TitleBar mTitleBar;
	private TextView mTimeSolar;
	private LinearLayout mCalendarPanel;
	private ListView mWatchListView;
	private WatchListAdapter adapter;

	/**
	 * Fixed campus choices; the first one is the default, and the dialog indexes into this list.
	 */
	private List<WatchCampusDto> campusList = new ArrayList<WatchCampusDto>();
	/** 当前校区 */
	private WatchCampusDto campus;
	/** 选中的日期 */
	private Date selectDate;
	/** 选中日期的值班人员 */
	private List<WatchDto> dayList = new ArrayList<WatchDto>();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_watch;
	}

	@Override
	protected void initWidget() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setmActivity(this);
		mTitleBar.setTitleName(R.string.main_menu_watch);
		mTitleBar.showBtnLeft(true);
		mTitleBar.showBtnRight(true);
		mTitleBar.getBtnRight().setOnClickListener(this);

		findViewById(R.id.watch_left_btn).setOnClickListener(this);
		findViewById(R.id.watch_right_btn).setOnClickListener(this);
		mTimeSolar = (TextView) findViewById(R.id.watch_time_solar);
		mCalendarPanel = (LinearLayout) findViewById(R.id.watch_calendar_panel);
		mWatchListView = (ListView) findViewById(R.id.watch_man_list);
		// When dayList is empty, the blank view shows instead of the list.
		mWatchListView.setEmptyView(findViewById(R.id.watch_hide_blank));
		adapter = new WatchListAdapter();
		mWatchListView.setAdapter(adapter);
	}

	@Override
	protected void initializedData() {
		campusList.add(new WatchCampusDto(SystemConstants.SchoolType.JIANGNING, "江宁校区"));
		campusList.add(new WatchCampusDto(SystemConstants.SchoolType.WUTAI, "五台校区"));
		campus = campusList.get(0);
		mTitleBar.getBtnRight().setText(campus.getCampusName());
		selectDate = DateUtil.getDate();
		initCalendar();
		loadWatchList();
	}

	@Override
	protected void onSuccessMessage(Message msg) {
		switch (msg.what) {
		case 1042:
			hideProgress();
			// The reply is not parsed here; the day list is rebuilt from AppModel.watchMap, so it
			// stays empty if the map has no entry for getMonthKey().
			showDayList();
			break;
		}
	}

	@Override
	protected void onErrorMessage(Message msg) {
		switch (msg.what) {
		case 1042:
			hideProgress();
			showToast("加载值班表失败");
			// On failure dayList stays as loadWatchList cleared it, so the empty view shows.
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.watch_left_btn) {
			moveMonth(-1);
		} else if (v.getId() == R.id.watch_right_btn) {
			moveMonth(1);
		} else if (v == mTitleBar.getBtnRight()) {
			showCampusDialog();
		}
	}

	/**
	 * 切换到上一个月或下一个月，日期停在同一天（该月没有这一天时为月末）
	 */
	private void moveMonth(int amount) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(selectDate);
		// Calendar.add clamps the day: day 31 moved into a 30-day month lands on day 30, and moved
		// into February lands on its last day.
		calendar.add(Calendar.MONTH, amount);
		selectDate = calendar.getTime();
		initCalendar();
		// The month changed, so loadWatchList decides between the cache and a request.
		loadWatchList();
	}

	/**
	 * 选择校区
	 */
	private void showCampusDialog() {
		String[] names = new String[campusList.size()];
		for (int i = 0; i < campusList.size(); i++) {
			names[i] = campusList.get(i).getCampusName();
		}
		new AlertDialog.Builder(this).setTitle("选择校区")
				.setSingleChoiceItems(names, campusList.indexOf(campus), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Picking the same campus again still calls loadWatchList, which then
						// finds the month in the cache.
						dialog.dismiss();
						campus = campusList.get(which);
						mTitleBar.getBtnRight().setText(campus.getCampusName());
						loadWatchList();
					}
				}).show();
	}

	/**
	 * 按选中日期画出当月的月历
	 */
	private void initCalendar() {
		mTimeSolar.setText(DateUtil.dateToString(selectDate, "yyyy年MM月"));
		// Each redraw inflates fresh rows, so no listener or highlight carries over from the
		// previous month.
		mCalendarPanel.removeAllViews();
		WatchCalendarMonth calendarMonth = WatchCalendarMonth.getWatchCalendarMonth(selectDate);
		for (WatchCalendarWeek week : calendarMonth.getWeekList()) {
			View row = LayoutInflater.from(this).inflate(R.layout.item_watch_calendar, mCalendarPanel, false);
			initCell(row, R.id.watch_calendar_sun_panel, R.id.watch_calendar_sun, R.id.watch_calendar_sun_lunar, week.getSun());
			initCell(row, R.id.watch_calendar_mon_panel, R.id.watch_calendar_mon, R.id.watch_calendar_mon_lunar, week.getMon());
			initCell(row, R.id.watch_calendar_tues_panel, R.id.watch_calendar_tues, R.id.watch_calendar_tues_lunar, week.getTues());
			initCell(row, R.id.watch_calendar_wednes_panel, R.id.watch_calendar_wednes, R.id.watch_calendar_wednes_lunar, week.getWednes());
			initCell(row, R.id.watch_calendar_thurs_panel, R.id.watch_calendar_thurs, R.id.watch_calendar_thurs_lunar, week.getThurs());
			initCell(row, R.id.watch_calendar_fri_panel, R.id.watch_calendar_fri, R.id.watch_calendar_fri_lunar, week.getFri());
			initCell(row, R.id.watch_calendar_satur_panel, R.id.watch_calendar_satur, R.id.watch_calendar_satur_lunar, week.getSatur());
			mCalendarPanel.addView(row);
		}
	}

	private void initCell(View row, int panelId, int solarId, int lunarId, WatchCalendarWeek.CalendarCell cell) {
		View panel = row.findViewById(panelId);
		TextView solar = (TextView) row.findViewById(solarId);
		TextView lunar = (TextView) row.findViewById(lunarId);
		solar.setText(cell.getSolar());
		lunar.setText(cell.getLunar());
		// 不属于本月的空格子不可点击
		if (cell.getCurrDate() == null) {
			// Returning here leaves out-of-month cells without a tag or a click listener.
			return;
		}
		// Only the selected day is restyled; other days keep the layout's look.
		if (cell.isChecked()) {
			panel.setBackgroundResource(R.drawable.bg_watch_calendar_focus);
			solar.setTextColor(getResources().getColor(R.color.watch_item_focus));
			lunar.setTextColor(getResources().getColor(R.color.watch_item_focus));
		}
		// The tag carries the cell's Date to cellClickListener, which makes it the new selectDate.
		panel.setTag(cell.getCurrDate());
		panel.setOnClickListener(cellClickListener);
	}

	/**
	 * 点击日期：选中该天并显示当天值班
	 */
	private View.OnClickListener cellClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			selectDate = (Date) v.getTag();
			// No reload is needed: a tapped cell is always in the shown month, which loadWatchList
			// has already fetched or requested.
			initCalendar();
			showDayList();
		}
	};

	private String getMonthKey() {
		// Joins the campus id and the month as <campusId>_yyyy-MM, so each campus caches its
		// months separately.
		return campus.getCampusId() + "_" + DateUtil.dateToString(selectDate, "yyyy-MM");
	}

	/**
	 * 加载当前校区当月的值班表，已缓存的月份直接显示
	 */
	private void loadWatchList() {
		// Any cached list, even an empty one, skips the request.
		if (AppModel.watchMap.get(getMonthKey()) != null) {
			showDayList();
			return;
		}
		// Clears the previous day's rows at once, so they do not show while the new month loads.
		dayList.clear();
		adapter.notifyDataSetChanged();
		showProgress("正在加载...");

		WatchDto dto = new WatchDto();
		dto.setDepartment(campus.getCampusId());
		// Sends the selected date rather than a date range; the reply is read back under the month
		// of selectDate.
		dto.setWatchDate(selectDate);
		HttpRequestParam param = new HttpRequestParam();
		param.setUrl("/watch/list");
		param.setWhat(1042);
		param.setParams(dto);
		AppController.setUIHandler(1042, mHandler);
		AppController.sendRequest(param);
	}

	/**
	 * 从当月值班表中取出选中日期的值班
	 */
	private void showDayList() {
		dayList.clear();
		List<WatchDto> monthList = AppModel.watchMap.get(getMonthKey());
		// Entries match on the calendar day only, by comparing yyyy-MM-dd text, so their time of
		// day is ignored.
		String day = DateUtil.dateToString(selectDate, "yyyy-MM-dd");
		if (monthList != null) {
			for (WatchDto dto : monthList) {
				// Entries without a watchDate are skipped.
				if (dto.getWatchDate() != null && day.equals(DateUtil.dateToString(dto.getWatchDate(), "yyyy-MM-dd"))) {
					dayList.add(dto);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 当天值班人员列表
	 */
	private class WatchListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dayList.size();
		}

		@Override
		public Object getItem(int position) {
			return dayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(WatchActivity.this).inflate(R.layout.item_watch_list, parent, false);
			}
			WatchDto dto = dayList.get(position);
			((TextView) convertView.findViewById(R.id.watch_name)).setText(dto.getName());
			((TextView) convertView.findViewById(R.id.watch_type)).setText(dto.getType());
			((TextView) convertView.findViewById(R.id.watch_leader_name)).setText(
					StringUtil.notEmpty(dto.getLeaderName()) ? "带班领导：" + dto.getLeaderName() : "");
			((TextView) convertView.findViewById(R.id.watch_time)).setText("值班时间：" + dto.getTime());
			((TextView) convertView.findViewById(R.id.watch_phone)).setText("联系电话：" + dto.getPhone());
			return convertView;
		}
	}
}
