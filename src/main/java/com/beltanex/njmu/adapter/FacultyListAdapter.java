/*
 * Lists faculty names using the area row layout. Each row's name view is tagged with its
 * FacultyDto so the click handler can read it back. A null list shows no rows.
 */
package com.beltanex.njmu.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.domain.FacultyDto;

import java.util.List;

/**
 * 院系列表；每行的名称控件以该行的 FacultyDto 为 tag，点击由 FacultyActivity 处理
 */
public class FacultyListAdapter extends BaseAdapter {

	private Activity mActivity;
	private List<FacultyDto> list;
	private LayoutInflater inflater;

	/**
	 * list may be null (AppModel keeps only a non-empty answer); it then shows no rows.
	 */
	public FacultyListAdapter(Activity mActivity, List<FacultyDto> list) {
		this.mActivity = mActivity;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
			inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Because this layout is shared with the area lists, the name view's id is
			// tv_area_name here too, and a click handler must look it up by that id.
			convertView = inflater.inflate(R.layout.items_area_select_list, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_area_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FacultyDto dto = list.get(position);
		holder.name.setText(dto.getName());
		holder.name.setTag(dto);
		return convertView;
	}

	class ViewHolder {
		TextView name;
	}
}
