/*
 * Shows one class name per row and tags the name view with its ClassInfo. The screen that handles
 * clicks can then find the tapped class through that tag instead of by position. The list must be
 * non-null.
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
import com.beltanex.njmu.domain.ClassInfo;

import java.util.List;

/**
 * 班级列表；每行的名称控件以该行的 ClassInfo 为 tag，点击由 ClassSelectActivity 处理
 */
public class ClassSelectListAdapter extends BaseAdapter {

	private Activity mActivity;
	private List<ClassInfo> list;
	private LayoutInflater inflater;

	public ClassSelectListAdapter(Activity mActivity, List<ClassInfo> list) {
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
			inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.items_class_select_list, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_class_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ClassInfo dto = list.get(position);
		holder.name.setText(dto.getName());
		// Set on every bind, so after recycling the tag always matches the text on screen.
		holder.name.setTag(dto);
		return convertView;
	}

	class ViewHolder {
		TextView name;
	}
}
