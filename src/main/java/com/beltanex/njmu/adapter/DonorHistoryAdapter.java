/*
 * Lists donation records, each with an amount, a creation time and a coloured status, under a year
 * header shown only on the first record of each year. The adapter also serves as the ListView's
 * click and long-click listener, calling back into DonorHistoryActivity. A tap or long press on
 * the footer loads more records. A tap on an awaiting-payment record starts payment. A long press
 * asks before deleting any record that is not completed. Click positions are reduced by one before
 * indexing list, so ListView position 0 is never treated as a record.
 */
package com.beltanex.njmu.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltanex.android.framework.util.DateUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.activity.DonorHistoryActivity;
import com.beltanex.njmu.domain.DonorDetail;
import com.beltanex.njmu.widget.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 历史捐赠记录的列表适配器
 * 
 */
public class DonorHistoryAdapter extends BaseAdapter implements OnItemClickListener, OnItemLongClickListener {
	private List<DonorDetail> list;
	private PullToRefreshListView listView;
	private LayoutInflater inflater;
	private DonorHistoryActivity mActivity;

	public DonorHistoryAdapter(DonorHistoryActivity activity, List<DonorDetail> list, PullToRefreshListView listView) {
		this.mActivity = activity;
		this.list = list;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_donor_history, null);
			holder = new ViewHolder();
			holder.yearPanel = (LinearLayout) convertView.findViewById(R.id.donor_history_item_year_panel);
			holder.year = (TextView) convertView.findViewById(R.id.donor_history_item_year);
			holder.subject = (TextView) convertView.findViewById(R.id.donor_history_item_subject);
			holder.fee = (TextView) convertView.findViewById(R.id.donor_history_item_fee);
			holder.date = (TextView) convertView.findViewById(R.id.donor_history_item_date);
			holder.status = (TextView) convertView.findViewById(R.id.donor_history_item_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DonorDetail dto = list.get(position);
		// 年份
		if (dto.getGmtCreate() != null) {
			// A new formatter is built on each bind, using the device's default locale and time
			// zone; only the four-digit year plus 年 is shown.
			holder.year.setText(new SimpleDateFormat("yyyy").format(dto.getGmtCreate()) + "年");
		} else {
			holder.year.setText("");
		}
		// 主题
		holder.subject.setText("您已成功捐出善款");
		// 金额
		if (dto.getTotalFee() != null) {
			holder.fee.setText(dto.getTotalFee().toString());
		} else {
			holder.fee.setText("");
		}
		// 日期
		if (dto.getGmtCreate() != null) {
			holder.date.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(dto.getGmtCreate()));
		} else {
			holder.date.setText("");
		}
		// 捐款状态 1=等待付款、2=已取消、3=已完成
		if (dto.getTradeStatus() != null) {
			if ("1".equals(dto.getTradeStatus())) {
				holder.status.setText("等待付款");
				holder.status.setTextColor(mActivity.getResources().getColor(R.color.orange));
			} else if ("2".equals(dto.getTradeStatus())) {
				holder.status.setText("已取消");
				holder.status.setTextColor(mActivity.getResources().getColor(R.color.gray_light));
			} else if ("3".equals(dto.getTradeStatus())) {
				holder.status.setText("捐款成功");
				holder.status.setTextColor(mActivity.getResources().getColor(R.color.gray_light));
			} else {
				holder.status.setText("");
			}
		} else {
			holder.status.setText("");
		}

		// 根据年份填充
		if (isFirstInYear(position)) {
			holder.yearPanel.setVisibility(View.VISIBLE);
		} else {
			holder.yearPanel.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		LinearLayout yearPanel;
		TextView year;
		TextView subject;
		TextView fee;
		TextView date;
		TextView status;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The footer is matched by identity, so a tap on it loads the next page instead of
		// indexing list.
		if (arg1 == listView.getmFooterView()) {
			mActivity.onLoadMore();
		} else {
			// ListView position 1 maps to list index 0; position 0 is not a record.
			int position = arg2 - 1;
			String status = list.get(position).getTradeStatus();
			DonorDetail dto = list.get(position);
			if (status != null) {
				// Only status "1" (awaiting payment) reacts to a tap; cancelled and completed
				// records do nothing.
				if ("1".equals(status) && dto != null) {
					mActivity.pay(dto);
				}
			}
		}
	}

	/**
	 * 判断同年的第一条
	 * 
	 * @param position
	 * @return
	 */
	private boolean isFirstInYear(int position) {
		// Compares this record's year with the previous record's year: records from years A, A, B
		// give true, false, true. If either record lacks a creation time, the header is hidden.
		// The list must be sorted so that same-year records are adjacent; otherwise a year header
		// can appear more than once.
		boolean type;
		if (position == 0)
			type = true;
		else {
			if (list.get(position - 1).getGmtCreate() != null && list.get(position).getGmtCreate() != null) {
				Integer currYear = DateUtil.getYear(list.get(position - 1).getGmtCreate());
				Integer nextYear = DateUtil.getYear(list.get(position).getGmtCreate());
				type = !currYear.equals(nextYear);
			} else {
				type = false;
			}
		}
		return type;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if (arg1 == listView.getmFooterView()) {
			mActivity.onLoadMore();
		} else {
			// Final so the dialog callback can capture it; the record is looked up in list only
			// when OK is pressed, so it reads whatever sits at that index at that moment.
			final int position = arg2 - 1;
			// Completed records ("3") cannot be deleted; only a toast is shown.
			if ("3".equals(list.get(position).getTradeStatus())) {
				mActivity.showToast("交易已完成，不可删除!");
			} else {
				new AlertDialog.Builder(mActivity).setTitle("提示").setMessage("确认删除该条记录？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mActivity.doDelete(list.get(position));
					}
				}).setNegativeButton("取消", null).show();
			}
		}
		// Returning true consumes the long press, so the ListView does not also deliver it to
		// onItemClick.
		return true;
	}

}
