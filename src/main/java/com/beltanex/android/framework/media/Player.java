/*
 * Plays one audio file at a time through a MediaPlayer. Each start releases the previous player,
 * and the player is released again when playback finishes or fails.
 */
package com.beltanex.android.framework.media;

import android.media.MediaPlayer;

import com.beltanex.android.framework.log.MyLog;

import java.io.File;

/**
 * 语音播放
 */
public class Player {

	private static final String TAG = Player.class.getSimpleName();

	private MediaPlayer mPlayer;

	/**
	 * 播放文件，正在播放的先停止
	 */
	public void startPlaying(File file) {
		stopPlaying();
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(file.getAbsolutePath());
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlaying();
				}
			});
			// prepare runs synchronously, so this call blocks until the file is opened and ready.
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			MyLog.e(TAG, "播放失败：" + file, e);
			stopPlaying();
		}
	}

	/**
	 * 停止播放并释放
	 */
	public void stopPlaying() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}
}
