/*
 * Renders XqSchedule entries as rows showing title, content and begin time, plus two icons whose
 * color cycles with the row position. getView reuses a recycled row through a ViewHolder kept in
 * the row's tag, inflating and looking up child views only when no recycled view is passed in.
 * getItem returns null; instead, the row's XqSchedule is attached as the tag of its title view.
 */
package com.beltanex.njmu.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.domain.XqSchedule;

import java.util.List;

public class SchoolPalnListAdapter extends BaseAdapter {

	private Activity mActivity;
	private LayoutInflater inflater;
	private List<XqSchedule> list;

	public SchoolPalnListAdapter(Activity mActivity, List<XqSchedule> list) {
		this.mActivity = mActivity;
		this.list = list;

	}

	@Override
	public int getCount() {
		return list.size();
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
			// The inflater is fetched only on this path, because recycled rows skip inflation.
			inflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_school_ann_plan_list,
					null);

			holder = new ViewHolder();
			holder.point = (ImageView) convertView
					.findViewById(R.id.im_shcool_ann_paln_day_point);
			holder.watch = (ImageView) convertView
					.findViewById(R.id.im_shcool_plan_watch);
			holder.time = (TextView) convertView.findViewById(R.id.tv_school_time);
			holder.title = (TextView) convertView
					.findViewById(R.id.tv_school_plan_titile);
			holder.content = (TextView) convertView
					.findViewById(R.id.tv_school_plan_content);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();

		}
		// Colors repeat every four rows in the order red, orange, blue, green. For example,
		// position 6 gives 6 % 4 = 2, so both icons are blue. Both icons are set on every call, so
		// a recycled row never keeps its old color.
		int num = position % 4;
		if (num == 0) {
			holder.point
					.setBackgroundResource(R.drawable.ic_shcool_ann_paln_day_red);
			holder.watch.setBackgroundResource(R.drawable.ic_shcool_plan_watch_red);
		} else if (num == 1) {
			holder.point
					.setBackgroundResource(R.drawable.ic_shcool_ann_paln_day_orange);
			holder.watch.setBackgroundResource(R.drawable.ic_shcool_plan_watch_orange);
		} else if (num == 2) {
			holder.point
					.setBackgroundResource(R.drawable.ic_shcool_ann_paln_day_blue);
			holder.watch.setBackgroundResource(R.drawable.ic_shcool_plan_watch_blue);
		} else if (num == 3) {
			holder.point
					.setBackgroundResource(R.drawable.ic_shcool_ann_paln_day_green);
			holder.watch.setBackgroundResource(R.drawable.ic_shcool_plan_watch_green);
		}
		// A null entry skips the text updates, so a recycled row keeps the texts it last showed.
		XqSchedule xqlist = list.get(position);
		if (xqlist!=null) {
			holder.title.setText(xqlist.getScheduleTitle());
			holder.content.setText(xqlist.getScheduleContent());
			holder.time.setText(xqlist.getBeginTime());
		}
		// Set even when the entry is null, so the tag always belongs to this position rather than
		// to a row shown earlier in this view.
		holder.title.setTag(xqlist);
		
		return convertView;
	}
	
	/**
	 * Caches the five child views of one row, so findViewById runs once per inflated row.
	 */
	class ViewHolder {
		ImageView point;
		ImageView watch;
		TextView time;
		TextView title;
		TextView content;
	}

}
