/*
 * Shows a drop-down list of campus departments in a PopupWindow under an anchor view. The inner
 * adapter renders whatever list addItems last stored, and addItems notifies it so the rows redraw.
 * A TextView in the same layout holds the text given to setMaxWidth; because the window wraps its
 * content, that text fixes the menu's width. Row clicks reach the listener from
 * setOnItemClickListener, with the department object as the row TextView's tag.
 */
package com.beltanex.njmu.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.domain.SysDepartmentDto;

import java.util.ArrayList;
import java.util.List;

/** 校区弹出菜单 */
public class PopMenu {

	private Context context;
	private PopupWindow popupWindow;
	private ListView listView;
	private TextView maxText;
	/**
	 * Replaced, not copied, by addItems; getCount calls size() on it, so it must never be null.
	 */
	private List<SysDepartmentDto> itemList;

	/** 初始化校区弹出菜单 */
	public PopMenu(Context context) {
		this.context = context;
		itemList = new ArrayList<SysDepartmentDto>();
		View view = LayoutInflater.from(context).inflate(R.layout.popmenu, null);
		listView = (ListView) view.findViewById(R.id.listView);
		listView.setAdapter(new PopAdapter());
		listView.setFocusableInTouchMode(true);
		listView.setFocusable(true);
		// 最长的校区名撑开菜单宽度
		maxText = (TextView) view.findViewById(R.id.textView);
		// Both dimensions wrap content, so the window is as wide as its widest child, which is
		// what lets setMaxWidth set the width.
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

	/** 添加listView的数据: 校区 */
	public void addItems(List<SysDepartmentDto> itemList) {
		this.itemList = itemList;
		((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
	}

	/** 在view下方显示 */
	public void showAsDropDown(View v) {
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// Aligned to the left edge of v and offset 6 pixels down; making it focusable and
		// outside-touchable first lets an outside tap or the back key dismiss it.
		popupWindow.showAsDropDown(v, 0, 6);
	}

	/** 设置TextView的值(决定菜单宽度) */
	public void setMaxWidth(String text) {
		// Pass the longest name among the items so that every row fits within the width the window
		// measures.
		maxText.setText(text);
	}

	/** 弹出框的消失 */
	public void dismiss() {
		popupWindow.dismiss();
	}

	/** 弹出菜单数据适配器 */
	private final class PopAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row index doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.pomenu_item, null);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.textView);
			SysDepartmentDto dto = itemList.get(position);
			// A null entry shows as an empty row; the tag carries the department object, or null,
			// for click handlers to read back.
			textView.setText(dto != null ? dto.getName() : "");
			textView.setTag(dto);
			return convertView;
		}
	}
}
