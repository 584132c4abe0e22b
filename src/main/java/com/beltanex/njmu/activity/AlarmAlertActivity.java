/*
 * Full-screen alarm alert that turns the screen on, shows over the lock screen, plays the default
 * alarm sound and vibrates. Confirm opens SplashActivity; cancel or Back just close the alert. A
 * one-minute timer repeats the sound and then silences it. onResume and onPause pair the wake lock
 * with the keyguard handling, and onDestroy releases the player.
 */
package com.beltanex.njmu.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.beltanex.android.framework.log.MyLog;
import com.beltanex.ischool.njmu.R;

import java.io.IOException;

public class AlarmAlertActivity extends Activity implements View.OnClickListener{
  
	private static final String TAG = AlarmAlertActivity.class.getSimpleName();
	
	private MediaPlayer mp;
	private KeyguardManager.KeyguardLock kl;
	private KeyguardManager km;
	private PowerManager.WakeLock mWakelock;
	private MyCount mc;
	private Vibrator vibrator;
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		Window win = getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.dialog_alarm_alert);
		initViews();
		playClockMusic();
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// The pattern waits 500 ms and vibrates 1000 ms; repeat index 0 loops it until
		// MyCount.onFinish or onDestroy cancels it.
		vibrator.vibrate(new long[] { 500, 1000 }, 0);
	}
	
	private void initViews() {
		TextView mContentTV = (TextView)findViewById(R.id.tv_note_content);
  	Intent intent = getIntent();
  	// Throws if the intent carries no extras, because getExtras() then returns null.
  	String content = intent.getExtras().getString("key_clocck_content");
  	if(content!=null && !content.equals("")) {
  		mContentTV.setText(Html.fromHtml("&nbsp;&nbsp;").toString()+content);
  	}else {
  		mContentTV.setText("日程提醒");
  	}
  	
  	Button cancelBtn = (Button)findViewById(R.id.cancel_alarm);
  	Button confirmBtn = (Button)findViewById(R.id.confirm_alarm);
  	cancelBtn.setOnClickListener(this);
  	confirmBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.confirm_alarm:
			mp.stop();
			Intent intent = new Intent(this,SplashActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.cancel_alarm:
			mp.stop();
			finish();
			break;
		}
	}
	  
	private void playClockMusic() {
		mp = new MediaPlayer();
		Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);  
		try {
			mp.setDataSource(AlarmAlertActivity.this,alert);
			AudioManager audioManager = (AudioManager)this.getSystemService(AUDIO_SERVICE);
			int ringStreamVolume=audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
			// At zero notification volume the player is never prepared and no timer starts, so
			// only the vibration runs.
			if(ringStreamVolume!=0){
	    	mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
	    	mp.setLooping(false);
	    	mp.prepare();
	    	// Runs 60000 ms with a tick every 1000 ms. Each tick calls start, so the non-looping
	    	// sound restarts after it ends, for up to a minute.
	    	mc = new MyCount(1 * 60 * 1000, 1000);
				mc.start();
			}
		} catch (IllegalArgumentException e) {
			MyLog.e(TAG, e.getMessage(), e.getCause());
		} catch (SecurityException e) {
			MyLog.e(TAG, e.getMessage(), e.getCause());
		} catch (IllegalStateException e) {
			MyLog.e(TAG, e.getMessage(), e.getCause());
		} catch (IOException e) {
			MyLog.e(TAG, e.getMessage(), e.getCause());
		}    
	}  
  
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
	  }
	  
		@Override
		public void onFinish() {
			mp.stop();
			vibrator.cancel();
		}   
	  
		@Override
		public void onTick(long arg0) {   
			mp.start();
		}   
	}
	  
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mp.stop();
			finish();
			flag = true;
		} 
		else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	protected void onResume() {
		super.onResume();
		PowerManager powermanager = (PowerManager) getSystemService(POWER_SERVICE);
		// A fresh wake lock is acquired on each resume and released in onPause, keeping the two
		// calls paired.
		mWakelock = powermanager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "bright");
		if (!mWakelock.isHeld()) {
			mWakelock.acquire();
		}
		km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		kl = km.newKeyguardLock("unLock");
		// The keyguard is disabled only while the device is locked; onPause re-enables it through
		// the same lock.
		if(km.inKeyguardRestrictedInputMode()) {
			kl.disableKeyguard();
		}
	}
	
	protected void onPause() {
		super.onPause();
		if (mWakelock.isHeld()) {
			mWakelock.release();
		}
		if (kl != null) {
			kl.reenableKeyguard();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 关闭后不再响铃和震动
		if (mc != null) {
			mc.cancel();
		}
		if (mp != null) {
			mp.release();
		}
		vibrator.cancel();
	}
}
