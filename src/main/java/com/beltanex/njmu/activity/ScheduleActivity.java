/*
 * Pages a month calendar and lists the logged-in teacher's schedule entries for the shown month,
 * marking the days that have entries. showMonth draws the month unmarked with an empty list.
 * doLoadJxjdList then either uses the month already in AppModel.jxjdMap or requests it (what
 * 1018). doLoadJxjdListDone reads the map again, fills the list and redraws the calendar with
 * marked days. A failed request also runs that step, so the screen shows whatever the map holds
 * for the month, or an empty list.
 */
package com.beltanex.njmu.activity;

import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.android.framework.util.DateUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.adapter.CalendarAdapter;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.domain.JxjdInfoDto;
import com.beltanex.njmu.domain.WatchCalendarMonth;
import com.beltanex.njmu.domain.WatchCalendarWeek;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.TitleBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 教学日程: a month calendar and the teacher's teaching schedule entries of that month. The
 * arrows page the month; each month is loaded once and cached in AppModel.jxjdMap by "yyyy-MM".
 */
public class ScheduleActivity extends BaseActivity implements View.OnClickListener {

	private TitleBar mTitleBar;
	private ImageView mLeftBtn;
	private ImageView mRightBtn;
	private TextView mTimeSolar;
	private LinearLayout mCalendarPanel;
	private ListView mListView;
	private TextView mHideBlank;

	/** A day of the shown month; the calendar marks this day. */
	private Date currentDate;

	/**
	 * Entries of the shown month. initCalendar marks days from this list, so it must be set before
	 * each redraw.
	 */
	private List<JxjdInfoDto> jxjdList = new ArrayList<JxjdInfoDto>();

