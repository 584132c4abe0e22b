/*
 * Lists meeting schedule entries with the hold date split into weekday, month and day, plus the
 * content and address, and opens a detail screen for the tapped entry. getView reuses rows through
 * a tag-cached holder and formats each entry's hold date with DateUtil. onItemClick passes the
 * tapped meeting object and the meeting type given at construction to the detail activity.
 */
package com.beltanex.njmu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltanex.android.framework.util.DateUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.activity.MettingCalendarDeatilsActivity;
import com.beltanex.njmu.domain.MeetingSchedule;

import java.util.Date;
import java.util.List;

/**
 * 
 * 会议日历适配
 *
 */
public class MettingCalendarAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
	private LayoutInflater inflater;
	
	private Activity mActivity;
	
	private List<MeetingSchedule> list;
	
	/**
	 * Holds whichever entry getView bound last and is overwritten on each bind. onItemClick does
	 * not read it; it takes the entry from the list by position.
	 */
	private MeetingSchedule dto;
	
	/**
	 * Passed unchanged to the detail screen as the "metting_type" extra.
	 */
	private String mettingType;
	
	public MettingCalendarAdapter(Activity mActivity, List<MeetingSchedule> list,String mettingType){
		this.mActivity = mActivity;
		this.list = list;
		this.mettingType =mettingType;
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
		ViewHolder holder = null;
		if(convertView == null){
			inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.items_meeting_list, null);
			holder = new ViewHolder();
			holder.month = (TextView) convertView.findViewById(R.id.tv_meeting_month); 
			holder.day = (TextView) convertView.findViewById(R.id.tv_meeting_day);
			holder.time = (TextView) convertView.findViewById(R.id.tv_meeting_time);
			holder.titile = (TextView) convertView.findViewById(R.id.tv_meeting_title);
			holder.address = (TextView) convertView.findViewById(R.id.tv_meeting_address);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		dto=list.get(position);
		Date holddate=dto.getHoldDate();
		String month=DateUtil.dateToString(holddate, "MM");
		String day=DateUtil.dateToString(holddate, "dd");
		String week=DateUtil.getCnEnDayOfWeek(holddate, null);
		
		// The views receive shifted values: the view held as month shows the weekday, day shows
		// the month number followed by 月, and time shows the day of month. Example: a date with
		// month 03 and day 15 shows "03月" and "15".
		holder.month.setText(week);
		holder.day.setText(month+"月");
		holder.time.setText(day);
		holder.titile.setText(dto.getMeetingContent());
		holder.address.setText(dto.getAddress());
		return convertView;
	}

	
	class ViewHolder{
		TextView month,
				day,
				time,
				titile,
				address;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads the list by position. The meeting object is put into the intent whole, so
		// MeetingSchedule must be Serializable or Parcelable for this putExtra call to compile.
		MeetingSchedule meeting=list.get(position);
		Intent intent = new Intent(mActivity,MettingCalendarDeatilsActivity.class);
		intent.putExtra("metting_type", mettingType);
		intent.putExtra("key_metting_obj", meeting);
		// CLEAR_TOP with SINGLE_TOP reuses a detail activity already in the task instead of
		// stacking another.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mActivity.startActivity(intent);
	}
}
