/*
 * Subclass of the platform number picker that only passes its constructor arguments through and
 * adds no behaviour.
 */
package com.beltanex.njmu.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 数字选择器(入校年份等), 用系统NumberPicker的滚轮
 */
public class NumberPicker extends android.widget.NumberPicker {

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
