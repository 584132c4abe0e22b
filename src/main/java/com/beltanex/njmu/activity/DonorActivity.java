/*
 * Lets a user enter a donation amount, sends it as an order request under code 1091, and when the
 * reply arrives turns the first returned DonorDetail into an Alipay payment. The payment result
 * comes back on payHandler, which shows a full-screen custom toast and closes the screen when the
 * status is paid or pending. Clicks on the submit button, the anonymous check box and the title
 * bar's right button all arrive in onClick, and the right button opens the donation history
 * screen. Each check box click also flips isAnonymous, which decides whether the personal info
 * block is shown.
 */
package com.beltanex.njmu.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.android.framework.dto.HttpResponseEntity;
import com.beltanex.android.framework.log.MyLog;
import com.beltanex.android.framework.util.CallSystemUtil;
import com.beltanex.android.framework.util.DateUtil;
import com.beltanex.android.framework.util.JsonUtil;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.alipay.Alipay;
import com.beltanex.njmu.alipay.PayResult;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.domain.DonorDetail;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.TitleBar;

/**
 * 捐助页面
 * 
 */
public class DonorActivity extends BaseActivity implements View.OnClickListener, TitleBar.TitleBarOnClickListener{

	private TitleBar titleBar;
	
	private EditText fee, name, mobile, className;
	private Button donorBtn;
	private LinearLayout myInfo;

