/*
 * Binds a grid of image paths and marks a cell as checked when its path is in the selected list,
 * which the adapter only reads. A tap flips the cell's check mark based on its current visibility.
 * It then reports the path, position and new state to the listener. The listener must update the
 * selected list itself, or the next rebind of that cell restores the old mark.
 */
package com.beltanex.njmu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.beltanex.android.framework.util.ImageManager;
import com.beltanex.ischool.njmu.R;

import java.util.ArrayList;

/**
 * 相册网格：显示设备上的图片，已选中的带勾。点击一格时切换勾并通知监听者。
 */
public class AlbumGridViewAdapter extends BaseAdapter {

	private Context mContext;
	/** 所有图片路径 */
	private ArrayList<String> dataList;
	/** 已选中的图片路径，由 AlbumActivity 维护 */
	private ArrayList<String> selectedDataList;
	private OnItemClickListener mOnItemClickListener;

	public AlbumGridViewAdapter(Context c, ArrayList<String> dataList, ArrayList<String> selectedDataList) {
		mContext = c;
		this.dataList = dataList;
		this.selectedDataList = selectedDataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.select_imageview, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
			holder.checkView = (ImageView) convertView.findViewById(R.id.image_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final String path = dataList.get(position);
		ImageManager.from(mContext).displayImage(holder.imageView, path, R.drawable.bg_album_item, 100, 100);

		// A null selected list shows every cell unchecked; membership is tested with equals on the
		// path strings.
		if (selectedDataList != null && selectedDataList.contains(path)) {
			holder.checkView.setVisibility(View.VISIBLE);
		} else {
			holder.checkView.setVisibility(View.INVISIBLE);
		}

		final ImageView checkView = holder.checkView;
		// The click listener is set again on every bind because recycled cells move between
		// positions; the captured p and path belong to this bind only.
		final int p = position;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 勾着的取消，没勾的勾上；到达上限时 AlbumActivity 会再把勾去掉
				boolean isChecked = checkView.getVisibility() != View.VISIBLE;
				checkView.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(checkView, p, path, isChecked);
				}
			}
		});
		return convertView;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	public interface OnItemClickListener {
		/**
		 * @param checkView 该格的勾
		 * @param isChecked true 表示这次点击选中了它
		 */
		void onItemClick(View checkView, int position, String path, boolean isChecked);
	}

	class ViewHolder {
		ImageView imageView;
		ImageView checkView;
	}
}
