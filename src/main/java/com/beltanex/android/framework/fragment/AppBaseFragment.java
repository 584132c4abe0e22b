/*
 * Base class for app fragments that adds a main-thread message handler, toast helpers and one
 * reusable progress dialog. Subclasses implement onHandleMessage, and any thread may post to
 * mHandler. The dialog is created on the first showProgress call and is hidden on every onPause.
 */
package com.beltanex.android.framework.fragment;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * 继承此类来编写Fragment
 */
public abstract class AppBaseFragment extends Fragment {

	/**
	 * 绑定主线程，收到的消息交给onHandleMessage处理；Fragment已离开其Activity时收到的消息丢弃
	 */
	protected Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (isAdded()) {
				onHandleMessage(msg);
			}
		}
	};

	private ProgressDialog mProgressDialog;

	protected abstract void onHandleMessage(Message msg);

	/**
	 * 暂停时如果进度条存在则隐藏
	 */
	@Override
	public void onPause() {
		hideProgress();
		super.onPause();
	}

	public void showToast(String msg) {
		// A detached fragment has no activity, so the toast is skipped silently.
		if (getActivity() != null) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
		}
	}

	public void showToast(int msgid) {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), msgid, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 显示进度条，重复调用时只更新提示信息
	 */
	public void showProgress(String msg) {
		if (getActivity() == null) {
			return;
		}
		// The dialog is built once and then reused; because it is cancelable, the back key can
		// dismiss it.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setCancelable(true);
		}
		mProgressDialog.setMessage(msg);
		mProgressDialog.show();
	}

	/**
	 * 隐藏进度条
	 */
	public void hideProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