	private CheckBox anonymous; //匿名捐赠
	/**
	 * Starts false and is flipped on each check box click; only the visibility of myInfo and the
	 * box label follow it, while doDonor reads the box's checked state instead.
	 */
	private boolean isAnonymous;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_donor;
	}

	@Override
	protected void initWidget() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setmActivity(this);
		titleBar.setTitleName("示例公益组织");
		titleBar.showBtnRight(true);
		titleBar.getBtnRight().setBackgroundResource(R.drawable.ic_into);
		
		fee = (EditText) findViewById(R.id.donor_fee);
		name = (EditText) findViewById(R.id.donor_name);
		mobile = (EditText) findViewById(R.id.donor_mobile);
		className = (EditText) findViewById(R.id.donor_class_name);
		donorBtn = (Button) findViewById(R.id.donor_donor_btn);
		anonymous = (CheckBox) findViewById(R.id.donor_anonymous);
		myInfo = (LinearLayout) findViewById(R.id.donor_lin_myInfo);
		
		// The right title button is handled in onClick, where it is matched as
		// R.id.title_right_btn, so onBtnRightClick has nothing to do.
		titleBar.getBtnRight().setOnClickListener(this);
		donorBtn.setOnClickListener(this);
		anonymous.setOnClickListener(this);
	}

	@Override
	protected void initializedData() {
		name.setText(AppModel.getCurrUserName());
	}

	/**
	 * Only code 1091 is handled here, but the progress shown by doDonor is hidden for any code.
	 */
	@Override
	protected void onSuccessMessage(Message msg) {
		switch (msg.what) {
		case 1091:
			doDonorDone(msg);
			break;
		default:
			break;
		}
		
		hideProgress();
	}

	/**
	 * Shows a fixed retry message with no subject line, whatever failure text msg.obj carries.
	 */
	@Override
	protected void onErrorMessage(Message msg) {
		String obj = (String)msg.obj;
		showCustomToast(null, "服务异常请稍候重试");
		hideProgress();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onBtnLeftClick() {
		finish();
	}

	@Override
	public void onBtnRightClick() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.donor_donor_btn: //捐赠
			doDonor();
			break;
		case R.id.title_right_btn: //捐赠履历
			Intent intent = new Intent(this, DonorHistoryActivity.class);
			startActivity(intent);
			break;
		case R.id.donor_anonymous: //匿名
			// With isAnonymous false, its starting value, a click shows myInfo and sets the flag
			// to true; the next click hides myInfo and sets it back to false.
			if (isAnonymous) {
				myInfo.setVisibility(View.GONE);
				anonymous.setText("取消匿名");
				isAnonymous = false;
			} else {
				myInfo.setVisibility(View.VISIBLE);
				anonymous.setText("我要匿名");
				isAnonymous = true;
			}
			break;
		}
	}
	
	/**
	 * Returns true only when the amount text parses as a double, for example "50" or "12.5"; an
	 * empty field shows a prompt, and text such as "abc" returns false without a message.
	 */
	private boolean checkData() {
		boolean result = false;
		String totalFee = fee.getText().toString();
		if (StringUtil.isEmpty(totalFee)) {
			showToast("请输入捐赠金额");
		} else {
			try {
				Double.parseDouble(totalFee);
				result = true;
			} catch (NumberFormatException e) {
			}
		}
		return result;
	}
	
	private void doDonor() {
		CallSystemUtil.hideInputMethod(this);
		if (checkData()) {
			showProgress("订单提交中...");
			
			DonorDetail donorDetail = new DonorDetail();
			// This second parse cannot throw, because checkData has just parsed the same text.
			donorDetail.setTotalFee(Double.parseDouble(fee.getText().toString()));
			// A user id of 0 means no logged-in user: the order then goes out under id 1 and is
			// marked anonymous ("1") whatever the check box shows; otherwise the box's checked
			// state gives "1" or "0".
			if (AppModel.getUserId() != 0) {
				donorDetail.setUserId(AppModel.getUserId());
				donorDetail.setIsAnonymous(anonymous.isChecked() ? "1" : "0");
			} else {
				donorDetail.setUserId(1);
				donorDetail.setIsAnonymous("1");
			}
			
			HttpRequestParam param = new HttpRequestParam();
			param.setUrl("/donate/generatorOrder");
			param.setWhat(1091);
			param.setParams(donorDetail);
			// The handler is registered under 1091 before sending, so the reply, tagged with the
			// same code by setWhat, can come back to onSuccessMessage or onErrorMessage.
			AppController.setUIHandler(1091, mHandler);
			AppController.sendRequest(param);
		}
	}
	
	/**
	 * Reads the response items as a JSON list and uses only its first DonorDetail, which supplies
	 * the seller email, trade number, fee and notify URL that pay passes on.
	 */
	private void doDonorDone(Message msg) {
		HttpResponseEntity resEntity = (HttpResponseEntity)msg.obj;
		String items = resEntity.getItems();
		DonorDetail donorDetail = JsonUtil.parseFirstFromJsonList(items, DonorDetail.class);
		pay(donorDetail);
		MyLog.log(items);
	}
	
	/**
	 * Receives the payment outcome: what 1 carries a result string parsed by PayResult, whose
	 * status "9000" counts as paid and "8000" as still being confirmed, and both close the screen;
	 * any other status keeps it open with a failure toast. What 2 only echoes msg.obj in a short
	 * toast.
	 */
	private Handler payHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1: {
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				if (TextUtils.equals(resultStatus, "9000")) {
					showSuccessToast();
					finish();
				} else if(TextUtils.equals(resultStatus, "8000")) {
					showCustomToast("支付完成", "支付结果确认中...");
					finish();
				} else {
					showCustomToast("支付失败", null);
				}
				break;
			}
			case 2:
				Toast.makeText(DonorActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			
			}
		};
	};
	
	/**
	 * The amount string is built by concatenation, so a totalFee of 50.0 is sent as "50.0";
	 * subject and body both use the same fixed organisation name.
	 */
	public void pay(DonorDetail donorDetail) {
		Alipay.pay(donorDetail.getSellerEmail(), donorDetail.getOutTradeNo(), "示例公益组织",
				"示例公益组织", "" + donorDetail.getTotalFee(), donorDetail.getNotifyUrl(), this,
				payHandler);
	}
	
	/**
	 * Builds a long full-screen toast from toast_donor_success, showing the current user's name
	 * when there is one and today's date in yyyy-MM-dd form.
	 */
	private void showSuccessToast() {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_donor_success, null);
		
		TextView userView = (TextView) layout.findViewById(R.id.toast_donor_user);
		TextView timeView = (TextView) layout.findViewById(R.id.toast_donor_time);
		
		if (StringUtil.notEmpty(AppModel.getCurrUserName())) {
			userView.setText(AppModel.getCurrUserName());
		} else {
			userView.setVisibility(View.GONE);
		}
		timeView.setText("捐赠日期:" + DateUtil.dateToString(DateUtil.getDate(), "yyyy-MM-dd"));
		
		Toast toast = new Toast(getApplicationContext());
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.FILL, 0, 0);
		toast.setView(layout);
		toast.setMargin(0, 0);
		toast.show();
	}
	
	/**
	 * A null or empty subject or body hides that line, so callers pass null to show only the other
	 * one.
	 */
	private void showCustomToast (String subject, String body) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_donor, null);
		
		TextView subjectView = (TextView) layout.findViewById(R.id.toast_donor_subject);
		TextView bodyView = (TextView) layout.findViewById(R.id.toast_donor_body);
		
		if (StringUtil.notEmpty(subject)) {
			subjectView.setText(subject);
		} else {
			subjectView.setVisibility(View.GONE);
		}
		
		if (StringUtil.notEmpty(body)) {
			bodyView.setText(body);
		} else {
			bodyView.setVisibility(View.GONE);
		}
		
		bodyView.setText(body);
		
		Toast toast = new Toast(getApplicationContext());
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.FILL, 0, 0);
		toast.setView(layout);
		toast.setMargin(0, 0);
		toast.show();
	}
}
