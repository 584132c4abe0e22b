/*
 * Compound title bar that inflates a left button, a title and a right button into a LinearLayout
 * and handles its own button clicks. A registered TitleBarOnClickListener receives both clicks;
 * without one, the left button finishes the Activity given to setmActivity and the right button
 * does nothing.
 */
package com.beltanex.njmu.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltanex.ischool.njmu.R;

/**
 * 标题栏: 左按钮(返回), 标题, 右按钮
 */
public class TitleBar extends LinearLayout implements View.OnClickListener {

	private Button btnLeft;
	private TextView titleName;
	private Button btnRight;

	/** 左按钮关闭的Activity */
	private Activity mActivity;

	/** 设置后左右按钮的点击交给它处理 */
	private TitleBarOnClickListener mClickListener;

	public TitleBar(Context context) {
		super(context);
		initWidget(context);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWidget(context);
	}

	/** 初始化组件 */
	private void initWidget(Context context) {
		// Inflates with this as the root, so the buttons become children of this layout and
		// findViewById on this finds them.
		LayoutInflater.from(context).inflate(R.layout.widget_title_bar, this);
		btnLeft = (Button) findViewById(R.id.title_left_btn);
		titleName = (TextView) findViewById(R.id.title_name);
		btnRight = (Button) findViewById(R.id.title_right_btn);
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		// 左按钮默认显示, 右按钮默认隐藏
		btnRight.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		// The listener takes priority: when both are set, the Activity is not finished.
		if (v == btnLeft) {
			if (mClickListener != null) {
				mClickListener.onBtnLeftClick();
			} else if (mActivity != null) {
				mActivity.finish();
			}
		} else if (v == btnRight) {
			if (mClickListener != null) {
				mClickListener.onBtnRightClick();
			}
		}
	}

	public void setmActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}

	public void setmClickListener(TitleBarOnClickListener mClickListener) {
		this.mClickListener = mClickListener;
	}

	/** 设置标题 */
	public void setTitleName(String name) {
		titleName.setText(name);
	}

	/** 设置标题 */
	public void setTitleName(int resId) {
		titleName.setText(resId);
	}

	/** 是否显示左按钮 */
	public void showBtnLeft(boolean show) {
		// INVISIBLE rather than GONE keeps the button's space, so the title does not shift.
		btnLeft.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	/** 是否显示右按钮 */
	public void showBtnRight(boolean show) {
		btnRight.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Exposed so callers can work with the button directly; hideRefresh clears any animation
	 * running on it.
	 */
	public Button getBtnRight() {
		return btnRight;
	}

	/** 停止右按钮的刷新动画 */
	public void hideRefresh() {
		btnRight.clearAnimation();
	}

	/** 标题栏按钮点击监听 */
	public interface TitleBarOnClickListener {
		void onBtnLeftClick();

		void onBtnRightClick();
	}
}
