/*
 * Binds a list of ForumDto items to ListView rows, showing each forum's icon, name, description,
 * thread count and follower count. Each row is inflated once, and its child views are cached in a
 * ViewHolder stored as the row's tag, so recycled rows skip the lookups. Every row's enter button
 * shares the one listener passed in. The button's tag is reset to the row's ForumDto on each bind,
 * so the listener can tell which forum was tapped.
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

import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.domain.ForumDto;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class AllForumListAdapter extends BaseAdapter {

	private Activity mActivity;
	private List<ForumDto> list;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private OnClickListener tvonclick;

	public AllForumListAdapter(Activity mActivity, List<ForumDto> list, OnClickListener tvonclick) {
		this.mActivity = mActivity;
		this.list = list;
		this.tvonclick = tvonclick;
		// Built once and shared by every row: corner radius 10, memory and disk caching, and the
		// same default background while loading, for an empty URL and on failure.
		options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(10)).showImageOnLoading(R.drawable.bg_topic_defaulft_background).showImageForEmptyUri(R.drawable.bg_topic_defaulft_background)
				.showImageOnFail(R.drawable.bg_topic_defaulft_background).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns null for every position, so a click handler gets its forum from the enter
		// button's tag rather than from the adapter.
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
			inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.items_forum_all_list, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.im_allforum_icon);
			holder.name = (TextView) convertView.findViewById(R.id.tv_allforum_titile);
			holder.describe = (TextView) convertView.findViewById(R.id.tv_allforum_describe);
			holder.topic = (TextView) convertView.findViewById(R.id.tv_allforum_topic);
			holder.attentionNum = (TextView) convertView.findViewById(R.id.tv_allforum_topic_attention);
			holder.applyInto = (TextView) convertView.findViewById(R.id.item_allforum_enterinto);
			// Attached only when a row is first inflated; a recycled row keeps this listener, so a
			// bind only has to refresh the tag.
			holder.applyInto.setOnClickListener(tvonclick);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ForumDto dto = list.get(position);
		// Set before the null check, so a recycled row never keeps the previous forum as its tag;
		// for a null item the tag becomes null.
		holder.applyInto.setTag(dto);
		// A null item leaves the row's texts and icon as the recycled view last showed them.
		if (dto != null) {
			String url = dto.getIcon();
			ImageLoader.getInstance().displayImage(url, holder.icon, options);
			holder.name.setText(dto.getName());
			holder.attentionNum.setText("关注 " + dto.getAttentions());
			holder.topic.setText("话题  " + dto.getThreads());
			holder.describe.setText(dto.getDescription());
		}
		return convertView;
	}

	class ViewHolder {
		ImageView icon;// 图标
		TextView name;// 名称
		TextView describe;// 描述
		TextView topic;// 话题数
		TextView attentionNum;// 关注人数
		TextView applyInto;
	}

}
