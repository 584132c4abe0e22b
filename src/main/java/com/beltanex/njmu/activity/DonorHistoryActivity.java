/*
 * Shows the current user's donations with running totals, fetched 30 records per page from
 * /donate/queryDonateList. Three request codes share loadList and loadListDone: 1092 is the first
 * load and the reload after a delete, and is the only one that updates the totals; 1093 is
 * pull-to-refresh, which replaces the list and resets paging; 1094 loads the next page and appends
 * it. pageIndex is the shared page counter: onLoadMore raises it before the request, and it is
 * lowered again if that request fails. doDelete sends code 1095 and is followed by a fresh 1092
 * load, while pay reports its result on payHandler.
 */
package com.beltanex.njmu.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.android.framework.dto.HttpResponseEntity;
import com.beltanex.android.framework.log.MyLog;
import com.beltanex.android.framework.util.DateUtil;
import com.beltanex.android.framework.util.JsonUtil;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.adapter.DonorHistoryAdapter;
import com.beltanex.njmu.alipay.Alipay;
import com.beltanex.njmu.alipay.PayResult;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.domain.DonorDetail;
import com.beltanex.njmu.domain.DonorHistoryParamsDto;
import com.beltanex.njmu.domain.DonorHitoryResultDto;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.PullToRefreshListView;
import com.beltanex.njmu.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class DonorHistoryActivity extends BaseActivity implements PullToRefreshListView.PullToRefreshListViewListener,
		TitleBar.TitleBarOnClickListener {

	private TitleBar titleBar;
	
	private TextView donorUser, totalNum, totalFee;

	private PullToRefreshListView listView;
	private ProgressBar footerProgressBar;
	private TextView footerHintText;

	private DonorHistoryAdapter adapter;
	/**
	 * The adapter is given this same list instance, so every load changes it in place with clear
	 * and addAll and then notifies the adapter, instead of replacing it.
	 */
	private List<DonorDetail> dataList = new ArrayList<DonorDetail>();
	/**
	 * Number of the last page requested; starts at 1, is raised by onLoadMore, lowered when a 1094
	 * request fails, and set back to 1 after a refresh or delete.
	 */
	private Integer pageIndex = 1;
	private DonorDetail delDto;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_donor_history;
	}

	@Override
	protected void initWidget() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setmActivity(this);
		titleBar.setmClickListener(this);
		titleBar.setTitleName("我的捐赠");
		
		donorUser = (TextView) findViewById(R.id.donor_history_totalNumLabel);
		totalNum = (TextView) findViewById(R.id.donor_history_totalNum);
		totalFee = (TextView) findViewById(R.id.donor_history_totalFee);
		listView = (PullToRefreshListView) findViewById(R.id.donor_history_list);
		// The footer's progress bar and hint text come from the list's own footer view and show
		// the load-more state.
		footerProgressBar = (ProgressBar) listView.getmFooterView().findViewById(R.id.listview_footer_progressbar);
		footerHintText = (TextView) listView.getmFooterView().findViewById(R.id.listview_footer_hint_textview);
		
		listView.setPullToRefreshListViewListener(this);
	}

	@Override
	protected void initializedData() {
		// The progress shown here is hidden by onSuccessMessage or onErrorMessage, whichever reply
		// arrives.
		showProgress("正在加载中...");
		if (StringUtil.notEmpty(AppModel.getCurrUserName())) {
			donorUser.setText(AppModel.getCurrUserName() + "至今已捐出");
		} else {
			donorUser.setText("匿名用户至今已捐出");
		}
		listView.setRefreshTime(DateUtil.getDetailDate());
		// The first load uses code 1092, the only path that also fills the totals header.
		loadList(pageIndex, 1092);
	}
	
	/**
	 * Sends one request for a page of 30 records; the what code comes back with the reply and
	 * decides how loadListDone merges it. A user id of 0 is sent as id 1.
	 */
	private void loadList(Integer pageIndex, int what) {
		DonorHistoryParamsDto dto = new DonorHistoryParamsDto();
		if (AppModel.getUserId() != 0) {
			dto.setUserId(AppModel.getUserId());
		} else {
			//匿名
			dto.setUserId(1);
		}
		dto.setPageIndex(pageIndex);
		dto.setPageSize(30);

		HttpRequestParam param = new HttpRequestParam();
		param.setUrl("/donate/queryDonateList");
		param.setWhat(what);
		param.setParams(dto);
		AppController.setUIHandler(what, mHandler);
		AppController.sendRequest(param);
	}

	private void loadListDone(Message msg, int what) {
		HttpResponseEntity resEntity = (HttpResponseEntity) msg.obj;
		String items = resEntity.getItems();
		// Only the first element of the returned JSON list is used; it holds both the page of
		// donations and the totals.
		DonorHitoryResultDto resDto = JsonUtil.parseFirstFromJsonList(items, DonorHitoryResultDto.class);
		List<DonorDetail> resList = resDto.getDonates();
		switch (what) {
		case 1092:
			dataList.clear();
			dataList.addAll(resList);
			// A null count shows "0" and a null fee shows an empty label.
			if (resDto.getTotal().getTotalCount() != null) {
				totalNum.setText(resDto.getTotal().getTotalCount().toString());
			} else {
				totalNum.setText("0");
			}
			if (resDto.getTotal().getTotalFee() != null) {
				totalFee.setText(resDto.getTotal().getTotalFee().toString());
			} else {
				totalFee.setText("");
			}
			break;
		// A refresh replaces the list and sets pageIndex to 1, so the next load-more asks for page
		// 2.
		case 1093:
			listView.stopRefresh();
			dataList.clear();
			dataList.addAll(resList);
			pageIndex = 1;
			footerHintText.setText(R.string.load_more);
			break;
		// A null or empty page leaves the list as it is and switches the footer hint to the full
		// text; either way the footer spinner is hidden.
		case 1094:
			if (resList != null && resList.size() > 0) {
				dataList.addAll(resList);
				footerHintText.setText(R.string.load_more);
			} else {
				footerHintText.setText(R.string.load_full);
			}
			listView.stopLoadMore();
			footerProgressBar.setVisibility(View.INVISIBLE);
			break;
		}

		// The adapter is created on the first successful reply of any code and set as the click
		// and long-click listener; after that it is only notified.
		if (adapter == null) {
			adapter = new DonorHistoryAdapter(this, dataList, listView);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(adapter);
			listView.setOnItemLongClickListener(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		
		MyLog.log(items);
	}

	/**
	 * 1095 means a delete finished: the page index goes back to 1 and both the list and the totals
	 * are reloaded with code 1092.
	 */
	@Override
	protected void onSuccessMessage(Message msg) {
		hideProgress();
		switch (msg.what) {
		case 1092:
			loadListDone(msg, 1092);
			break;
		case 1093:
			loadListDone(msg, 1093);
			break;
		case 1094:
			loadListDone(msg, 1094);
			break;
		case 1095:
			showToast("删除成功！");
			pageIndex = 1;
			loadList(pageIndex, 1092);
			break;
		}
	}

	/**
	 * The error text in msg.obj is shown as it is. A failed 1094 undoes the increment, so if
	 * loading page 3 fails pageIndex returns to 2 and the next onLoadMore asks for page 3 again.
	 */
	@Override
	protected void onErrorMessage(Message msg) {
		hideProgress();
		String items = (String) msg.obj;
		showToast(items);
		switch (msg.what) {
		case 1093:
			listView.stopRefresh();
			break;
		case 1094:
			pageIndex--;
			listView.stopLoadMore();
			footerProgressBar.setVisibility(View.INVISIBLE);
			footerHintText.setText(R.string.load_more);
			break;
		}
	}

	@Override
	public void onRefresh() {
		listView.setRefreshTime(DateUtil.getDetailDate());
		Integer firstPageIndex = 1;
		loadList(firstPageIndex, 1093);
	}

	@Override
	public void onLoadMore() {
		footerProgressBar.setVisibility(View.VISIBLE);
		footerHintText.setText(R.string.load_ing);
		pageIndex++;
		loadList(pageIndex, 1094);
	}

	@Override
	public void onBtnLeftClick() {
		finish();
	}

	@Override
	public void onBtnRightClick() {
		finish();
	}
	
	/**
	 * Same payment call as the donation screen; the fee becomes the amount string by
	 * concatenation, and the result arrives on payHandler.
	 */
	public void pay(DonorDetail donorDetail) {
		Alipay.pay(donorDetail.getSellerEmail(), donorDetail.getOutTradeNo(), "示例公益组织",
				"示例公益组织", "" + donorDetail.getTotalFee(), donorDetail.getNotifyUrl(), this,
				payHandler);
	}
	
	/**
	 * Status "9000" counts as paid and "8000" as still being confirmed, and both close this
	 * screen; any other status shows a failure toast and leaves the screen open. What 2 echoes
	 * msg.obj.
	 */
	private Handler payHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1: {
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				if (TextUtils.equals(resultStatus, "9000")) {
					showCustomToast("支付成功", "感谢您的爱心捐赠");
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
				Toast.makeText(DonorHistoryActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			
			}
		};
	};
	
	/**
	 * A null or empty subject or body hides that line of the long full-screen toast.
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
	
	/**
	 * Sends the given record itself as the body of the delete request under code 1095, after
	 * setting its user id to the current user's id, or to 1 when that id is 0, so the caller's
	 * DonorDetail is changed in place. The progress shown here is hidden when the reply arrives.
	 */
	public void doDelete(DonorDetail dto) {
		delDto = dto;
		showProgress("正在加载中...");
		new DonorHistoryParamsDto();
		dto.setDonorId(dto.getDonorId());
		
		if (AppModel.getUserId() != 0) {
			dto.setUserId(AppModel.getUserId());
		} else {
			//匿名
			dto.setUserId(1);
		}

		HttpRequestParam param1 = new HttpRequestParam();
		param1.setUrl("/donate/deleteDonate");
		param1.setWhat(1095);
		param1.setParams(dto);
		AppController.setUIHandler(1095, mHandler);
		AppController.sendRequest(param1);
	}
}
