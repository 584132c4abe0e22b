/*
 * Plays the video whose address arrives in the "key_video_path" extra, full screen with a
 * MediaController, and closes when the address is empty or playback completes. Playback starts
 * once the player is prepared, which also starts a 200 ms timer. Each tick goes through
 * timeHandler, which shows the loading layout until the position passes zero and then stops the
 * timer. A full wake lock is held between onResume and onPause.
 */
package com.beltanex.njmu.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.beltanex.android.framework.log.MyLog;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.ischool.njmu.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频播放页面
 * 
 */
public class VideoPlayActivity extends BaseActivity {
	/**
	 * 进度条布局
	 */
	private LinearLayout mProgressLayout;

	/**
	 * 视频播放的地址
	 */
	private String videoUri;

	/**
	 * 视频控件
	 */
	private VideoView mVideoView;
	
	/** 播放时保持屏幕常亮的锁 */
	PowerManager.WakeLock wakeLock = null;
	/**
	 * 进度条刷新的Timer
	 */
	private Timer mTimer = null;
	/**
	 * 进度条刷新的TimerTask
	 */
	private TimerTask mTimerTask = null;

	/**
	 * 进度条刷新的定时器
	 */
	private Handler timeHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// The Handler is created while the activity is constructed, so its messages arrive on
			// the main thread and views can be changed here rather than on the Timer thread.
			if (msg.what == 1) {
				int currentPosition = mVideoView.getCurrentPosition();
				// Any position above zero means playback has advanced, so the loading layout is
				// hidden and polling stops until startTimer runs again.
				if (currentPosition > 0) {
					stopTimer();
					mProgressLayout.setVisibility(View.GONE);
				} else {
					mProgressLayout.setVisibility(View.VISIBLE);
				}
			}
		};
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_video_play;
	}

	@Override
	protected void initWidget() {
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mVideoView = (VideoView) findViewById(R.id.videoView);
		mProgressLayout = (LinearLayout) findViewById(R.id.videoProgress);
	}

	@Override
	protected void initializedData() {
		videoUri = getIntent().getStringExtra("key_video_path");

		if (StringUtil.isEmpty(videoUri)) {
			showToast("无效的视频地址");
			// No player is set up on this path because initVideo is skipped.
			this.finish();
		} else {
			initVideo();
		}
	}

	@Override
	protected void onSuccessMessage(Message msg) {
		
	}

	@Override
	protected void onErrorMessage(Message msg) {
		
	}

	/**
	 * 开启时钟 实现进度条刷新
	 */
	private void startTimer() {
		if (mTimer == null) {
			mTimer = new Timer();
		}
		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
				public void run() {
					android.os.Message msg = new android.os.Message();
					msg.what = 1;
					timeHandler.sendMessage(msg);
				}
			};
		}
		// A cancelled Timer cannot be reused, so stopTimer nulls both fields and the next start
		// builds a fresh Timer and task; the first tick runs at once, then every 200 ms.
		if (mTimer != null && mTimerTask != null) {
			mTimer.schedule(mTimerTask, 0, 200);
		}
	}

	/**
	 * 关闭时钟
	 */
	private void stopTimer() {
		if (mTimer != null) {
			// Cancelling stops further ticks, but a message already sent to timeHandler may still
			// be handled once.
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	/**
	 * 设置视频播放
	 */
	private void initVideo() {
		try {
			mVideoView.setVideoURI(Uri.parse(videoUri));
			MyLog.e("uri", videoUri);
			MediaController mediaController = new MediaController(this);
			mVideoView.setMediaController(mediaController);
			mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					finish();
				}
			});
			mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					MyLog.e("Prepared", "Prepared");
					mVideoView.start();
					startTimer();
				}
			});
			mVideoView.requestFocus();
		} catch (Exception e) {
			MyLog.e(getClass().getSimpleName(), "Error playing video!", e);
		}
	}

	@Override
	protected void onResume() {
		// Acquired here and released in onPause, so the lock is held only while the activity is in
		// the foreground.
		wakeLock.acquire();
		mVideoView.resume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		wakeLock.release();
		mVideoView.pause();
		// Stops polling while paused; polling restarts only from onPrepared.
		stopTimer();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		if (mVideoView != null) {
			mVideoView.stopPlayback();
		}
		stopTimer();
		super.onDestroy();
	}
}
