/*
 * An ImageView that loads a picture from a URL through the shared universal-image-loader instance.
 * That instance must be initialized before setImageUrl is called.
 */
package com.beltanex.android.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 按网址异步加载图片的ImageView(用universal-image-loader, 列表中重用时也显示正确的图片)
 */
public class LoaderImageView extends ImageView {

	public LoaderImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 加载并显示网址上的图片 */
	public void setImageUrl(String url) {
		ImageLoader.getInstance().displayImage(url, this);
	}
}
