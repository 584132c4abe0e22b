/*
 * Shows one day of the timetable, one row per course or free period. Course rows list their
 * periods one per line, padded with a zero. They also show the course name and place on a blue
 * background. Free rows show only their period number on white. Every row's name view is tagged
 * with its XskbInfoDto, whatever kind of row it is.
 */
package com.beltanex.njmu.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.domain.XskbInfoDto;

import java.util.List;

/**
 * 学生课表(一天)的列表适配器
 *
 * Rows are either a course (attendClassNode such as "1,2") or an empty node placeholder that
 * carries only attendNode ("01".."12"), as CurriculumActivity.calcData builds them.
 */
public class XskbListAdapter extends BaseAdapter {

	private Activity mActivity;

	private LayoutInflater inflater;

	private List<XskbInfoDto> list;

	public XskbListAdapter(Activity mActivity, List<XskbInfoDto> list) {
		this.mActivity = mActivity;
		this.list = list;
		// Fetched once here and reused for every row.
		this.inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			convertView = inflater.inflate(R.layout.items_curriculum, null);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.curr_class_time);
			holder.course = (LinearLayout) convertView.findViewById(R.id.curr_course_ll);
			holder.name = (TextView) convertView.findViewById(R.id.curr_course_name);
			holder.place = (TextView) convertView.findViewById(R.id.curr_course_place);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		XskbInfoDto dto = list.get(position);
		// CurriculumFragment reads the course back from this tag when the row is clicked.
		holder.name.setTag(dto);
		if (StringUtil.notEmpty(dto.getAttendClassNode())) {
			// 课程: 节次逐行显示, 如"1,2"显示为"01\n02"
			StringBuffer sb = new StringBuffer();
			for (String node : dto.getAttendClassNode().split(",")) {
				if (sb.length() > 0) {
					sb.append("\n");
				}
				// Example: "1,2" gives "01\n02", while "10,11" stays "10\n11". The length check
				// above keeps the text from starting with a newline.
				sb.append(node.length() < 2 ? "0" + node : node);
			}
			holder.time.setText(sb.toString());
			holder.name.setText(dto.getCourseName());
			holder.place.setText(dto.getAttendClassPlace());
			holder.course.setBackgroundColor(mActivity.getResources().getColor(R.color.light_blue));
		} else {
			// 无课的节次
			holder.time.setText(dto.getAttendNode());
			// Name, place and background are reset here because a recycled view may still hold a
			// course row's values.
			holder.name.setText("");
			holder.place.setText("");
			holder.course.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
		}
		return convertView;
	}

	class ViewHolder {
		TextView time;
		LinearLayout course;
		TextView name;
		TextView place;
	}
}
