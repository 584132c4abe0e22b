/*
 * An adapter that shows a list of drawable resource IDs, one image per cell, each stretched to
 * fill its cell.
 */
package com.beltanex.njmu.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.beltanex.ischool.njmu.R;

import java.util.ArrayList;

public class ChatChoiseAdapter extends BaseAdapter {

  protected LayoutInflater inflater;
  /**
   * Kept as passed in and not copied, so later changes the caller makes to the list show up in
   * getCount and getItem.
   */
  protected ArrayList<Integer> res;

  public ChatChoiseAdapter(Context context, ArrayList<Integer> res) {
    inflater = LayoutInflater.from(context);
    this.res = res;
  }

  @Override
  public int getCount() {
    return res.size();
  }

  @Override
  public Integer getItem(int position) {
    return res.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = null;
    // A row is inflated only when there is no recycled view to reuse.
    if (convertView == null) {
      view = inflater.inflate(R.layout.item_chat_choise, null);
    } else {
      view = convertView;
    }
    Integer info = getItem(position);
    ImageView icon = (ImageView) view.findViewById(R.id.appicon);
    icon.setImageResource(info);
    icon.setAdjustViewBounds(false);
    // The value -1 is MATCH_PARENT for both width and height. With adjustViewBounds off, the
    // image's aspect ratio does not shrink the view below its cell.
    icon.setLayoutParams(
        new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(-1, -1)));
    return view;
  }
}
