/*
 * Records microphone audio into an AMR narrowband file in the app's audio directory. Callers set a
 * file name first, then call onRecord(true) and later onRecord(false). Starting again stops and
 * releases any current recording, and a failed start leaves no recorder behind.
 */
package com.beltanex.android.framework.media;

import android.media.MediaRecorder;

import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.android.framework.log.MyLog;

import java.io.File;

/**
 * 录音（AMR格式），文件保存在语音目录中
 */
public class Recorder {

	private static final String TAG = Recorder.class.getSimpleName();

	private MediaRecorder mRecorder;

	private String mFileName;

	/**
	 * 设置录音文件名，保存到AppEnvironmentConfig.getAudioDir()下
	 */
	public void setFile(String fileName) {
		String dir = AppEnvironmentConfig.getAudioDir();
		new File(dir).mkdirs();
		// The name is concatenated without adding a separator: dir "/x/audio/" and name "a.amr"
		// give "/x/audio/a.amr".
		mFileName = dir + fileName;
	}

	/**
	 * 录音文件的完整路径
	 */
	public String getmFileName() {
		return mFileName;
	}

	/**
	 * true开始录音，false结束录音
	 */
	public void onRecord(boolean start) {
		if (start) {
			startRecording();
		} else {
			stopRecording();
		}
	}

	private void startRecording() {
		stopRecording();
		mRecorder = new MediaRecorder();
		try {
			// MediaRecorder needs the source first, then the format, then the output file and the
			// encoder, all before prepare; another order makes it throw.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setOutputFile(mFileName);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			MyLog.e(TAG, "录音失败：" + mFileName, e);
			mRecorder.release();
			mRecorder = null;
		}
	}

	private void stopRecording() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				// 录音时间过短时stop会抛出异常
				MyLog.e(TAG, e.getMessage(), e);
			}
			mRecorder.release();
			mRecorder = null;
		}
	}
}