	private CalendarAdapter adapter;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_watch_calendar;
	}

	@Override
	protected void initWidget() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setmActivity(this);
		mTitleBar.setTitleName("教学日程");
		mTitleBar.showBtnLeft(true);

		mLeftBtn = (ImageView) findViewById(R.id.watch_left_btn);
		mRightBtn = (ImageView) findViewById(R.id.watch_right_btn);
		mTimeSolar = (TextView) findViewById(R.id.watch_time_solar);
		mCalendarPanel = (LinearLayout) findViewById(R.id.watch_calendar_panel);
		mListView = (ListView) findViewById(R.id.watch_man_list);
		mHideBlank = (TextView) findViewById(R.id.watch_hide_blank);
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
	}

	@Override
	protected void initializedData() {
		currentDate = DateUtil.getDate();
		showMonth();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.watch_left_btn) {
			// 上个月
			currentDate = DateUtil.addDate(currentDate, -1, 2);
			showMonth();
		} else if (v.getId() == R.id.watch_right_btn) {
			// 下个月
			currentDate = DateUtil.addDate(currentDate, 1, 2);
			showMonth();
		}
	}

	private void showMonth() {
		mTimeSolar.setText(DateUtil.dateToString(currentDate, "yyyy年MM月"));
		// Clears the previous month's entries, so the first draw of the new month carries no stale
		// marks.
		jxjdList = new ArrayList<JxjdInfoDto>();
		initCalendar();
		doLoadJxjdList();
	}

	/**
	 * 加载当月教学日程
	 */
	private void doLoadJxjdList() {
		String yearMonth = DateUtil.dateToString(currentDate, "yyyy-MM");
		// A cached list, even an empty one, skips the network; only a month with no entry in the
		// map is requested.
		if (AppModel.jxjdMap.get(yearMonth) != null) {
			doLoadJxjdListDone();
		} else {
			showProgress("数据加载中，请稍候...");
			HttpRequestParam param = new HttpRequestParam();
			JxjdInfoDto dto = new JxjdInfoDto();
			// AppController keys the reply by the month of time.
			dto.setTime(DateUtil.getFirstDayOfMonth2(currentDate));
			// The request covers the month from its first day to its last day, both sent as
			// yyyy-MM-dd strings.
			dto.setStartDate(DateUtil.dateToString(DateUtil.getFirstDayOfMonth2(currentDate), "yyyy-MM-dd"));
			dto.setEndDate(DateUtil.dateToString(DateUtil.getLastDayOfMonth(currentDate), "yyyy-MM-dd"));
			// 教师职工号: the logged-in teacher's account
			dto.setJszgh(AppModel.getAccount());
			param.setUrl("/njmuInfo/jxjd/list/new");
			param.setWhat(1018);
			param.setParams(dto);
			AppController.setUIHandler(1018, mHandler);
			AppController.sendRequest(param);
		}
	}

	private void doLoadJxjdListDone() {
		List<JxjdInfoDto> list = AppModel.jxjdMap.get(DateUtil.dateToString(currentDate, "yyyy-MM"));
		// A month still missing from the map, as after a failed request, falls back to an empty
		// list so the blank notice shows.
		jxjdList = list == null ? new ArrayList<JxjdInfoDto>() : list;
		if (jxjdList.size() == 0) {
			mHideBlank.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			mHideBlank.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
		// A new adapter is made on each load and also set as the row click listener, so taps on
		// rows go to it.
		adapter = new CalendarAdapter(this, jxjdList);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(adapter);
		// Marks the days that have entries.
		initCalendar();
		hideProgress();
	}

	/**
	 * 绘制月历: one item_watch_calendar row per week, Sunday first.
	 */
	private void initCalendar() {
		mCalendarPanel.removeAllViews();
		// Day keys come from the entries' rq values; a day is marked only when its rq matches the
		// yyyy-MM-dd text built in initCell.
		Set<String> days = new HashSet<String>();
		for (JxjdInfoDto dto : jxjdList) {
			// Null entries are skipped rather than failing the draw.
			if (dto != null) {
				days.add(dto.getRq());
			}
		}
		WatchCalendarMonth month = WatchCalendarMonth.getWatchCalendarMonth(currentDate);
		LayoutInflater inflater = LayoutInflater.from(this);
		for (WatchCalendarWeek week : month.getWeekList()) {
			// Inflating with attachToRoot false keeps the row's layout parameters; the row is
			// added only after its seven cells are filled.
			View row = inflater.inflate(R.layout.item_watch_calendar, mCalendarPanel, false);
			initCell(row, week.getSun(), days, R.id.watch_calendar_sun_panel, R.id.watch_calendar_sun,
					R.id.watch_calendar_sun_lunar);
			initCell(row, week.getMon(), days, R.id.watch_calendar_mon_panel, R.id.watch_calendar_mon,
					R.id.watch_calendar_mon_lunar);
			initCell(row, week.getTues(), days, R.id.watch_calendar_tues_panel, R.id.watch_calendar_tues,
					R.id.watch_calendar_tues_lunar);
			initCell(row, week.getWednes(), days, R.id.watch_calendar_wednes_panel, R.id.watch_calendar_wednes,
					R.id.watch_calendar_wednes_lunar);
			initCell(row, week.getThurs(), days, R.id.watch_calendar_thurs_panel, R.id.watch_calendar_thurs,
					R.id.watch_calendar_thurs_lunar);
			initCell(row, week.getFri(), days, R.id.watch_calendar_fri_panel, R.id.watch_calendar_fri,
					R.id.watch_calendar_fri_lunar);
			initCell(row, week.getSatur(), days, R.id.watch_calendar_satur_panel, R.id.watch_calendar_satur,
					R.id.watch_calendar_satur_lunar);
			mCalendarPanel.addView(row);
		}
	}

	/**
	 * Fills one day cell. Cells outside the month stay blank; the shown day is highlighted and a
	 * day with entries gets a tinted background.
	 */
	private void initCell(View row, WatchCalendarWeek.CalendarCell cell, Set<String> days, int panelId,
			int solarId, int lunarId) {
		View panel = row.findViewById(panelId);
		TextView solar = (TextView) row.findViewById(solarId);
		TextView lunar = (TextView) row.findViewById(lunarId);
		solar.setText(cell.getSolar());
		lunar.setText(cell.getLunar());
		// The marked day always gets the focus style, even if it has entries, so the tint appears
		// only on other days.
		if (cell.isChecked()) {
			panel.setBackgroundResource(R.drawable.bg_watch_calendar_focus);
			solar.setTextColor(getResources().getColor(R.color.watch_item_focus));
			lunar.setTextColor(getResources().getColor(R.color.watch_item_focus));
		} else {
			// Blank cells outside the month have no date, so they are never tinted.
			boolean hasEntries = cell.getCurrDate() != null
					&& days.contains(DateUtil.dateToString(cell.getCurrDate(), "yyyy-MM-dd"));
			panel.setBackgroundColor(getResources().getColor(hasEntries ? R.color.light_blue : R.color.white));
			solar.setTextColor(getResources().getColor(R.color.watch_item_normal));
			lunar.setTextColor(getResources().getColor(R.color.watch_calendar_lunar));
		}
	}

	@Override
	protected void onSuccessMessage(Message msg) {
		switch (msg.what) {
		// The success reply is not parsed here; the entries are read from AppModel.jxjdMap under
		// the shown month.
		case 1018:
			doLoadJxjdListDone();
			break;
		}
	}

	@Override
	protected void onErrorMessage(Message msg) {
		switch (msg.what) {
		case 1018:
			showToast("加载数据失败");
			// The list is still refreshed after a failure, which shows the blank notice when the
			// month is not cached.
			doLoadJxjdListDone();
			break;
		}
		hideProgress();
	}
}
