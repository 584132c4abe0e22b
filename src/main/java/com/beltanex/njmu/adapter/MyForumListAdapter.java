/*
 * Fills a list of followed forums, one row per ForumAttentionDto, showing a rounded icon, name,
 * description, thread count and follower count. The activity passes in two click listeners: one
 * for the row's enter button and one for the icon. getView tags both views with the row's DTO, so
 * either listener can read which forum was tapped. Rows are recycled through a ViewHolder kept in
 * the row's tag. Icons load asynchronously through the shared ImageLoader, using one set of
 * display options built in the constructor.
 */
package com.beltanex.njmu.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.domain.ForumAttentionDto;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class MyForumListAdapter extends BaseAdapter {

	private Activity mActivity;
	/**
	 * Kept as the caller's own list object, so getCount and getView see later changes to it once
	 * the adapter is told the data changed.
	 */
	private List<ForumAttentionDto> list;
	private View.OnClickListener tvOnclick;
	private View.OnClickListener icoClick;
	private LayoutInflater inflater;
	private DisplayImageOptions options;

	public MyForumListAdapter(Activity mActivity,
			List<ForumAttentionDto> attentions, View.OnClickListener tvOnclick, View.OnClickListener icoClick) {
		this.mActivity = mActivity;
		this.list = attentions;
		this.tvOnclick=tvOnclick;
		this.icoClick=icoClick;
		// Corners are rounded with radius 10. The same placeholder is shown while loading, for an
		// empty URL and on failure. Images are cached in memory and on disk, and EXIF orientation
		// is applied.
		options = new DisplayImageOptions.Builder()
		.displayer(new RoundedBitmapDisplayer(10))
		.showImageOnLoading(R.drawable.bg_topic_defaulft_background).
			showImageForEmptyUri(R.drawable.bg_topic_defaulft_background).	
			showImageOnFail(R.drawable.bg_topic_defaulft_background)
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.build();
	}

	@Override
	public int getCount() {
		return list.size();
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
		// The listeners are the same for every row, so they are attached only when a row is first
		// inflated, and recycled rows keep them.
		if (convertView == null) {
			inflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.items_forum_myattition_list, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.im_forum_icon);
			holder.name = (TextView) convertView
					.findViewById(R.id.tv_forum_titile);
			holder.describe = (TextView) convertView
					.findViewById(R.id.tv_forum_describe);
			holder.topic = (TextView) convertView
					.findViewById(R.id.tv_forum_topic);
			holder.attentionNum = (TextView) convertView
					.findViewById(R.id.tv_forum_topic_attention);
			holder.enterInto = (TextView) convertView
					.findViewById(R.id.item_forum_enterinto);
			holder.enterInto.setOnClickListener(tvOnclick);
			holder.icon.setOnClickListener(icoClick);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		ForumAttentionDto dto = list.get(position);
		// The tags are set on every bind, including recycled rows, so a click reports the forum
		// now shown and not the one the row showed before.
		holder.enterInto.setTag(dto);
		holder.icon.setTag(dto);
		// For a null entry nothing is rebound, so a recycled row keeps the texts and icon it last
		// showed.
		if (dto != null) {
			String url = dto.getForumIcon();
			ImageLoader.getInstance().displayImage(url, holder.icon, options);
			holder.name.setText(dto.getForumName());
			// The labels prefix the counts with the Chinese words for "follow" and "topics".
			holder.attentionNum.setText("关注 "+dto.getForumAttentions());
			holder.topic.setText("主题  "+dto.getForumThreads());
			
			holder.describe.setText(dto.getForumDesc());

		}
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView name;
		TextView describe;
		TextView topic;
		TextView attentionNum;
		TextView enterInto;
	}
}
