/*
 * Fills each bus timetable row from a SchoolBusInfoDto. The departure time and boarding place
 * appear as given, the car count gets a unit suffix, and a comments line appears only when there
 * is text. The list must be non-null, and tapping a row does nothing.
 */
package com.beltanex.njmu.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.domain.SchoolBusInfoDto;

import java.util.List;

/**
 * 班车时刻表列表适配器：每行显示发车时间、上车地点、车辆数和备注
 */
public class BusTimeAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private Activity mActivity;
	private List<SchoolBusInfoDto> list;

	public BusTimeAdapter(Activity mActivity, List<SchoolBusInfoDto> list) {
		this.mActivity = mActivity;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.items_bustime, parent, false);
			holder = new ViewHolder();
			//发车时间
			holder.startTime = (TextView) convertView.findViewById(R.id.tv_startTime);
			//上车地点
			holder.startAddress = (TextView) convertView.findViewById(R.id.tv_startAddress);
			//车辆数
			holder.carCount = (TextView) convertView.findViewById(R.id.tv_carCount);
			//备注
			holder.comments = (TextView) convertView.findViewById(R.id.tv_comments);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SchoolBusInfoDto dto = list.get(position);
		holder.startTime.setText(dto.getStartTime());
		holder.startAddress.setText(dto.getStartAddress());
		// Example: "3" shows as "3辆", and an empty count shows nothing rather than a bare unit.
		holder.carCount.setText(StringUtil.notEmpty(dto.getCarCount()) ? dto.getCarCount() + "辆" : "");
		// Visibility is set in both branches because a recycled row may still show or hide the
		// previous row's comments. GONE lets the row collapse when there are none.
		if (StringUtil.notEmpty(dto.getComments())) {
			holder.comments.setText("备注：" + dto.getComments());
			holder.comments.setVisibility(View.VISIBLE);
		} else {
			holder.comments.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView startTime;
		TextView startAddress;
		TextView carCount;
		TextView comments;
	}

	/**
	 * Present only to satisfy the interface; a tap on a row has no effect.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

}
