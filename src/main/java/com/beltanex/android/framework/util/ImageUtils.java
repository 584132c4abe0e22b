/*
 * Static helpers that decode local image files, write scaled JPEG thumbnails, resolve Uris to file
 * paths and fetch MediaStore thumbnails. The decoders first read only the image bounds and pick a
 * power-of-two sample size to cut memory, then do the real decode. Failures are logged and
 * returned as null, except in createImageThumbnail, which throws IOException.
 */
package com.beltanex.android.framework.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.beltanex.android.framework.log.MyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具类
 */
public class ImageUtils {

	private static final String TAG = ImageUtils.class.getSimpleName();

	/**
	 * 读取本地图片，文件不存在或无法解析时返回null
	 */
	public static Bitmap getBitmapByPath(String filePath) {
		if (StringUtil.isEmpty(filePath) || !new File(filePath).isFile()) {
			return null;
		}
		try {
			return BitmapFactory.decodeFile(filePath);
		} catch (OutOfMemoryError e) {
			MyLog.e(TAG, "图片过大：" + filePath);
			return null;
		}
	}

	/**
	 * 生成缩略图：宽度超过maxWidth时按比例缩小到maxWidth，以JPEG格式保存到thumbfilePath
	 * （可与原图同一路径，原图解码后再写入）
	 * @param quality JPEG质量 0-100
	 */
	public static void createImageThumbnail(Context context, String largeImagePath, String thumbfilePath,
			int maxWidth, int quality) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels. Both stay
		// non-positive for unreadable files.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(largeImagePath, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			throw new IOException("无法解析图片：" + largeImagePath);
		}
		// 先按2的幂缩小解码，再精确缩放
		int sample = 1;
		// The sample size doubles while the sampled width would still reach maxWidth. For width
		// 4000 and maxWidth 500 it stops at 8 (4000/8 = 500). For width 3000 it stops at 4, giving
		// a decoded width of 750.
		while (opts.outWidth / (sample * 2) >= maxWidth) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(largeImagePath, opts);
		if (bitmap == null) {
			throw new IOException("无法解析图片：" + largeImagePath);
		}
		if (bitmap.getWidth() > maxWidth) {
			// The height keeps the aspect ratio and is at least 1. A 750×1000 decode scaled to
			// width 500 gets height round(1000 × 500 / 750) = 667.
			int height = Math.max(1, Math.round(bitmap.getHeight() * (float) maxWidth / bitmap.getWidth()));
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, maxWidth, height, true);
			// createScaledBitmap may return the same bitmap, which must then not be recycled.
			if (scaled != bitmap) {
				bitmap.recycle();
				bitmap = scaled;
			}
		}
		File thumb = new File(thumbfilePath);
		if (thumb.getParentFile() != null) {
			thumb.getParentFile().mkdirs();
		}
		// The output opens only after decoding finishes, which is why the thumbnail may overwrite
		// its source file.
		FileOutputStream out = new FileOutputStream(thumb);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
		} finally {
			out.close();
			// The bitmap exists only for this write, so it is freed once the stream is closed.
			bitmap.recycle();
		}
	}

	/**
	 * file://形式的Uri直接取路径，其它返回null
	 */
	public static String getAbsolutePathFromNoStandardUri(Uri uri) {
		// Only file-scheme Uris carry a usable path here; content Uris go through
		// getAbsoluteImagePath.
		if (uri != null && "file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	/**
	 * 通过内容提供者查询图片Uri对应的文件路径，查不到时返回null
	 */
	public static String getAbsoluteImagePath(Activity context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String path = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			// Only the DATA column of the first row is used.
			if (cursor != null && cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;
	}

	/**
	 * 取媒体库中文件名为imgName的图片的系统缩略图，没有时返回null
	 * @param kind MediaStore.Images.Thumbnails.MINI_KIND(1) 或 MICRO_KIND(3)
	 */
	@SuppressWarnings("deprecation")
	public static Bitmap loadImgThumbnail(Activity context, String imgName, int kind) {
		if (StringUtil.isEmpty(imgName)) {
			return null;
		}
		Bitmap bitmap = null;
		Cursor cursor = null;
		try {
			ContentResolver cr = context.getContentResolver();
			// The image is looked up by display name; if several images match, the first row's id
			// is used.
			cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media._ID },
					MediaStore.Images.Media.DISPLAY_NAME + "=?", new String[] { imgName }, null);
			if (cursor != null && cursor.moveToFirst()) {
				long id = cursor.getLong(0);
				bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, id, kind, null);
			}
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bitmap;
	}

	/**
	 * 读取本地图片并截取为width x height的缩略图，无法解析时返回null
	 */
	public static Bitmap loadImgThumbnail(String filePath, int width, int height) {
		if (StringUtil.isEmpty(filePath)) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// Sampling stops once either dimension would fall below its target, so the decode stays at
		// least as large as the thumbnail. Take 4000×3000 at 200×200: sample 8 gives 500×375, and
		// 16 would cut the height to 187, so it stops at 8.
		while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
			if (bitmap == null) {
				return null;
			}
			// extractThumbnail center-crops to exactly width×height, and OPTIONS_RECYCLE_INPUT
			// frees the intermediate decode.
			return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		} catch (OutOfMemoryError e) {
			MyLog.e(TAG, "图片过大：" + filePath);
			return null;
		}
	}
}
