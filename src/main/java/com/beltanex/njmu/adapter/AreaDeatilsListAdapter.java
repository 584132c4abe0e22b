/*
 * Lists the cities of one province and, on a tap, sends the chosen area back to
 * PersonInformationActivity. getView tags each name view with its AreaDto, and onItemClick reads
 * that tag rather than indexing the list, so a tap returns the item the row is showing. The
 * province name given at construction goes in front of the city name unless the two are equal.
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
import com.beltanex.njmu.activity.PersonInformationActivity;
import com.beltanex.njmu.domain.AreaDto;

import java.util.List;

/**
 * 某省的城市列表，点击后把选中的地区交回个人信息界面
 */
public class AreaDeatilsListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private Activity mActivity;
	private List<AreaDto> list;
	/** 所属省份名称，和城市名一起显示在个人信息里 */
	private String provinceName;
	private LayoutInflater inflater;

	/**
	 * list may be null (AppModel keeps only a non-empty answer); it then shows no rows.
	 */
	public AreaDeatilsListAdapter(Activity mActivity, List<AreaDto> list, String provinceName) {
		this.mActivity = mActivity;
		this.list = list;
		this.provinceName = provinceName;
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
			convertView = inflater.inflate(R.layout.items_area_select_list, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_area_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AreaDto dto = list.get(position);
		holder.name.setText(dto.getName());
		holder.name.setTag(dto);
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TextView textView = (TextView) view.findViewById(R.id.tv_area_name);
		if (textView != null) {
			AreaDto dto = (AreaDto) textView.getTag();
			if (dto != null) {
				String areaName = dto.getName();
				// Example: province "江苏" with city "南京" sends "江苏 南京". A city named like its
				// province, such as "北京" in "北京", sends just "北京". A null province sends the city
				// name alone.
				if (provinceName != null && !provinceName.equals(areaName)) {
					areaName = provinceName + " " + areaName;
				}
				// 个人信息界面还在栈里：清掉它上面的选择界面，由它的 onNewIntent 接收
				Intent intent = new Intent(mActivity, PersonInformationActivity.class);
				// The receiving screen must read these same two keys; AreaSelectListAdapter sends
				// its choice under them too.
				intent.putExtra("key_area_id", dto.getAreaId());
				intent.putExtra("key_area_name", areaName);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				mActivity.startActivity(intent);
			}
		}
	}

	class ViewHolder {
		TextView name;
	}
}
