/*
 * Lists teaching buildings by name and, on a tap, opens the free-classroom details screen for the
 * tapped building. getView reuses rows through a tag-cached holder and shows each DTO's building
 * name. onItemClick indexes the same list by position to pass the building's code and name as
 * intent extras.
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

import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.activity.FreeClassRoomDeatilsActitity;
import com.beltanex.njmu.domain.TeachBuildingDto;

import java.util.List;

/**
 * 
 * 空闲教室列表数据适配器
 *
 */
public class FreeClassroomListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
	
	private LayoutInflater inflater;
	
	private Activity mActivity;
	
	private List<TeachBuildingDto> list;
	
	public FreeClassroomListAdapter(Activity mActivity, List<TeachBuildingDto> list){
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
		ViewHolder holder = null;
		if(convertView == null){
			// Passing null as the parent means the root attributes of the row layout are not
			// applied as layout params; the list view supplies its own.
			inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.items_free_classroom_list, null);
			holder = new ViewHolder();
			holder.floor = (TextView) convertView.findViewById(R.id.free_classrooom_floor); 
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the building name is shown; the code is read on click, not displayed.
		TeachBuildingDto dto = list.get(position);
		holder.floor.setText(dto.getBuildingName());
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The click position indexes the adapter's list directly, which matches only while the
		// list view adds no header rows before these items.
		Intent intent = new Intent(mActivity,FreeClassRoomDeatilsActitity.class);
		intent.putExtra("key_kxjs_code",list.get(position).getCode());
		intent.putExtra("key_building_name", list.get(position).getBuildingName());
		// CLEAR_TOP with SINGLE_TOP reuses a details activity already in the task, clearing the
		// activities above it and handing it the new intent instead of stacking a second copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mActivity.startActivity(intent);
	}
	
	class ViewHolder{
		TextView floor;
	}

}
