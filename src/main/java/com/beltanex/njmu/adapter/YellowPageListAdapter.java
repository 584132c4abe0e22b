/*
 * Lists yellow-page departments by name, one YellowPageDto per row. Each dto is stored as the name
 * view's tag, so a click handler can read the department straight from the view.
 */
package com.beltanex.njmu.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.domain.YellowPageDto;

import java.util.List;

/**
 * 黄页部门列表适配器：部门名称的tag为该部门，点击时由YellowPageActivity取出
 */
public class YellowPageListAdapter extends BaseAdapter {

	private Activity mActivity;
	private List<YellowPageDto> list;

	public YellowPageListAdapter(Activity mActivity, List<YellowPageDto> list) {
		this.mActivity = mActivity;
		this.list = list;
	}

	@Override
	public int getCount() {
		// list must not be null, since its size is read directly.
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
		TextView name;
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.items_yellow_page, parent, false);
		}
		name = (TextView) convertView.findViewById(R.id.yellow_page_name);
		YellowPageDto dto = list.get(position);
		name.setText(dto.getName());
		// The tag is reset on every bind; otherwise a recycled view would still carry the previous
		// department.
		name.setTag(dto);
		return convertView;
	}

}
