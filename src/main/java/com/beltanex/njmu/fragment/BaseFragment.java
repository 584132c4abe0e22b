/*
 * Base for fragments that sort handler messages by their what code. Refused-connection and timeout
 * codes show a toast and hide the progress indicator. Code -404 is turned back into the original
 * request's code, taken from arg2, and passed to onErrorMessage. Every other code goes to
 * onSuccessMessage. Subclasses implement the two abstract callbacks and can override
 * onHandleMessage to act before this dispatch.
 */
package com.beltanex.njmu.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;

import com.beltanex.android.framework.constant.NumberConstant;
import com.beltanex.android.framework.fragment.AppBaseFragment;
import com.beltanex.ischool.njmu.R;

public abstract class BaseFragment extends AppBaseFragment {

	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		// These two cases stop here, so subclasses never get onErrorMessage for a refused
		// connection or a timeout; they have to intercept earlier if they need to react.
		case NumberConstant.HTTP_CONNECTION_SERVER_REFUSE_CODE:
			showToast(R.string.toast_server_refuse);
			hideProgress();
			break;
		case NumberConstant.HTTP_CONNECTION_TIMEOUT:
			showToast(R.string.toast_connection_timeout);
			hideProgress();
			break;
		case -404:
			// 请求出错时把原请求的what还原后交给子类处理
			int errorWhat = msg.arg2;
			msg.what = errorWhat;
			onErrorMessage(msg);
			break;
		// Any code not matched above counts as success, including codes the subclass never asked
		// for, so onSuccessMessage implementations must ignore codes they don't recognise.
		default:
			onSuccessMessage(msg);
			break;
		}
	}

	/**
	 * The dialog cannot be cancelled, so the confirm button is the only way out, and pressing it
	 * finishes the hosting activity.
	 */
	private void showConnFailedDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.toast_network_error);
		builder.setCancelable(false);
		builder.setTitle("");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialog != null) {
					dialog.dismiss();
				}
				getActivity().finish();
			}
		});
		builder.create().show();
	}

	private void showConnectionTimeout() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("服务器无响应请稍候重试！");
		builder.setTitle("提示信息:");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialog != null) {
					dialog.dismiss();
				}
				getActivity().finish();
			}
		});
		builder.create().show();
	}

	protected abstract void onSuccessMessage(Message msg);

	protected abstract void onErrorMessage(Message msg);

}
