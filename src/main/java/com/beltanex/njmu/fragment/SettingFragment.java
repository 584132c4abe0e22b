/*
 * Shows the settings screen with four rows: personal information, change password, reminder
 * settings and privacy settings. onCreateView inflates the layout and makes the fragment the click
 * listener for all four rows, and onResume shows or hides the password row and its divider based
 * on the stored registration type. Each row opens its own activity when AppModel reports a login
 * and otherwise opens LoginActivity. The password row instead builds a dialog whose confirm button
 * validates the input and sends an update request tagged 1019. The result comes back through
 * onSuccessMessage or onErrorMessage, and success clears the session and returns to login.
 */
package com.beltanex.njmu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;

import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.android.framework.log.MyLog;
import com.beltanex.android.framework.util.CallSystemUtil;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.activity.LoginActivity;
import com.beltanex.njmu.activity.PersonInformationActivity;
import com.beltanex.njmu.activity.PrivacySetActivity;
import com.beltanex.njmu.activity.RemindSetActivity;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.domain.UpdatePwdDto;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.CustomDialog;
import com.beltanex.njmu.widget.TitleBar;

public class SettingFragment extends BaseFragment implements OnClickListener {

	private static final String TAG = SettingFragment.class.getSimpleName();
	private TitleBar mTitleBar;
	private RelativeLayout personInfromation;
	private RelativeLayout changePassword;
	private RelativeLayout remindSet;
	private RelativeLayout privacySet;
	/**
	 * Divider image that onResume hides and shows together with the password row.
	 */
	private ImageView imBelowLine;

