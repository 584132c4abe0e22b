/*
 * Shows one image full screen with zoom support from PhotoViewAttacher. The image is found in a
 * set order: first the given value as a local path, then a local copy found for the remote URL,
 * then a download. The download runs on a background thread, and a Handler on the main thread
 * shows the file once it is done. Any failure shows a toast and closes the screen.
 */
package com.beltanex.njmu.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.android.framework.util.FileUtils;
import com.beltanex.android.framework.util.ImageCacher;
import com.beltanex.android.framework.util.ImageUtils;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.widget.pictureview.PhotoViewAttacher;

import java.io.File;

/**
 * 图片查看界面
 */
public class SinglePictureViewActivity extends BaseActivity {

	private PhotoViewAttacher mAttacher;
	private ImageView mImageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Releases the attacher, which exists only if an image was shown.
	 */
	public void onDestroy() {
		super.onDestroy();
		if (mAttacher != null) {
			mAttacher.cleanup();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_single_picture;
	}

	@Override
	protected void initWidget() {

		mImageView = (ImageView) findViewById(R.id.iv_photo);

	}

	@Override
	protected void initializedData() {
		initImage();
	}

	@Override
	protected void onSuccessMessage(Message msg) {

	}

	@Override
	protected void onErrorMessage(Message msg) {
	}

	private void initImage() {

		String imgURL = getIntent().getStringExtra("picture_url");
		String imgmark = getIntent().getStringExtra("key_forum_image");
		// With neither extra present the screen stays blank.
		if (null == imgURL && null == imgmark) {
			return;
		}
		
		String imgRemoteUrl;
		// The "forumImage" mark means picture_url is already a full URL; otherwise it is treated
		// as a server path, e.g. "/a.jpg" becomes SERVER_URL + "/a.jpg".
		if ("forumImage".equals(imgmark)) {
			imgRemoteUrl = imgURL;
		} else {
			imgRemoteUrl = AppEnvironmentConfig.SERVER_URL + imgURL;
		}
		final String s = imgRemoteUrl;

		// Created on the main thread, so handleMessage runs there and may touch the views; 1 means
		// the download finished, anything else means it failed.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (1 == msg.what) {
					String fileName = FileUtils.lookupFileByUrl(mContext, s);
					// Tries the in-memory bitmap cache first, then decodes the file.
					Bitmap mBmp = ImageCacher.getBitmap(fileName);
					if (mBmp == null) {
						mBmp = ImageUtils.getBitmapByPath(fileName);
					}
					if (mBmp != null) {
						mImageView.setImageBitmap(mBmp);
						mAttacher = new PhotoViewAttacher(mImageView);
					} else {
						showToast("图片加载失败");
						finish();
					}
				} else {
					showToast("图片加载失败");
					finish();
				}
			}
		};
		// picture_url is first tried as a local file path, so local images open without a request.
		Bitmap mBmp = ImageUtils.getBitmapByPath(imgURL);
		if (mBmp != null) {
			mImageView.setImageBitmap(mBmp);
			mAttacher = new PhotoViewAttacher(mImageView);
		} else {
			String fileName = FileUtils.lookupFileByUrl(mContext, imgRemoteUrl);
			// No known local copy of the URL means a download; a known name whose file is gone is
			// downloaded again below.
			if (fileName == null) {
				downloadFile(handler, imgRemoteUrl);
			} else {
				File file = new File(fileName);
				if (file.exists()) {
					// 文件已存在，直接加载本地的
					mBmp = ImageUtils.getBitmapByPath(fileName);
					if (mBmp == null) {
						showToast("图片加载失败");
						finish();
						return;
					}
					mImageView.setImageBitmap(mBmp);
					mAttacher = new PhotoViewAttacher(mImageView);
				} else {
					downloadFile(handler, imgRemoteUrl);
				}
			}
		}
	}

	/**
	 * 下载文件
	 * 
	 * @param handler
	 * @param imgRemoteUrl
	 */
	private void downloadFile(final Handler handler, final String imgRemoteUrl) {
		// 开启线程下载文件并发送消息给handler 下载成功发送1，下载失败发送-1
		new Thread() {
			public void run() {
				try {
					// Any exception from the download is turned into message -1, so the Handler
					// closes the screen.
					FileUtils.downloadFile(mContext, imgRemoteUrl);
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					handler.sendEmptyMessage(-1);
				}
			}
		}.start();
	}

}
