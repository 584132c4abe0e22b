/*
 * Shows ClassInfoDto rows with the class name, faculty name, member count, a group avatar and an
 * apply button whose label and clickability follow the entry's apply status. Only entries with
 * status "0" get the caller's apply listener. Both the button and the name carry the row's
 * ClassInfoDto as a tag, so listeners can find the class. Avatars are relative paths joined to
 * AppEnvironmentConfig.SERVER_URL and loaded through the shared ImageLoader with rounded corners
 * and a default group image. Rows are inflated once and reused through a ViewHolder kept in the
 * view's tag.
 */
package com.beltanex.njmu.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.domain.ClassInfoDto;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions.Builder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.List;

public class ClassListAdapter extends BaseAdapter {

	private Activity mActivity;
	private List<ClassInfoDto> list;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private OnClickListener applyClickListener;

	public ClassListAdapter(Activity mActivity, List<ClassInfoDto> list, OnClickListener applyClickListener) {
		this.mActivity = mActivity;
		this.list = list;
		this.applyClickListener = applyClickListener;
		// Built once for all rows: radius 10 corners, memory and disk caching, and the default
		// group image while loading, for an empty URI and on failure.
		this.options = new Builder().displayer(new RoundedBitmapDisplayer(10)).showImageOnLoading(R.drawable.bg_head_default_group_big)
				.showImageForEmptyUri(R.drawable.bg_head_default_group_big).showImageOnFail(R.drawable.bg_head_default_group_big).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			inflater = (LayoutInflater) this.mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.items_class_list, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.class_name);
			holder.fName = (TextView) convertView.findViewById(R.id.class_faculty_name);
			holder.count = (TextView) convertView.findViewById(R.id.class_count);
			holder.apply = (TextView) convertView.findViewById(R.id.class_apply);
			holder.head = (ImageView) convertView.findViewById(R.id.class_head);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ClassInfoDto dto = this.list.get(position);
		if (dto != null) {
			holder.name.setText(dto.getClassName());
			holder.fName.setText(dto.getFName());
			holder.count.setText(dto.getCount() + "人");
			// Cleared first because a recycled view last bound to a "0" entry would otherwise keep
			// the apply listener for a joined or pending class. For status "0", setOnClickListener
			// makes the view clickable again.
			holder.apply.setOnClickListener(null);
			holder.apply.setClickable(false);
			// A status other than "0", "1" or "2", including null, leaves the label from the
			// recycled row while the listener stays cleared.
			if ("0".equals(dto.getIsApply())) {
				holder.apply.setText("申请加入");
				holder.apply.setOnClickListener(applyClickListener);
			} else if ("1".equals(dto.getIsApply())) {
				holder.apply.setText("已加入");
			} else if ("2".equals(dto.getIsApply())) {
				holder.apply.setText("等待审核");
			}
			// A path like "img/c.png" becomes SERVER_URL + "/" + "img/c.png". A blank path is
			// passed as an empty URI rather than a bare server URL, so the library shows the
			// showImageForEmptyUri drawable.
			String url = (StringUtil.isEmpty(dto.getChead()) ? "" : (AppEnvironmentConfig.SERVER_URL + File.separator + dto.getChead()));
			imageLoader.displayImage(url, holder.head, options);
		}
		// Set outside the null check, so a null entry clears both tags instead of leaving the
		// previous class on a recycled row.
		holder.apply.setTag(dto);
		holder.name.setTag(dto);
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView count;
		TextView apply;
		TextView fName;
		ImageView head;
	}

}
