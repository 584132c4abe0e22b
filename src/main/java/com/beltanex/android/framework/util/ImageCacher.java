/*
 * Keeps decoded local images in memory, keyed by file path. They are held through soft references,
 * so the garbage collector may drop them under memory pressure.
 */
package com.beltanex.android.framework.util;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 本地图片内存缓存（软引用），按文件路径缓存
 */
public class ImageCacher {

	private static final Map<String, SoftReference<Bitmap>> CACHE = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * 取路径对应的图片：有缓存时直接返回，否则读取文件并缓存；无法读取时返回null
	 */
	public static Bitmap getBitmap(String path) {
		if (StringUtil.isEmpty(path)) {
			return null;
		}
		// The lookup and the file decode both run under one lock. Concurrent callers for a path
		// therefore decode it once, but every caller waits on any decode in progress.
		synchronized (CACHE) {
			SoftReference<Bitmap> ref = CACHE.get(path);
			Bitmap bitmap = ref == null ? null : ref.get();
			// A cleared or recycled bitmap counts as a miss and is decoded again.
			if (bitmap != null && !bitmap.isRecycled()) {
				return bitmap;
			}
			bitmap = ImageUtils.getBitmapByPath(path);
			if (bitmap != null) {
				CACHE.put(path, new SoftReference<Bitmap>(bitmap));
			} else {
				// A failed decode removes any stale entry for the path.
				CACHE.remove(path);
			}
			return bitmap;
		}
	}
}
