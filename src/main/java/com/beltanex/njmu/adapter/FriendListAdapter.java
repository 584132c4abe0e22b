/*
 * Binds friend entries to list rows showing name, signature and a rounded avatar loaded
 * asynchronously by Universal Image Loader. getView reuses rows through a tag-cached holder, fills
 * the text from each DTO and requests the avatar from a server path. It also places the DTO on the
 * apply and name views, so click handling outside this adapter can recover the row's friend.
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

import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.domain.FriendsCustomDto;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.List;

public class FriendListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	
	private Activity mActivity;
	
	private List<FriendsCustomDto> list;
	
	private DisplayImageOptions options;
	
	/**
	 * Universal Image Loader singleton, shared with the rest of the app.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	private View.OnClickListener applyClickListener;
	
	public FriendListAdapter(Activity mActivity, List<FriendsCustomDto> list,View.OnClickListener applyClickListener){
		this.mActivity = mActivity;
		this.list = list;
		this.applyClickListener = applyClickListener;
		
		// Shared by all rows: corner radius 10 and the default head drawable while loading, for an
		// empty URI and on failure. Memory and disk caching are on, and EXIF orientation is
		// applied.
		options = new DisplayImageOptions.Builder()
		.displayer(new RoundedBitmapDisplayer(10))
		.showImageOnLoading(R.drawable.bg_head_default_big) 
		.showImageForEmptyUri(R.drawable.bg_head_default_big)
		.showImageOnFail(R.drawable.bg_head_default_big)
		.cacheInMemory(true) 
		.cacheOnDisk(true) 
		.considerExifParams(true)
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
		
		ViewHolder holder = null;
		if(convertView == null){
			inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.items_friend_list, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.friend_name); 
			holder.sign = (TextView) convertView.findViewById(R.id.friend_sign);
			holder.apply = (TextView) convertView.findViewById(R.id.friend_apply);
			holder.head =(ImageView) convertView.findViewById(R.id.friend_head);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		FriendsCustomDto dto=list.get(position);
		// A null entry leaves the row's texts and image as they were in the recycled view, but the
		// tags below are still reset to null.
		if(dto!=null){
			holder.name.setText(dto.getUname());
			holder.sign.setText(dto.getSignature());
			// The avatar URL is the server base, then the platform path separator ("/" on
			// Android), then the DTO's head path.
			imageLoader.displayImage(AppEnvironmentConfig.SERVER_URL+File.separator+dto.getHead(), holder.head, options);
		}
		// Tags are set on every bind so a recycled row never carries the previous friend into a
		// click handler.
		holder.apply.setTag(dto);
		holder.name.setTag(dto);	
		return convertView;
	}

	
 class ViewHolder{
		ImageView head;
		TextView name,
				sign,
				apply;
	}
}
