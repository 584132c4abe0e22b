/*
 * Drives five NumberPicker wheels (year, month, day, hour and minute) inside a given view, and
 * formats the selection with a SimpleDateFormat pattern. initDateTimePicker must run before
 * getTime or any wheel change, since it sets each wheel's range, value and listener. A wheel is
 * shown only if the pattern contains its letter. Every change updates nowTime, and a year or month
 * change resets the day wheel's upper limit.
 */
package com.beltanex.android.framework.widget.datepicker;

import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.beltanex.hhsoft_android_freamwork.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间滚轮: 年, 月, 日, 时, 分各一列, 只显示格式中用到的列。
 */
public class WheelMain implements NumberPicker.OnValueChangeListener {

	private static final int START_YEAR = 1900;
	private static final int END_YEAR = 2100;

	private String pattern;
	private NumberPicker wvYear;
	private NumberPicker wvMonth;
	private NumberPicker wvDay;
	private NumberPicker wvHour;
	private NumberPicker wvMin;
	/** 显示当前选中的时间 */
	private TextView nowTime;

	public WheelMain(View view, String pattern) {
		this.pattern = pattern;
		wvYear = (NumberPicker) view.findViewById(R.id.year);
		wvMonth = (NumberPicker) view.findViewById(R.id.month);
		wvDay = (NumberPicker) view.findViewById(R.id.day);
		wvHour = (NumberPicker) view.findViewById(R.id.hour);
		wvMin = (NumberPicker) view.findViewById(R.id.min);
		nowTime = (TextView) view.findViewById(R.id.now_time);
	}

	/** 滚轮定位到date */
	public void initDateTimePicker(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Hidden wheels still hold the initial date's values, so getTime keeps those fields even
		// when the pattern leaves them out.
		initWheel(wvYear, START_YEAR, END_YEAR, calendar.get(Calendar.YEAR), pattern.contains("y"));
		initWheel(wvMonth, 1, 12, calendar.get(Calendar.MONTH) + 1, pattern.contains("M"));
		initWheel(wvDay, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), pattern.contains("d"));
		// Either H or h shows the hour wheel, which always runs 0–23.
		initWheel(wvHour, 0, 23, calendar.get(Calendar.HOUR_OF_DAY),
				pattern.contains("H") || pattern.contains("h"));
		initWheel(wvMin, 0, 59, calendar.get(Calendar.MINUTE), pattern.contains("m"));
		nowTime.setText(getTime());
	}

	private void initWheel(NumberPicker wheel, int min, int max, int value, boolean visible) {
		wheel.setMinValue(min);
		wheel.setMaxValue(max);
		wheel.setValue(value);
		// Blocking descendant focus keeps the wheel's text field from taking focus, so values
		// change only by scrolling.
		wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		wheel.setOnValueChangedListener(this);
		wheel.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		if (picker == wvYear || picker == wvMonth) {
			// 换年或换月后, 日的上限跟着变(如2月)
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			// Uses day 1 of the chosen month with all other fields cleared, so getActualMaximum
			// gives that month's length: February 2024 → 29, February 2023 → 28.
			calendar.set(wvYear.getValue(), wvMonth.getValue() - 1, 1);
			wvDay.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		}
		nowTime.setText(getTime());
	}

	/** 选中的时间, 按构造时的格式 */
	public String getTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		// Month wheel values are 1-based while Calendar months are 0-based, hence the - 1. Seconds
		// are always 0 after clear().
		calendar.set(wvYear.getValue(), wvMonth.getValue() - 1, wvDay.getValue(), wvHour.getValue(),
				wvMin.getValue());
		// A new formatter is built on each call, in the default locale.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
	}
}
