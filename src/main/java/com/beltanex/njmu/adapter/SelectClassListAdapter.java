/*
 * Lists classes for the personal information form and, on a tap, sends the chosen class's name and
 * id back to PersonInformationActivity. getView tags each name view with its ClassInfo, and
 * onItemClick reads the tapped row through that tag. The list must be non-null.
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
import com.beltanex.njmu.domain.ClassInfo;

import java.util.List;

/**
 * 个人信息里选班级：点击一个班级后把它交回个人信息界面
 */
public class SelectClassListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private Activity mActivity;
	private List<ClassInfo> list;
	private LayoutInflater inflater;

	public SelectClassListAdapter(Activity mActivity, List<ClassInfo> list) {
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
			convertView = inflater.inflate(R.layout.items_select_class_list, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_class_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ClassInfo dto = list.get(position);
		holder.name.setText(dto.getName());
		holder.name.setTag(dto);
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// This id must exist in items_select_class_list, the layout that getView inflates;
		// otherwise the lookup returns null and the tap is ignored.
		TextView textView = (TextView) view.findViewById(R.id.tv_class_name);
		if (textView != null) {
			ClassInfo dto = (ClassInfo) textView.getTag();
			if (dto != null) {
				// 个人信息界面还在栈里：清掉它上面的选择界面，由它的 onNewIntent 接收
				Intent intent = new Intent(mActivity, PersonInformationActivity.class);
				// The receiving screen must read these same two keys.
				intent.putExtra("key_class_name", dto.getName());
				intent.putExtra("key_class_id", dto.getClassId());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				mActivity.startActivity(intent);
			}
		}
	}

	class ViewHolder {
		TextView name;
	}
}
