/*
 * Base screen that sets up sound, vibration and screen metrics, and sorts handler messages into
 * success, error and session events for its subclasses. `onHandleMessage` handles timeout and
 * server-refusal codes itself, rewrites code -404 into the failed request's own code before
 * calling `onErrorMessage`, shows a re-login dialog for 225, and passes every other code to
 * `onSuccessMessage`. Subclasses supply the layout, widget setup and data loading through the
 * abstract methods.
 */
package com.beltanex.njmu.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.View;

import com.beltanex.android.framework.activity.AppFragmentActivity;
import com.beltanex.android.framework.constant.NumberConstant;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.application.DataApplication;
import com.beltanex.njmu.widget.CustomDialog;

public abstract class BaseActivity extends AppFragmentActivity {

	private static final String TAG = BaseActivity.class.getSimpleName();

	/**
	 * Static, so the values measured by any screen are visible to all classes through
	 * `BaseActivity`.
	 */
	public static float density;
	public static int densityDpi;

	/**
	 * 声音和震动
	 */
	private SoundPool sp;
	private AudioManager mgr;
	protected Vibrator vibrator;
	private int sound;

	/**
	 * 手机分辨率信息
	 */
	protected DisplayMetrics dm;

	/**
	 * 手机屏幕宽度
	 */
	protected int displayWidth = 240;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 点击音量控制可以控制通知的声音
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		if (mgr == null) {
			mgr = (AudioManager) mContext
					.getSystemService(Context.AUDIO_SERVICE);
		}

		if (vibrator == null) {
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		}

		if (dm == null) {
			 dm = new DisplayMetrics();
			 getWindowManager().getDefaultDisplay().getMetrics(dm);
			 displayWidth = dm.widthPixels / 2;

			 density = dm.density;
			 densityDpi = dm.densityDpi;
		}
		// Called on every create; the pool is built only while `sp` is null, and `onDestroy`
		// releases it.
		initSoundPool();
	}

	@Override
	protected void onDestroy() {
		// Releasing the pool frees the loaded sound, and clearing `sp` lets a later
		// `initSoundPool` build a new one.
		if (sp != null) {
			sp.release();
			sp = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
	        // 连接超时
		case NumberConstant.HTTP_CONNECTION_TIMEOUT:
			showToast(R.string.toast_connection_timeout);
			hideProgress();
			break;
		// 服务器拒绝
		case NumberConstant.HTTP_CONNECTION_SERVER_REFUSE_CODE:
			showToast(R.string.toast_server_refuse);
			hideProgress();
			break;
		// 服务器异常
		case -404:
			// `arg2` carries the code of the request that failed, so subclasses can match errors
			// with the same `switch` cases they use for success.
			int errorWhat = msg.arg2;
			msg.what = errorWhat;
			hideProgress();
			onErrorMessage(msg);
			break;
		// 别处登录
		case 225:
			showOfflineConfirmDialog();
			break;
		default:
			// Any code not matched above, including codes of no interest to a subclass, is treated
			// as success.
			onSuccessMessage(msg);
			break;
		}
	}

	/**
	 * 初始化播放声音
	 */
	private void initSoundPool() {
		if (sp == null) {
			// One stream at most, so a new sound stops the previous one.
			sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
			sound = sp.load(mContext, R.raw.msg0, 1);
		}
	}

	protected void playSound() {
		// Playback errors, such as calling before the pool or the audio manager exists, are
		// printed and not rethrown.
		try {
			float volume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
			sp.play(sound, volume, volume, 1, 0, 1.0f);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	protected void playVibrator() {
		if (vibrator != null) {
			vibrator.vibrate(500);
		}
	}

	/**
	 * 别处上线离线提示框
	 */
	private void showOfflineConfirmDialog() {
		final CustomDialog dialog = new CustomDialog(this);
		dialog.setTitleName("您的账号已在别处登录");
		dialog.setButton("我知道了", R.drawable.btn_ok_selector, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setButton("重新登录", R.drawable.btn_ok_selector, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The login screen is started from the application context stored in
				// `DataApplication`, on top of the current screen.
				Intent intent = new Intent(DataApplication.application, LoginActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 成功消息返回处理
	 * 
	 * @param msg
	 */
	abstract protected void onSuccessMessage(Message msg);

	/**
	 * 错误消息返回处理
	 * 
	 * @param msg
	 */
	abstract protected void onErrorMessage(Message msg);

	/** 布局Id */
	abstract protected int getLayoutId();

	/**
	 * 初始化控件
	 */
	abstract protected void initWidget();

	/**
	 * 初始化数据
	 */
	abstract protected void initializedData();

}
