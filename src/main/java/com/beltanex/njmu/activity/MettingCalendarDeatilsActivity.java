/*
 * Shows one meeting passed in the intent and, for an upcoming meeting, lets the user pick a
 * reminder time. A reminder saved earlier is read from CalendarDao by meeting id and shown. A time
 * picked on the wheel date picker is parsed with the same pattern and saved through CalendarDao.
 * Only when that save returns 1 does it schedule an AlarmManager wake-up that opens
 * AlarmAlertActivity with the meeting content. No network messages are handled.
 */
package com.beltanex.njmu.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltanex.android.framework.log.MyLog;
import com.beltanex.android.framework.util.DateUtil;
import com.beltanex.android.framework.widget.datepicker.PopWheelDatepicker;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.db.CalendarDao;
import com.beltanex.njmu.domain.MeetingSchedule;
import com.beltanex.njmu.widget.TitleBar;

import java.text.ParseException;
import java.util.Date;

/**
 * 会议详情。未开的会议（metting_type "1"）可以设置提醒时间：保存到本地 CalendarDao，
 * 并用 AlarmManager 在那个时间打开 AlarmAlertActivity。
 */
public class MettingCalendarDeatilsActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = MettingCalendarDeatilsActivity.class.getSimpleName();

	/**
	 * The pattern is shared by the display, the picker and the parsing of the picker's result, so
	 * all three agree at minute precision.
	 */
	private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm";

	private TitleBar mTitleBar;
	private TextView mTitleContent;
	private TextView mUnitContent;
	private TextView mTimeContent;
	private TextView mAddressContent;
	private TextView mRemindTimeContent;
	private TextView mPersonContent;
	private RelativeLayout mClockPanel;
	private Button mClockBtn;

	private PopWheelDatepicker datepicker;

	/** "1" 未开的会议，"0" 历史会议 */
	private String mettingType;
	/**
	 * Meeting from the intent; its remind time is replaced by the locally saved one and again by
	 * each successful pick.
	 */
	private MeetingSchedule meeting;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_metting_details;
	}

	@Override
	protected void initWidget() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setmActivity(this);
		mTitleBar.setTitleName(R.string.metting_details_titile);

		mTitleContent = (TextView) findViewById(R.id.metting_details_title_content);
		mUnitContent = (TextView) findViewById(R.id.metting_details_unit_content);
		mTimeContent = (TextView) findViewById(R.id.metting_details_time_content);
		mAddressContent = (TextView) findViewById(R.id.metting_details_address_content);
		mRemindTimeContent = (TextView) findViewById(R.id.metting_details_remidtime_content);
		mPersonContent = (TextView) findViewById(R.id.metting_details_person_content);
		mClockPanel = (RelativeLayout) findViewById(R.id.rel_metting_clock_btn);
		mClockBtn = (Button) findViewById(R.id.metting_details_btn);
		mClockBtn.setOnClickListener(this);
	}

	@Override
	protected void initializedData() {
		mettingType = getIntent().getStringExtra("metting_type");
		// Required extra, since every field shown below reads from it.
		meeting = (MeetingSchedule) getIntent().getSerializableExtra("key_metting_obj");

		mTitleContent.setText(meeting.getMeetingContent());
		mUnitContent.setText(meeting.getUnit());
		mTimeContent.setText(DateUtil.dateToString(meeting.getHoldDate(), TIME_PATTERN));
		mAddressContent.setText(meeting.getAddress());
		mPersonContent.setText(meeting.getPersons());

		// 本地保存过的提醒时间
		try {
			// The lookup key is the meeting id as a string, and only a non-null saved time
			// replaces the meeting's own remind time.
			MeetingSchedule saved = CalendarDao.getInstance(this).selectCalendar("" + meeting.getMeetingId());
			if (saved.getRemindTime() != null) {
				meeting.setRemindTime(saved.getRemindTime());
			}
		} catch (ParseException e) {
			MyLog.e(TAG, "read remind time", e);
		}
		showRemindTime();

		// 只有未开的会议可以设置提醒
		if ("1".equals(mettingType)) {
			mClockPanel.setVisibility(View.VISIBLE);
		} else {
			mClockPanel.setVisibility(View.GONE);
		}
	}

	private void showRemindTime() {
		if (meeting.getRemindTime() != null) {
			mRemindTimeContent.setText(DateUtil.dateToString(meeting.getRemindTime(), TIME_PATTERN));
		} else {
			mRemindTimeContent.setText("未设置");
		}
	}

	@Override
	protected void onSuccessMessage(Message msg) {
	}

	@Override
	protected void onErrorMessage(Message msg) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.metting_details_btn) {
			showDatepicker();
		}
	}

	/**
	 * 选提醒时间：从已设的提醒时间或会议时间开始选
	 */
	private void showDatepicker() {
		Date date = meeting.getRemindTime();
		if (date == null) {
			date = meeting.getHoldDate();
		}
		// A new picker is built on each tap, and the OK listener reads the datepicker field, which
		// by then refers to this picker.
		datepicker = new PopWheelDatepicker(this, date, TIME_PATTERN);
		datepicker.setOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is dismissed before parsing, so it closes even when the chosen text
				// fails to parse.
				String time = datepicker.getWheelMain().getTime();
				datepicker.dismiss();
				try {
					setRemind(DateUtil.stringToDate(time, TIME_PATTERN));
				} catch (ParseException e) {
					MyLog.e(TAG, "remind time " + time, e);
					showToast("提醒设置失败");
				}
			}
		});
		datepicker.showAtLocation(findViewById(R.id.rel_metting_details));
	}

	/**
	 * 保存提醒并设闹钟
	 */
	private void setRemind(Date remindTime) {
		meeting.setRemindTime(remindTime);
		// Only a return value of 1 counts as saved. Otherwise no alarm is set, even though meeting
		// already holds the new time in memory.
		if (CalendarDao.getInstance(this).saveCalendar(meeting) == 1) {
			setAlarm(meeting);
			showRemindTime();
			showToast("提醒设置成功");
		} else {
			showToast("提醒设置失败");
		}
	}

	/**
	 * 到提醒时间打开 AlarmAlertActivity；同一会议再设会替换前一个闹钟
	 */
	private void setAlarm(MeetingSchedule schedule) {
		Intent intent = new Intent(this, AlarmAlertActivity.class);
		intent.putExtra("key_clocck_content", schedule.getMeetingContent());
		// The PendingIntent fires outside this activity, so the started activity needs a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Using the meeting id as the request code gives one PendingIntent per meeting, and
		// FLAG_UPDATE_CURRENT refreshes its content extra when the reminder is set again.
		PendingIntent pi = PendingIntent.getActivity(this, schedule.getMeetingId(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP takes wall-clock milliseconds and wakes the device, and a time already in the
		// past fires at once.
		am.set(AlarmManager.RTC_WAKEUP, schedule.getRemindTime().getTime(), pi);
	}
}
