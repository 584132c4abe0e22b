/*
 * A ListView that shows a flat item adapter in several columns. setAdapter keeps the caller's
 * adapter and gives ListView a RowAdapter that groups the items into rows, each a horizontal
 * LinearLayout of equal-width cells that hold the item views. Item data changes are forwarded to
 * the rows through a DataSetObserver. Clicks are taken per cell rather than per row and reported
 * with the item's position offset by the header count.
 */
package com.beltanex.njmu.widget.waterfall.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 多列列表: 把adapter的条目按列数排成行, 每行一个ListView条目。
 * 条目点击报给OnItemClickListener, position含表头数(第一个条目是getHeaderViewsCount())。
 */
public abstract class PLA_AdapterView<T extends Adapter> extends ListView {

	/** 列数 */
	private int mColumnNumber = 2;

	/**
	 * The caller's adapter, addressed by item index; the ListView itself only sees row indices.
	 */
	private ListAdapter mItemAdapter;
	/**
	 * Created and registered by RowAdapter's constructor, and kept so that setAdapter can
	 * unregister it from the old adapter.
	 */
	private DataSetObserver mItemObserver;
	private OnItemClickListener mOnItemClickListener;

	public PLA_AdapterView(Context context) {
		super(context);
	}

	public PLA_AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mItemObserver != null) {
			mItemAdapter.unregisterDataSetObserver(mItemObserver);
			mItemObserver = null;
		}
		mItemAdapter = adapter;
		// With a null adapter no RowAdapter is built, so no observer is registered and the next
		// setAdapter skips the unregister.
		super.setAdapter(adapter == null ? null : new RowAdapter());
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/** 条目点击监听 */
	public interface OnItemClickListener {
		void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
	}

	/** 把条目按列数拼成行的适配器 */
	private class RowAdapter extends BaseAdapter implements View.OnClickListener {

		RowAdapter() {
			// 条目数据变了, 行也跟着刷新
			mItemObserver = new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			};
			mItemAdapter.registerDataSetObserver(mItemObserver);
		}

		@Override
		public int getCount() {
			// Rounds up: 5 items in 2 columns give 3 rows, the last with one cell filled.
			return (mItemAdapter.getCount() + mColumnNumber - 1) / mColumnNumber;
		}

		@Override
		public Object getItem(int row) {
			return row;
		}

		@Override
		public long getItemId(int row) {
			return row;
		}

		/** 整行不可选, 点击落在各列上 */
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int row) {
			// Disabling the rows keeps ListView's own row click from firing; taps reach the cells'
			// listeners instead.
			return false;
		}

		@Override
		public View getView(int row, View convertView, ViewGroup parent) {
			// A recycled row came from this method, so it already has exactly mColumnNumber
			// FrameLayout cells.
			LinearLayout rowView = (LinearLayout) convertView;
			if (rowView == null) {
				rowView = new LinearLayout(getContext());
				rowView.setOrientation(LinearLayout.HORIZONTAL);
				for (int i = 0; i < mColumnNumber; i++) {
					FrameLayout cell = new FrameLayout(getContext());
					cell.setOnClickListener(this);
					rowView.addView(cell, new LinearLayout.LayoutParams(0,
							LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				}
			}
			for (int i = 0; i < mColumnNumber; i++) {
				FrameLayout cell = (FrameLayout) rowView.getChildAt(i);
				// Example: with 2 columns, row 2 cell 1 shows item 5.
				int index = row * mColumnNumber + i;
				if (index < mItemAdapter.getCount()) {
					// The cell's current child is offered to the item adapter as its convertView.
					View old = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
					View item = mItemAdapter.getView(index, old, cell);
					if (item != old) {
						cell.removeAllViews();
						cell.addView(item, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
								FrameLayout.LayoutParams.WRAP_CONTENT));
					}
					// onClick reads this tag to learn which item the cell shows.
					cell.setTag(index);
					cell.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE rather than GONE keeps the empty cell's weight, so the cells of a
					// short last row keep the column width.
					cell.setVisibility(View.INVISIBLE);
				}
			}
			return rowView;
		}

		@Override
		public void onClick(View cell) {
			if (mOnItemClickListener != null) {
				int index = (Integer) cell.getTag();
				View item = ((ViewGroup) cell).getChildAt(0);
				// The header count is added so positions match ListView's numbering, where the
				// first item follows the headers.
				mOnItemClickListener.onItemClick(PLA_AdapterView.this, item,
						getHeaderViewsCount() + index, mItemAdapter.getItemId(index));
			}
		}
	}
}
