/*
 * An ImageView whose picture can be pinch-zoomed and dragged through a PhotoViewAttacher that the
 * constructor creates. The view itself is set to MATRIX, and any scale type a caller asks for is
 * handed to the attacher to place the image. setImageDrawable, setImageResource and setImageURI
 * each re-run the attacher's update, which re-places the image and drops zoom and drag.
 */
package com.beltanex.njmu.widget.pictureview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可双指缩放和拖动的ImageView(手势由PhotoViewAttacher处理)
 */
public class PhotoView extends ImageView {

	private PhotoViewAttacher mAttacher;

	/** 父类构造时设置的scaleType, 等attacher建好再交给它 */
	private ScaleType mPendingScaleType;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setScaleType(ScaleType.MATRIX);
		mAttacher = new PhotoViewAttacher(this);
		// The ImageView superclass constructor may call setScaleType from XML attributes before
		// mAttacher exists, so that value was parked in mPendingScaleType and is passed on here.
		if (mPendingScaleType != null) {
			mAttacher.setScaleType(mPendingScaleType);
			mPendingScaleType = null;
		}
	}

	/** 图片在View中的摆放方式(View本身始终用MATRIX) */
	@Override
	public void setScaleType(ScaleType scaleType) {
		if (mAttacher != null) {
			mAttacher.setScaleType(scaleType);
		} else {
			mPendingScaleType = scaleType;
		}
	}

	@Override
	public ScaleType getScaleType() {
		return mAttacher != null ? mAttacher.getScaleType() : super.getScaleType();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// mAttacher is still null if the superclass constructor sets an image from XML, so the
		// check avoids a NullPointerException.
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	/** 平移图片dx, dy像素 */
	public void onDrag(float dx, float dy) {
		mAttacher.onDrag(dx, dy);
	}
}
