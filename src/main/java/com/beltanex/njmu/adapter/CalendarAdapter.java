/*
 * Lists JxjdInfoDto entries as rows showing a course name and a date, with backgrounds alternating
 * between grey and white by position. It is also the list's item-click listener: a tap opens
 * ScheduleDetailActivity with the tapped entry as a serializable extra. The inflater and resources
 * are taken from the activity once, in the constructor. Both binding and clicks index calendarList
 * directly, so any change to that list has to be followed by notifyDataSetChanged before the list
 * view reads it again.
 */
package com.beltanex.njmu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.activity.ScheduleDetailActivity;
import com.beltanex.njmu.domain.JxjdInfoDto;

import java.util.List;

/**
 * 校历的列表适配器
 *
 */
public class CalendarAdapter extends BaseAdapter implements OnItemClickListener, OnClickListener {
	
	class ViewHolder {
		RelativeLayout panel;
		TextView content;
		TextView time;
	}

	private Activity mActivity;
	private List<JxjdInfoDto> calendarList;
	private LayoutInflater inflater;
	private Drawable timeLineNormal;
	private Drawable timeLineFocus;
	private Resources resources;

	public CalendarAdapter(Activity mActivity, List<JxjdInfoDto> calendarList) {
		this.calendarList = calendarList;
		this.mActivity = mActivity;
		this.inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.timeLineNormal = mActivity.getResources().getDrawable(R.drawable.ic_calendar_time_line_normal);// 未选中的时间轴图标
		this.timeLineFocus = mActivity.getResources().getDrawable(R.drawable.ic_calendar_time_line_focus);// 选中的时间轴图标
		this.resources = mActivity.getResources();
	}

	/**
	 * List的长度
	 */
	@Override
	public int getCount() {
		return this.calendarList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; onItemClick reads calendarList directly instead.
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
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_calendar_list, null);
			holder.content = (TextView) convertView.findViewById(R.id.calendar_kcmc);
			holder.time = (TextView) convertView.findViewById(R.id.calendar_rq);
			holder.panel = (RelativeLayout) convertView.findViewById(R.id.calendar_panel);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JxjdInfoDto dto = this.calendarList.get(position);
		// A null entry keeps the recycled row's previous texts, but the background below is still
		// reset.
		if (dto != null) {
			holder.content.setText(dto.getKcmc());
			holder.time.setText(dto.getRq());
		}
		// The stripe depends only on the index: positions 0, 2 and 4 get app_background, and 1, 3
		// and 5 get white. Both branches set a colour because a recycled row still carries the
		// colour of its previous position.
		if (position % 2 == 0) {
			holder.panel.setBackgroundColor(mActivity.getResources().getColor(R.color.app_background));// 灰色的背景颜色
		} else {
			holder.panel.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The clicked position indexes calendarList without any offset, so this relies on the
		// ListView having no header row ahead of the entries.
		JxjdInfoDto dto = this.calendarList.get(arg2);
		Intent intent = new Intent(mActivity, ScheduleDetailActivity.class);
		Bundle bundle = new Bundle();
		// ScheduleDetailActivity has to read the entry back under this same key.
		bundle.putSerializable("key_schedule_detail", dto);
		intent.putExtras(bundle);
		mActivity.startActivity(intent);
	}

}
