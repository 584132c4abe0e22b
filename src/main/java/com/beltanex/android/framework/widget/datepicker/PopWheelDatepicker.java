/*
 * Full-screen popup that hosts a WheelMain date wheel, inflated from a layout, set to a given date
 * and formatted by pattern. Tapping the backdrop closes it. Handling of the confirm button is left
 * to the listener passed to setOkListener.
 */
package com.beltanex.android.framework.widget.datepicker;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.beltanex.hhsoft_android_freamwork.R;

import java.util.Date;

/**
 * 从底部弹出的滚轮日期选择窗口。确定按钮的点击交给setOkListener设置的监听,
 * 选中的时间用getWheelMain().getTime()按pattern取得。
 */
public class PopWheelDatepicker extends PopupWindow {

	private WheelMain wheelMain;
	private View affirmButton;

	public PopWheelDatepicker(Activity activity, Date date, String pattern) {
		super(activity);
		View view = LayoutInflater.from(activity).inflate(R.layout.pop_wheel_date_picker, null);
		wheelMain = new WheelMain(view, pattern);
		wheelMain.initDateTimePicker(date);
		affirmButton = view.findViewById(R.id.affirm_button);
		// 点滚轮区以外的半透明背景关闭窗口
		view.findViewById(R.id.TransitionDialogBackground).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Making the content area clickable lets it take taps on itself, so only taps on the
		// backdrop around it close the window.
		view.findViewById(R.id.content_layout).setClickable(true);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// Focusable lets the popup receive key events such as Back.
		setFocusable(true);
		// A transparent background is set because PopupWindow needs a background drawable for Back
		// and outside-touch dismissal on older Android versions.
		setBackgroundDrawable(new ColorDrawable(0));
	}

	/** 在parent所在窗口的底部显示 */
	public void showAtLocation(View parent) {
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	/** 确定按钮的点击监听 */
	public void setOkListener(View.OnClickListener listener) {
		// Replaces any earlier listener. The popup is not closed automatically on confirm.
		affirmButton.setOnClickListener(listener);
	}

	public WheelMain getWheelMain() {
		return wheelMain;
	}
}
