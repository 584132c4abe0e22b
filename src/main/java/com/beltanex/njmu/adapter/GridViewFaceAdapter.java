/*
 * Supplies a fixed grid of smiley images. Each cell's drawable id is f000's id plus the position,
 * and each cell is tagged with the matching text code.
 */
package com.beltanex.njmu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.beltanex.ischool.njmu.R;

import java.util.Locale;

/**
 * 表情网格（论坛发帖、回复用）。getItemId 返回表情的图片资源Id，每格的 tag 是表情的文字代码
 * <img src='NNN'>，和聊天、UIHelper.parseFaceByText 用的一样（NNN 是从 f000 起的序号）。
 */
public class GridViewFaceAdapter extends BaseAdapter {

	/** 表情 f000..f100 */
	private static final int FACE_COUNT = 101;

	private Context mContext;

	public GridViewFaceAdapter(Context c) {
		mContext = c;
	}

	@Override
	public int getCount() {
		return FACE_COUNT;
	}

	@Override
	public Object getItem(int position) {
		return getFaceCode(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the drawable resource itself, so a click handler can load the image straight
		// from it; position 7 gives f000's id plus 7.
		return R.drawable.f000 + position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(mContext);
			// 32 dp converted to pixels; for example, 64 px at density 2.0.
			int size = (int) (32 * mContext.getResources().getDisplayMetrics().density);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			imageView = (ImageView) convertView;
		}
		imageView.setImageResource(R.drawable.f000 + position);
		imageView.setTag(getFaceCode(position));
		return imageView;
	}

	/**
	 * 表情的文字代码，如 <img src='007'>
	 */
	private String getFaceCode(int position) {
		// Locale.US keeps ASCII digits whatever the device language. Position 7 gives "<img
		// src='007'>" and position 100 gives "<img src='100'>".
		return "<img src='" + String.format(Locale.US, "%03d", position) + "'>";
	}
}
