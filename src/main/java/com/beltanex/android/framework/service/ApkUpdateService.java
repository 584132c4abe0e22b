/*
 * Started service that downloads an update package on a background thread and then opens the
 * system installer. A request arriving while a download runs is ignored. The worker thread
 * installs only when download reports success, then clears the downloading flag and stops the
 * service.
 */
package com.beltanex.android.framework.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.FileProvider;

import com.beltanex.android.framework.dto.ApkDownloadInfo;
import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.android.framework.log.MyLog;
import com.beltanex.android.framework.util.FileUtils;

import java.io.File;

/**
 * 后台下载新版本安装包，下载完成后打开安装界面
 */
public class ApkUpdateService extends Service {

	private static final String TAG = ApkUpdateService.class.getSimpleName();

	private boolean downloading = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final ApkDownloadInfo info = intent == null ? null
				: (ApkDownloadInfo) intent.getSerializableExtra("APK_AUTO_UPLOAD_PARAM_OBJ");
		// A second start during a download is dropped without stopSelf, because the running thread
		// stops the service when it finishes.
		if (info == null || downloading) {
			// 没有下载信息，或已在下载中
			if (!downloading) {
				stopSelf(startId);
			}
			return START_NOT_STICKY;
		}
		downloading = true;
		new Thread() {
			@Override
			public void run() {
				try {
					if (download(info)) {
						install(new File(info.getLocalFile()));
					}
				} finally {
					downloading = false;
					stopSelf();
				}
			}
		}.start();
		return START_NOT_STICKY;
	}

	/**
	 * 下载到临时文件，完成后改名为本地文件并删除旧版本安装包
	 */
	private boolean download(ApkDownloadInfo info) {
		File localFile = new File(info.getLocalFile());
		if (localFile.exists()) {
			// 已下载过
			return true;
		}
		File tempFile = new File(info.getTempLocalFile());
		String remote = info.getRemoteFile();
		// Relative paths are joined to the server base, so "/apk/app.apk" becomes SERVER_URL +
		// "/apk/app.apk".
		if (!remote.startsWith("http")) {
			remote = AppEnvironmentConfig.SERVER_URL + remote;
		}
		try {
			if (!FileUtils.downloadToFile(remote, tempFile)) {
				MyLog.e(TAG, "安装包下载不完整：" + remote);
				return false;
			}
			if (!tempFile.renameTo(localFile)) {
				MyLog.e(TAG, "安装包重命名失败：" + localFile);
				return false;
			}
			// The old package is deleted only when it names a different path, so the same path for
			// old and new keeps the fresh download.
			if (info.getOldLocalFile() != null && !info.getOldLocalFile().equals(info.getLocalFile())) {
				new File(info.getOldLocalFile()).delete();
			}
			MyLog.i(TAG, "---->from: " + remote + " to " + localFile + " 下载完成");
			return true;
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
			return false;
		}
	}

	/**
	 * 打开安装界面：安装包在应用自己的目录里，经FileProvider交给安装程序
	 */
	private void install(File apk) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk),
					"application/vnd.android.package-archive");
			// NEW_TASK is needed to start an activity from a service, and the read grant lets the
			// installer open the content URI.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(intent);
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
	}
}
