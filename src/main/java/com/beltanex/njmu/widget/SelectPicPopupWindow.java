/*
 * Full-screen popup offering take-photo, pick-photo and cancel buttons. The two photo buttons
 * share the caller's listener, while cancel and taps on the area around the button panel close the
 * window; the caller shows it with showAtLocation and may close it with dismiss.
 */
package com.beltanex.njmu.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.beltanex.ischool.njmu.R;

/**
 * 从底部弹出的选择图片窗口: 拍照, 从相册选择, 取消
 */
public class SelectPicPopupWindow {

	private PopupWindow popupWindow;

	/**
	 * The button labels come from the caller, and the same itemsOnClick receives both photo
	 * clicks.
	 */
	public SelectPicPopupWindow(Activity context, String takePhotoText, String pickPhotoText,
			View.OnClickListener itemsOnClick) {
		View menuView = LayoutInflater.from(context).inflate(R.layout.popup_window_dialog, null);
		Button btnTakePhoto = (Button) menuView.findViewById(R.id.btn_take_photo);
		Button btnPickPhoto = (Button) menuView.findViewById(R.id.btn_pick_photo);
		Button btnCancel = (Button) menuView.findViewById(R.id.btn_cancel);
		btnTakePhoto.setText(takePhotoText);
		btnPickPhoto.setText(pickPhotoText);
		// 拍照和相册交给调用方, 它按按钮的id区分
		btnTakePhoto.setOnClickListener(itemsOnClick);
		btnPickPhoto.setOnClickListener(itemsOnClick);
		View.OnClickListener dismissListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		btnCancel.setOnClickListener(dismissListener);
		// 点按钮区以外的半透明区域也关闭窗口
		menuView.setOnClickListener(dismissListener);
		// A clickable panel absorbs its own taps, so only taps outside it reach menuView's dismiss
		// listener.
		menuView.findViewById(R.id.pop_layout).setClickable(true);
		// MATCH_PARENT in both directions makes the window cover its parent window, so the
		// background drawable fills the area around the panel.
		popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Focusable, with a background set, so the back key reaches the window and can close it.
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x80000000));
	}

	/** 在parent所在窗口中按gravity显示 */
	public void showAtLocation(View parent, int gravity, int x, int y) {
		popupWindow.showAtLocation(parent, gravity, x, y);
	}

	/** 关闭窗口 */
	public void dismiss() {
		popupWindow.dismiss();
	}
}
