/*
 * Shows a drop-down list of teaching weeks in a PopupWindow anchored under a view. The constructor
 * inflates the layout, gives the ListView an inner adapter that reads the weekList field, and
 * wraps the layout in the window. addItems swaps that field and notifies the adapter, so the rows
 * always show whichever list was given last. Item clicks go to the listener passed to
 * setOnItemClickListener, and each row's TextView carries its week object as a tag.
 */
package com.beltanex.njmu.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.domain.DateTeachWeekDto;

import java.util.ArrayList;
import java.util.List;

/** 教学周弹出菜单 */
public class EduWeekPopMenu {

	private Context context;
	private PopupWindow popupWindow;
	private ListView listView;
	/**
	 * Replaced, not copied, by addItems, and starts empty so the adapter counts zero rows before
	 * data arrives; getCount calls size() on it, so addItems expects a non-null list.
	 */
	private List<DateTeachWeekDto> weekList;

	/** 初始化教学周弹出菜单 */
	public EduWeekPopMenu(Context context) {
		this.context = context;
		weekList = new ArrayList<DateTeachWeekDto>();
		View view = LayoutInflater.from(context).inflate(R.layout.popmenu_teachweek, null);
		listView = (ListView) view.findViewById(R.id.listView);
		// The adapter reads weekList through the outer instance each time it draws, which is why
		// addItems can simply swap the field.
		listView.setAdapter(new PopAdapter());
		listView.setFocusableInTouchMode(true);
		listView.setFocusable(true);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 有背景才能点外面或按返回键关闭
		popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
		// 菜单框靠右, 点左边的空白处也关闭
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	/** 设置listView的点击事件 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		listView.setOnItemClickListener(onItemClickListener);
	}

	/** 添加listView的数据: 教学周 */
	public void addItems(List<DateTeachWeekDto> weekList) {
		// The adapter keeps no list of its own; notifying it makes the ListView call getCount and
		// getView again against the new list.
		this.weekList = weekList;
		((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
	}

	/** 在view下方显示 */
	public void showAsDropDown(View v) {
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// Anchored at the left edge of v and 6 pixels below its bottom; focus and outside touch
		// are set before showing so an outside tap or the back key can close it.
		popupWindow.showAsDropDown(v, 0, 6);
	}

	/** 弹出框的消失 */
	public void dismiss() {
		popupWindow.dismiss();
	}

	/** 滚动到第pos周 */
	public void setSelection(int pos) {
		// pos is a plain index into weekList, because this list has no header rows.
		listView.setSelection(pos);
	}

	/** 弹出菜单数据适配器 */
	private final class PopAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return weekList.size();
		}

		@Override
		public Object getItem(int position) {
			return weekList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row index doubles as the id, since the week object supplies no stable id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The ListView recycles rows, so a reused row already holds both views and only its
			// text and check state are set again below.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.popmenu_teachweek_item, null);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.textView);
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			DateTeachWeekDto dto = weekList.get(position);
			// A null entry gives a blank, unchecked row instead of an exception; a week of 5 shows
			// as 第5周 with its own checked flag.
			if (dto != null) {
				textView.setText("第" + dto.getTeachWeek() + "周");
				checkBox.setChecked(dto.isChecked());
			} else {
				textView.setText("");
				checkBox.setChecked(false);
			}
			textView.setTag(dto);
			return convertView;
		}
	}
}
