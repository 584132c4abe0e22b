/*
 * Adds pinch-zoom and one-finger drag to an ImageView by driving its image matrix. A base matrix
 * places the drawable in the padded view according to the scale type, and a second matrix holds
 * the gesture's zoom and pan. checkAndDisplayMatrix multiplies the two, nudges the pan so the
 * picture is centred when it is smaller than the view and leaves no empty edge when it is larger,
 * then applies the result. Touch events feed a ScaleGestureDetector and the drag tracking, and a
 * global layout listener re-places the image when the view's content size changes.
 */
package com.beltanex.njmu.widget.pictureview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

/**
 * 给ImageView加上双指缩放和拖动。图片先按scaleType放进View(基础矩阵), 手势的缩放和平移另记在附加矩阵里,
 * 两者相乘后用MATRIX方式显示; 图片小于View时居中, 大于View时不留空边。
 */
public class PhotoViewAttacher implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {

	/**
	 * Upper bound on the gesture zoom, relative to the fitted base placement; the lower bound is
	 * 1.
	 */
	private static final float MAX_SCALE = 3.0f;

	private ImageView mImageView;
	private ScaleType mScaleType = ScaleType.FIT_CENTER;
	/**
	 * The base matrix places the image, the supplementary matrix holds zoom and pan, and the draw
	 * matrix is their product as shown on screen.
	 */
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mDisplayRect = new RectF();
	/**
	 * Scratch buffer for reading matrix values, reused so that no allocation happens per touch
	 * event.
	 */
	private final float[] mMatrixValues = new float[9];
	private ScaleGestureDetector mScaleDetector;
	private float mLastX;
	private float mLastY;
	private int mViewWidth;
	private int mViewHeight;
	/**
	 * A view can get a new ViewTreeObserver when it is attached, so the layout listener is moved
	 * onto it; removing first keeps it from being registered twice.
	 */
	private final View.OnAttachStateChangeListener mAttachListener = new View.OnAttachStateChangeListener() {
		@Override
		public void onViewAttachedToWindow(View v) {
			ViewTreeObserver observer = v.getViewTreeObserver();
			observer.removeOnGlobalLayoutListener(PhotoViewAttacher.this);
			observer.addOnGlobalLayoutListener(PhotoViewAttacher.this);
		}

		@Override
		public void onViewDetachedFromWindow(View v) {
			v.getViewTreeObserver().removeOnGlobalLayoutListener(PhotoViewAttacher.this);
		}
	};

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		// PhotoView already routes its scale type to the attacher, so only a plain ImageView has
		// its own scale type taken over here and replaced with MATRIX.
		if (!(imageView instanceof PhotoView)) {
			// 原来的scaleType用来摆放图片, View本身改为MATRIX
			if (imageView.getScaleType() != ScaleType.MATRIX) {
				mScaleType = imageView.getScaleType();
			}
			imageView.setScaleType(ScaleType.MATRIX);
		}
		imageView.setOnTouchListener(this);
		imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		imageView.addOnAttachStateChangeListener(mAttachListener);
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						onScaleBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
		update();
	}

	ScaleType getScaleType() {
		return mScaleType;
	}

	void setScaleType(ScaleType scaleType) {
		mScaleType = scaleType;
		update();
	}

	/** 换了图片: 重新摆放, 清掉缩放和拖动 */
	public void update() {
		// Only the gesture matrix is cleared; a relayout through onGlobalLayout rebuilds the base
		// and keeps the zoom.
		mSuppMatrix.reset();
		updateBaseMatrix();
	}

	/** 平移图片 */
	public void onDrag(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		checkAndDisplayMatrix();
	}

	/** 不再响应手势 */
	public void cleanup() {
		mImageView.setOnTouchListener(null);
		mImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		mImageView.removeOnAttachStateChangeListener(mAttachListener);
	}

	/** 以(focusX, focusY)为中心缩放, 总倍数限制在1到MAX_SCALE */
	private void onScaleBy(float factor, float focusX, float focusY) {
		float scale = getScale();
		// Example: with the current zoom at 2.5 and a factor of 1.5, 3.75 clamps to 3, so
		// postScale multiplies by 3 / 2.5 = 1.2 around the focus point.
		float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
		mSuppMatrix.postScale(target / scale, target / scale, focusX, focusY);
		checkAndDisplayMatrix();
	}

	private float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		// The gesture matrix only ever gets uniform scales and translations, so its x scale is the
		// current zoom.
		return mMatrixValues[Matrix.MSCALE_X];
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (mImageView.getDrawable() == null) {
			return false;
		}
		// The detector sees every event, including those of a drag, so it can notice a second
		// finger.
		mScaleDetector.onTouchEvent(ev);
		ViewParent parent = v.getParent();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = ev.getX();
			mLastY = ev.getY();
			if (parent != null) {
				// Stops the parent from stealing the gesture while it might still become a zoom or
				// a pan.
				parent.requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mScaleDetector.isInProgress() && ev.getPointerCount() == 1) {
				onDrag(ev.getX() - mLastX, ev.getY() - mLastY);
				// 没放大时把横滑交还给外层(如ViewPager翻页)
				if (getScale() <= 1f && parent != null) {
					parent.requestDisallowInterceptTouchEvent(false);
				}
			}
			mLastX = ev.getX();
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 抬起一指后从剩下那一指的位置继续拖
			int index = ev.getActionIndex() == 0 ? 1 : 0;
			mLastX = ev.getX(index);
			mLastY = ev.getY(index);
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onGlobalLayout() {
		// This is the size of the content area, excluding padding, and it matches what
		// updateBaseMatrix stores.
		int width = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
		int height = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
		if (width != mViewWidth || height != mViewHeight) {
			updateBaseMatrix();
		}
	}

	/** 按scaleType把图片放进View */
	private void updateBaseMatrix() {
		mViewWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
		mViewHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
		mBaseMatrix.reset();
		Drawable d = mImageView.getDrawable();
		// Before layout, or without a drawable, the base stays identity, but the matrix is still
		// applied so the view does not keep a stale one.
		if (d == null || mViewWidth <= 0 || mViewHeight <= 0) {
			checkAndDisplayMatrix();
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		// A drawable without an intrinsic size (reported as -1) is shown unscaled from the
		// top-left.
		if (dw > 0 && dh > 0) {
			if (mScaleType == ScaleType.MATRIX) {
				// 原尺寸, 从左上角开始
			} else if (mScaleType == ScaleType.CENTER_INSIDE && dw <= mViewWidth && dh <= mViewHeight) {
				mBaseMatrix.postTranslate((mViewWidth - dw) / 2f, (mViewHeight - dh) / 2f);
			} else {
				// Every other scale type is treated as fit-centre. Example: a 200x100 image in a
				// 400x400 view is scaled by 2 to 400x200 and moved down by 100.
				mBaseMatrix.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, mViewWidth, mViewHeight),
						Matrix.ScaleToFit.CENTER);
			}
		}
		checkAndDisplayMatrix();
	}

	/** 修正附加矩阵使图片不留空边(小于View时居中), 然后显示 */
	private void checkAndDisplayMatrix() {
		Drawable d = mImageView.getDrawable();
		if (d != null && mViewWidth > 0 && mViewHeight > 0) {
			// The display rect is the image's current on-screen bounds under base times gesture
			// matrix.
			mDrawMatrix.set(mBaseMatrix);
			mDrawMatrix.postConcat(mSuppMatrix);
			mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			mDrawMatrix.mapRect(mDisplayRect);
			mSuppMatrix.postTranslate(fixOffset(mDisplayRect.left, mDisplayRect.right, mViewWidth),
					fixOffset(mDisplayRect.top, mDisplayRect.bottom, mViewHeight));
		}
		// The product is rebuilt because the correction above has just changed the gesture matrix.
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		mImageView.setImageMatrix(mDrawMatrix);
	}

	/** 一个方向上把[start, end]移回View的[0, size]内所需的位移 */
	private static float fixOffset(float start, float end, int size) {
		float length = end - start;
		// Example: a 100-wide span starting at 50 in a 400-wide view gives (400 - 100) / 2 - 50 =
		// 100, which moves it to start at 150, centred.
		if (length <= size) {
			return (size - length) / 2 - start;
		} else if (start > 0) {
			// The image is larger than the view but leaves a gap on the left, so it is pulled back
			// to 0; the next branch does the same for a gap on the right.
			return -start;
		} else if (end < size) {
			return size - end;
		}
		return 0;
	}
}
