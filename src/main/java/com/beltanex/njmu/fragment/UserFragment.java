/*
 * Shows the logged-in user's name and account under a title bar and provides a logout button.
 * onResume refreshes the two labels from AppModel. The logout listener clears the session,
 * disconnects the chat client and asks MainActivity to switch back to its main fragment. The
 * message callbacks are left empty, since no requests are sent from here.
 */
package com.beltanex.njmu.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.beltanex.android.framework.log.MyLog;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.activity.MainActivity;
import com.beltanex.njmu.chat.ClientEmit;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.TitleBar;

public class UserFragment extends BaseFragment {

	private static final String TAG = UserFragment.class.getSimpleName();
	private TitleBar mTitleBar;

	private TextView mName;
	private TextView mAccount;
	private Button mLogout;

	private OnClickListener logoutClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The session is cleared and the user DTO nulled before navigating, so fragments
			// resumed afterwards read the logged-out state from AppModel.
			AppModel.clearStaticVariable();
			AppModel.setUserDto(null);
			ClientEmit.disconnect();
			// getActivity() is null once the fragment is detached, and then the toast and fragment
			// switch are skipped. The cast assumes the host is MainActivity.
			if (getActivity() != null) {
				showToast("注销成功");
				((MainActivity) getActivity()).toMainFragment();
			}
		}
	};

	public static UserFragment newInstance() {
		UserFragment fragment = new UserFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MyLog.e(TAG, "create UserFragment...");
		View view = inflater.inflate(R.layout.fragment_user, container, false);
		mTitleBar = (TitleBar) view.findViewById(R.id.title_bar);
		mTitleBar.setmActivity(getActivity());
		mTitleBar.setTitleName("用户中心");
		mTitleBar.showBtnLeft(false);
		mName = (TextView) view.findViewById(R.id.user_info_name);
		mAccount = (TextView) view.findViewById(R.id.user_info_account);
		mLogout = (Button) view.findViewById(R.id.user_info_logout);
		mLogout.setOnClickListener(logoutClickListener);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The labels are only written when logged in; otherwise they keep whatever text they
		// already had.
		if (AppModel.isLogin()) {
			mName.setText(AppModel.getUserDto().getName());
			mAccount.setText(AppModel.getUserDto().getAccount());
		}
	}

	@Override
	protected void onSuccessMessage(Message msg) {

	}

	@Override
	protected void onErrorMessage(Message msg) {

	}
}
