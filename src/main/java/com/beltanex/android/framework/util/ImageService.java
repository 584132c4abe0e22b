/*
 * Lists the file paths of all images in external media storage, newest modification first, by
 * querying MediaStore through the context's content resolver.
 */
package com.beltanex.android.framework.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.beltanex.android.framework.log.MyLog;

import java.util.ArrayList;

/**
 * 查询媒体库中的图片
 */
public class ImageService {

	private static final String TAG = ImageService.class.getSimpleName();

	private Context mContext;

	public ImageService(Context context) {
		mContext = context;
	}

	/**
	 * 手机中所有图片的本地路径，最新的在前（须在后台线程调用）
	 */
	public ArrayList<String> getImages() {
		// Always returns a list and never null. A failed query or a missing cursor gives an empty
		// or partial list, and blank paths are skipped.
		ArrayList<String> list = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String path = cursor.getString(0);
					if (StringUtil.notEmpty(path)) {
						list.add(path);
					}
				}
			}
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		} finally {
			// The cursor is closed on every path, including after an exception.
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
}