	/**
	 * create SettingFragment
	 */
	public static SettingFragment newInstance() {
		SettingFragment fragment = new SettingFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MyLog.e(TAG, "create SettingFragment...");
		// attachToRoot is false so the fragment's container adds the returned view itself; a view
		// that already had a parent could not be added again.
		View view = inflater.inflate(R.layout.fragment_setting, container,
				false);
		mTitleBar = (TitleBar) view.findViewById(R.id.title_bar);
		mTitleBar.setmActivity(getActivity());
		mTitleBar.setTitleName("设置");
		mTitleBar.showBtnLeft(false);

		// 个人信息
		personInfromation = (RelativeLayout) view
				.findViewById(R.id.rel_set_personinfo);
		// 修改密码
		changePassword = (RelativeLayout) view
				.findViewById(R.id.rel_set_chang_password);
		// 提醒设置
		remindSet = (RelativeLayout) view.findViewById(R.id.rel_set_remind_set);
		// 隐私设置
		privacySet = (RelativeLayout) view.findViewById(R.id.rel_set_privacy);

		imBelowLine = (ImageView) view.findViewById(R.id.im_divide_line);

		// 设置监听
		personInfromation.setOnClickListener(this);
		changePassword.setOnClickListener(this);
		remindSet.setOnClickListener(this);
		privacySet.setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checked on every resume rather than once in onCreateView, so the row follows the current
		// registration type. A value of "2" hides the password row and divider, and any other
		// value shows them. Calling equals on the literal means a null register type takes the
		// visible branch instead of throwing.
		if ("2".equals(AppModel.getRegisterType())) {
			changePassword.setVisibility(View.GONE);
			imBelowLine.setVisibility(View.GONE);
		} else {
			changePassword.setVisibility(View.VISIBLE);
			imBelowLine.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onSuccessMessage(Message msg) {
		switch (msg.what) {
		// 1019 is the code set on the password request in onClick. On success the cached session
		// and the saved password are cleared, so the user has to log in again, and LoginActivity
		// is brought to the top.
		case 1019: {
			hideProgress();
			showToast("修改成功");
			AppModel.clearStaticVariable();
			AppModel.setPrefString("login_user_password", "");
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			// CLEAR_TOP finishes any activities above an existing LoginActivity in the task, and
			// SINGLE_TOP reuses that instance instead of creating a second one. Every navigation
			// in this class uses the same flag pair.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}

		}

	}

	@Override
	protected void onErrorMessage(Message msg) {
		switch (msg.what) {
		// A failure only hides the progress and shows a toast. The dialog was already dismissed
		// when the request was sent, so the user must reopen it to retry.
		case 1019: {
			hideProgress();
			showToast("网络异常");
			break;
		}

		}
	}

	@Override
	public void onClick(View v) {

		// Built on every click but used only by the password dialog's content view, where it
		// stretches the content to full width.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		switch (v.getId()) {
		// Each row follows the same pattern: open its page when logged in, otherwise send the user
		// to LoginActivity.
		case R.id.rel_set_privacy: {
			if (AppModel.isLogin()) {
				Intent privacyintent = new Intent(getActivity(),
						PrivacySetActivity.class);
				privacyintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(privacyintent);
			} else {
				Intent privacyintent = new Intent(getActivity(),
						LoginActivity.class);
				privacyintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(privacyintent);
			}
			break;
		}
		case R.id.rel_set_personinfo: {
			if (AppModel.isLogin()) {
				Intent personintent = new Intent(getActivity(),
						PersonInformationActivity.class);
				personintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(personintent);
			} else {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
			break;
		}
		case R.id.rel_set_chang_password: {
			if (AppModel.isLogin()) {
				// 修改密码
				final CustomDialog dialog = new CustomDialog(getActivity());
				dialog.setTitleName("修改密码");
				// The layout is inflated with a null parent, so its size comes from params rather
				// than from the XML root's layout attributes.
				dialog.setContentView(
						LayoutInflater.from(getActivity()).inflate(
								R.layout.dialog_chang_password, null), params);
				final EditText oldPwd = (EditText) dialog.getContentView()
						.findViewById(R.id.input_old_password);
				final EditText newPwd = (EditText) dialog.getContentView()
						.findViewById(R.id.input_new_password);
				final EditText repeatnewPwd = (EditText) dialog
						.getContentView().findViewById(
								R.id.repeat_input_new_password);
				// Cancel only dismisses. Any text entered is lost because a new dialog is built on
				// each click of the row.
				dialog.setButton("取消", R.drawable.btn_cancel_selector,
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
				dialog.setButton("确定", R.drawable.btn_ok_selector,
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								String oldPwdContent = oldPwd.getText()
										.toString();
								String newPwdContent = newPwd.getText()
										.toString();
								String reNewPwdContent = repeatnewPwd.getText()
										.toString();
								// Checks run in order and stop at the first failure, each showing
								// one toast. All three fields must be non-empty, the two new
								// entries must match, and the old password must equal the one in
								// AppModel's user DTO. For example, old "a", new "b" and repeat
								// "c" reports the mismatch without any request being sent.
								if (StringUtil.isEmpty(oldPwdContent))
									showToast("旧密码不能为空");
								else if (StringUtil.isEmpty(newPwdContent))
									showToast("新密码不能为空");
								else if (StringUtil.isEmpty(reNewPwdContent))
									showToast("重复密码不能为空");
								else if (!newPwdContent.equals(reNewPwdContent))
									showToast("两次密码输入不一致");
								else if (!oldPwdContent.equals(AppModel
										.getUserDto().getPasswd()))
									showToast("旧密码输入不正确");
								else {
									CallSystemUtil.hideInputMethod(getActivity());
									showProgress("正在提交中...");
									HttpRequestParam param = new HttpRequestParam();
									UpdatePwdDto dto = new UpdatePwdDto();
									dto.setAccount(AppModel.getUserDto()
											.getAccount());
									dto.setOldpasswd(oldPwdContent);
									// The repeated entry is sent; after the checks above it is
									// equal to newPwdContent.
									dto.setNewpasswd(reNewPwdContent);
									dto.setUserId(AppModel.getUserId());

									param.setUrl("/user/update/passwd/new");
									// The same code 1019 is used for the cases in onSuccessMessage
									// and onErrorMessage and as the key mHandler is registered
									// under just below.
									param.setWhat(1019);
									param.setParams(dto);
									AppController
											.setUIHandler(
													1019,
													mHandler);
									AppController.sendRequest(param);
									// Dismissed only after the request is sent. On a validation
									// failure the dialog stays open so the user can correct the
									// fields.
									dialog.dismiss();
								}
							}
						});
			} else {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
			break;
		}

		case R.id.rel_set_remind_set: {
			if (AppModel.isLogin()) {
				Intent remindintent = new Intent(getActivity(),
						RemindSetActivity.class);
				remindintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(remindintent);
			} else {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
			break;
		}

		default:
			break;
		}
	}

}
