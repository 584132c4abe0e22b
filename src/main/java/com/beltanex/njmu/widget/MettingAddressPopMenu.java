/*
 * Wraps a full-screen PopupWindow that lists meeting addresses, each row showing its type text and
 * a checked state. The constructor inflates the layout and binds a private adapter, and that
 * adapter reads the termlist field on every call. addItems replaces the list and refreshes the
 * view. Callers attach their own item-click and dismiss listeners and open the menu below an
 * anchor view.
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
import com.beltanex.njmu.domain.MettingAddressDto;

import java.util.ArrayList;
import java.util.List;

/** 会议地点弹出菜单 */
public class MettingAddressPopMenu {

	private Context context;
	private PopupWindow popupWindow;
	private ListView listView;
	private TextView maxText;
	private List<MettingAddressDto> termlist;

	 /** 初始化会议地点弹出菜单 */
	public MettingAddressPopMenu(Context context) {
		this.context = context;
		// Starts with an empty list so the adapter can report zero rows before addItems is called.
		termlist = new ArrayList<MettingAddressDto>();
		View view = LayoutInflater.from(context).inflate(
				R.layout.popmenu_teachweek, null);
		listView = (ListView) view.findViewById(R.id.listView);
		listView.setAdapter(new PopAdapter());
		listView.setFocusableInTouchMode(true);
		listView.setFocusable(true);
		maxText = (TextView) view.findViewById(R.id.textView);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// The popup gets an empty background drawable because PopupWindow needs a background to
		// dismiss on outside touches and the back key.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(context
				.getResources()));
	}

	/** 设置listView的点击事件 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		listView.setOnItemClickListener(onItemClickListener);
	}

	/** 添加listView的数据: 会议地点 */
	public void addItems(List<MettingAddressDto> termlist) {
		// Swaps the reference; the adapter reads this field on every call and is notified here,
		// so the new items appear at once.
		this.termlist = termlist;
		((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
	}

	/** 设置下拉框的位置 */
	public void showAsDropDown(View v) {
		// Drops the popup 6 px below the anchor. The focus and outside-touch settings are made
		// after showing, so update() is needed to apply them to the window already on screen.
		popupWindow.showAsDropDown(v, 0, 6);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	/** 设置TextView的值 */
	public void setMaxWidth(String text) {
		maxText.setText(text);
	}

	public void setDismissListener(PopupWindow.OnDismissListener listener) {
		popupWindow.setOnDismissListener(listener);
	}

	/** 弹出框的消失 */
	public void dismiss() {
		popupWindow.dismiss();
	}

	public void setSelection(int pos) {
		listView.setSelection(pos);
	}

	/** 弹出菜单数据适配器 */
	private final class PopAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return termlist.size();
		}

		@Override
		public Object getItem(int position) {
			return termlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the position as the id, so ids are not stable across addItems calls.
			return position;
		}

		@Override
		public View getView(int position, View convertView, android.view.ViewGroup parent) {
			// Reuses a recycled row and its ViewHolder to avoid another inflate and more
			// findViewById lookups.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.popmenu_metting_address_item, null);
				viewHolder = new ViewHolder();
				viewHolder.groupItem = (TextView) convertView
						.findViewById(R.id.metting_address_textView);
				viewHolder.mettingAddressCheck = (CheckBox) convertView
						.findViewById(R.id.metting_address_checkBox);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			MettingAddressDto dto = termlist.get(position);
			// For a null entry the row keeps the text and checked state left from its recycled
			// view.
			if (dto != null) {
				viewHolder.groupItem.setText(dto.getMettingAddressType());
				viewHolder.mettingAddressCheck.setChecked(dto.isChecked());
			}
			// Stores the dto on the text view, so code holding that view can read back which
			// address the row shows.
			viewHolder.groupItem.setTag(dto);
			return convertView;
		}

		private final class ViewHolder {
			TextView groupItem;
			CheckBox mettingAddressCheck;
		}
	}
}
