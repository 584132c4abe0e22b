/*
 * Feeds advertisement images to a ViewPager, optionally as an endless carousel, and recolors a row
 * of indicator dots. getCount and getPosition together fake endless paging: the count becomes
 * Integer.MAX_VALUE and each position is folded back onto the list by modulo. getView creates one
 * FIT_XY ImageView per page, loads the ad image and attaches a click handler that opens a web page
 * or a picture gallery depending on the ad's event type. onPageSelected recolors the dots created
 * by the three-argument constructor.
 */
package com.beltanex.njmu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.activity.GroupPictureViewActivity;
import com.beltanex.njmu.activity.WebViewActivity;
import com.beltanex.njmu.domain.AD;
import com.beltanex.njmu.widget.autoscrollviewpager.RecyclingPagerAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片页面适配器
 */
public class ImagePagerAdapter extends RecyclingPagerAdapter implements ViewPager.OnPageChangeListener {
	private Context context;

	private List<AD> adList;

	/**
	 * List length captured at construction; getPosition folds positions with this value, so the
	 * list must keep this length afterwards.
	 */
	private int size;

	private boolean isInfiniteLoop;
	
	private LinearLayout portSpace;

	public ImagePagerAdapter(Context context, List<AD> adList,LinearLayout portSpace) {
		this.context = context;
		this.adList = adList;
		this.size = adList.size();
		isInfiniteLoop = false;
		// Dots are created only when there are two or more ads. With a single ad, or no container,
		// portSpace stays null and onPageSelected does nothing. Each dot is 14 by 14 pixels with 3
		// pixels on each side, and it has no background until a page is selected.
		if (portSpace != null && adList.size() > 1) {
			this.portSpace = portSpace;
			for (int i = 0; i < adList.size(); i++) {
				View view = new View(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						14, 14);
				params.setMargins(3, 0, 3, 0);
				view.setLayoutParams(params);
				portSpace.addView(view);
			}
		}
	}

	public ImagePagerAdapter(Context context, List<AD> adList) {
		this.context = context;
		this.adList = adList;
		this.size = adList.size();
		isInfiniteLoop = false;
	}

	@Override
	public int getCount() {
		// Infinite loop
		return isInfiniteLoop ? Integer.MAX_VALUE : adList.size();
	}

	/**
	 * get really position
	 */
	private int getPosition(int position) {
		// Example: with 3 ads and looping on, position 7 maps to 7 % 3 = 1, the second ad. With
		// looping off, positions are already in range.
		return isInfiniteLoop ? position % size : position;
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.imageView = imageView;
			view = holder.imageView;
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		AD ad = adList.get(getPosition(position));
		String imageUrl = ad.getAdImage();
        ImageLoader.getInstance().displayImage(imageUrl, holder.imageView, getImageDisplayOption());
		// The current ad is stored in the holder so the listener reads it at click time. A
		// recycled view therefore opens the ad it now shows, not the one it was created for.
		holder.ad = ad;
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// v is the ImageView, which is also the page view carrying the holder as its tag.
				ViewHolder viewHolder = (ViewHolder) v.getTag();
				AD ad = viewHolder.ad;
				// Event type "1" opens the ad's redirect URL in the in-app web view with the ad
				// name as title, and "2" opens a gallery of all ad images. Any other value does
				// nothing.
				if("1".equals(ad.getEventType())){
					Intent intent = new Intent(context, WebViewActivity.class);
					intent.putExtra("titleName", ad.getName());
					intent.putExtra("httpUrl", ad.getRedirectorUrl());
					intent.putExtra("clientType", "chrom");
					context.startActivity(intent);
				}else if("2".equals(ad.getEventType())){
					ArrayList<String> urlList = getShowPicture(adList);
					if(urlList.size() != 0){
						// indexOf finds the first equal URL, so duplicate images open at the first
						// copy. An ad with an empty image gives -1, because getShowPicture drops
						// empty URLs.
						int currIndex    = urlList.indexOf(ad.getAdImage());
						Intent msgIntent = new Intent(context, GroupPictureViewActivity.class);
						msgIntent.putStringArrayListExtra("picture_url",    urlList);
						msgIntent.putExtra("picture_position", currIndex);
						msgIntent.putExtra("picture_readonly", true);
						context.startActivity(msgIntent);
					}					
				}
				
			}
		});

		return view;
	}
	
	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	/**
	 * Returns this so the call can be chained after the constructor. It should be set before the
	 * pager uses the adapter, since getCount depends on it.
	 */
	public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

	private static class ViewHolder {
		ImageView imageView;
		AD ad;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
		if(portSpace!=null){
			for (int i = 0; i < portSpace.getChildCount(); i++) {
				portSpace.getChildAt(i).setBackgroundResource(
						R.drawable.dot_normal);
			}
			// Example: selected page 7 with 3 ads lights dot 1, so every endless position lights
			// the dot of the ad it shows.
			portSpace.getChildAt(arg0%(adList.size())).setBackgroundResource(
					R.drawable.dot_focused);
		}
	}
	/**
	 * Collects every non-empty image URL in list order. A null list yields an empty list, which
	 * makes the click handler skip opening the gallery.
	 */
	private ArrayList<String> getShowPicture(List<AD> adList){
		ArrayList<String> pictrueList = new ArrayList<String>();
		if(adList != null){
			for (AD ad : adList) {
				if(StringUtil.notEmpty(ad.getAdImage()))
					pictrueList.add(ad.getAdImage());
			}
		}
		return pictrueList;
	}
	
	
	/**
	 * A new options object is built on every getView call: radius 5 corners, full ARGB_8888
	 * colour, memory and disk caching, and the same placeholder for loading, an empty URI and
	 * failure.
	 */
	private DisplayImageOptions getImageDisplayOption() {
		
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(5))
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.showImageForEmptyUri(R.drawable.topic_url_image_loading)
				.showImageOnFail(R.drawable.topic_url_image_loading)
				.showImageOnLoading(R.drawable.topic_url_image_loading)
				.build();

		return options;
	}
}
