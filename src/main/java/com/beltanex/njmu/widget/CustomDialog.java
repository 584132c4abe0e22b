/*
 * Dialog with a title, a content area and a row of buttons, all inflated from one layout in the
 * constructor. The constructor also calls show(), so the dialog is on screen as soon as it is
 * created. Callers then set the title, place content with either setContentView overload and
 * append buttons one by one; each added button also sets the button row visible.
 */
package com.beltanex.njmu.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltanex.ischool.njmu.R;

/**
 * 自定义对话框: 标题, 内容区和一排按钮。创建即显示, 调用方不再调用show()。
 */
public class CustomDialog extends Dialog {

	private TextView dialogTitle;
	private LinearLayout dialogContent;
	private LinearLayout dialogBtn;
	private View contentView;

	public CustomDialog(Context context) {
		super(context, R.style.CustomDialog);
		// Sets the whole dialog layout; the content-area overloads below only replace views inside
		// dialogContent.
		super.setContentView(R.layout.custom_dialog);
		dialogTitle = (TextView) findViewById(R.id.dialog_title);
		dialogContent = (LinearLayout) findViewById(R.id.dialog_content);
		dialogBtn = (LinearLayout) findViewById(R.id.dialog_btn);
		show();
	}

	/** 设置标题 */
	public void setTitleName(String name) {
		dialogTitle.setText(name);
	}

	/** 是否显示标题 */
	public void showTitle(boolean show) {
		dialogTitle.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/** 把布局放入内容区 */
	public void setContentView(int layoutResId, LinearLayout.LayoutParams params) {
		// Inflates with dialogContent as parent but without attaching, so the layout's root
		// attributes are read for a LinearLayout; the view overload then adds it with the given
		// params.
		setContentView(LayoutInflater.from(getContext()).inflate(layoutResId, dialogContent, false), params);
	}

	/** 把view放入内容区 */
	public void setContentView(View view, LinearLayout.LayoutParams params) {
		// Clears earlier content first, so only one view sits in the content area and
		// getContentView returns that view.
		dialogContent.removeAllViews();
		dialogContent.addView(view, params);
		contentView = view;
	}

	/** 内容区中的view */
	public View getContentView() {
		return contentView;
	}

	/** 添加一个按钮 */
	public void setButton(String text, int backgroundResId, View.OnClickListener listener) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setTextColor(Color.WHITE);
		button.setBackgroundResource(backgroundResId);
		button.setOnClickListener(listener);
		// Width 0 with weight 1 makes all added buttons share the row equally.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		// Converts 5 dp to pixels; at density 2.0 this gives 10 px on each side.
		int margin = (int) (5 * getContext().getResources().getDisplayMetrics().density);
		params.setMargins(margin, 0, margin, 0);
		dialogBtn.addView(button, params);
		dialogBtn.setVisibility(View.VISIBLE);
	}
}
