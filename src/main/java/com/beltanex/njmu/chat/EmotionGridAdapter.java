/*
 * Adapter for a grid of emotion images, where each entry of infos is a number string that picks an
 * image by its offset from the first emotion drawable. Row views are reused through convertView,
 * and each image is set to fill its cell.
 */
package com.beltanex.njmu.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.beltanex.ischool.njmu.R;

public class EmotionGridAdapter extends BaseAdapter {
    protected LayoutInflater inflater;
    protected String[] infos;

    public EmotionGridAdapter(Context context, String[] infos, boolean hasText) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.infos = infos;

    }

    @Override
    public int getCount() {
        return infos.length;
    }

    @Override
    public String getItem(int position) {
        return infos[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View convertView_;
        if (convertView == null) {
            convertView_ = inflater.inflate(R.layout.chat_emotion_grid_view, null);
        } else {
            convertView_ = convertView;
        }

        // The entry must be a decimal number string: "5" selects R.drawable.f000 + 5, and a
        // non-numeric entry throws NumberFormatException.
        String rid = getItem(position);
		ImageView iv = (ImageView) convertView_.findViewById(R.id.appicon);
		// 表情资源id从第一个表情图片开始按序号偏移
		iv.setImageResource(R.drawable.f000 + Integer.parseInt(rid));
		iv.setAdjustViewBounds(true);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		iv.setLayoutParams(layoutParams);
        return convertView_;
    }
}
