/*
 * Shows local images as thumbnails in ImageViews through one lazily created, process-wide
 * instance. displayImage shows a cached thumbnail at once. Otherwise it shows a placeholder,
 * decodes on a two-thread pool, then passes the result to the main thread. mViewPaths remembers
 * the latest key each view requested, so a reused view shows only the image it last asked for.
 */
package com.beltanex.android.framework.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片异步加载：先显示占位图，后台生成缩略图后显示，缩略图缓存在内存中
 */
public class ImageManager {

	private static ImageManager instance;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
	/**
	 * 每个ImageView最后一次请求的路径，加载完成时只显示仍是该路径的图片
	 */
	private final Map<ImageView, String> mViewPaths = new WeakHashMap<ImageView, String>();
	private final LruCache<String, Bitmap> mCache;

	private ImageManager() {
		// The cache budget is one eighth of the heap, capped at 8 MB. A 64 MB heap gives 8 MB; a
		// 32 MB heap gives 4 MB.
		int maxSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 8 * 1024 * 1024);
		mCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Entries are weighed in bytes, so the limit above is a byte budget, not an entry
				// count.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	/**
	 * context is not used, and every caller gets the same instance.
	 */
	public static synchronized ImageManager from(Context context) {
		if (instance == null) {
			instance = new ImageManager();
		}
		return instance;
	}

	/**
	 * 显示本地图片的缩略图
	 * @param imageView 显示的控件
	 * @param path 本地文件路径
	 * @param placeholderRes 加载中及加载失败时显示的图片
	 * @param width 缩略图宽
	 * @param height 缩略图高
	 */
	public void displayImage(final ImageView imageView, final String path, final int placeholderRes,
			final int width, final int height) {
		if (imageView == null) {
			return;
		}
		// The key includes the requested size, so the same file at two sizes is cached twice, e.g.
		// as "/a.jpg_100x100".
		final String key = path + "_" + width + "x" + height;
		Bitmap cached = mCache.get(key);
		synchronized (mViewPaths) {
			// The key is recorded before the cache check. That way a cache hit also overrides any
			// earlier load still pending for this view.
			mViewPaths.put(imageView, key);
		}
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(placeholderRes);
		if (StringUtil.isEmpty(path)) {
			return;
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = ImageUtils.loadImgThumbnail(path, width, height);
				if (bitmap != null) {
					mCache.put(key, bitmap);
				}
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (mViewPaths) {
							// The result is skipped if the view has since been given another key.
							// A null bitmap leaves the placeholder in place.
							if (!key.equals(mViewPaths.get(imageView))) {
								return;
							}
						}
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}
}
