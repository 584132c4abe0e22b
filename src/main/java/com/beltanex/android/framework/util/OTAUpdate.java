/*
 * Decides from a server-supplied map whether a newer app build exists, then downloads its APK into
 * a folder named after the package on external storage. Progress and results go to an
 * OTAUpdateListener. The expected call order is setOTAUpdateListener, doCheck (stores the
 * installed versionCode, the size and the URL), doUpdate (prepares the folder and checks any
 * earlier file), and doDownload when doUpdate returns 1. doDownload hands both paths to an
 * AsyncTask: its background loop streams bytes to disk, and its UI-thread callbacks report
 * progress, success or failure.
 */
package com.beltanex.android.framework.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;

import com.beltanex.android.framework.log.MyLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;

public class OTAUpdate {

	private static final String TAG = OTAUpdate.class.getSimpleName();
	
	/**
	 * Mode 0 appends downloaded bytes to mConfig. Mode 1, set by doDownload, writes them to the
	 * local file and makes onPostExecute report the APK path.
	 */
	int mDownloadMode = 0;
	/**
	 * Expected APK length in bytes, taken from "apkSize"; doUpdate treats an existing file at
	 * least this long as complete.
	 */
	int totalSize;
	StringBuffer mConfig = null;
	Activity mActivity;
	boolean mExternalStorageAvailable = false;
	boolean mExternalStorageWriteable = false;
	Map mUpdateInfo = null;
    
    String versionName = null;
    int versionCode = 0;
    String apkUrl = null;
    OTAUpdateListener mOtaListener = null;
    
    /**
     * The file is named after the installed versionCode, for example otaupdate.11.apk, matching
     * the path doUpdate checks. Any old file is deleted so writing starts fresh. Returns 0 before
     * the download has finished.
     */
    public int doDownload()
	{
		mOtaListener.onStartProgress();
		DownloadFileInfo dfi = new DownloadFileInfo();
		mDownloadMode = 1;
		dfi.remote = apkUrl;
		dfi.local = Environment.getExternalStorageDirectory() + "/" + mActivity.getPackageName()
				+ "/" + "otaupdate" + "." + versionCode + ".apk";
		try {
			File oldFile = new File(dfi.local);
			oldFile.delete();
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage());
		}
		DownloadTask task = new DownloadTask();
		task.execute(dfi);
		return 0;
	}
    
    
    public interface OTAUpdateListener{
    	public void onDownloadApkFinish(String path);
    	public void onUpdateProgress(int progress);
    	public void onStartProgress();
    	public void onDownloadFail();
    }

    public OTAUpdate(Activity act) {
	mActivity = act;
    }
   
    /**
     * Reads the installed version, then "apkSize", "apkUrl" and "versionCode" from the map.
     * Returns true only when the offered code is strictly greater, for example 12 against an
     * installed 11. A missing or non-Integer size or code entry throws on the cast or unboxing.
     */
    public boolean doCheck(Map map) {

		mUpdateInfo = map;
		try {
			versionName = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
			versionCode = mActivity.getPackageManager().getPackageInfo(
					mActivity.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		totalSize = (Integer) map.get("apkSize");
		apkUrl = (String) map.get("apkUrl");

		if ((Integer) map.get("versionCode") > versionCode ) {
			MyLog.log("find new version,need update!");
		    return true;
		}
		return false;
    }

	class DownloadFileInfo {
		String remote;
		String local;
	}

	class DownloadTask extends AsyncTask<DownloadFileInfo, Integer, String> {
		private DownloadFileInfo info;
		public static final int ON_FINISH = 1;
		public boolean bSuccess = true;
		int progress = 1;

		@Override
		protected String doInBackground(DownloadFileInfo... dbInfo) {
			info = dbInfo[0];
			bSuccess = true;
			InputStream input = null;
			OutputStream output = null;
			try {
				MyLog.log("main:download app from:" + dbInfo[0].remote);
				URL url = new URL(dbInfo[0].remote);
				input = new BufferedInputStream(url.openStream());
				output = new FileOutputStream(dbInfo[0].local);
				byte data[] = new byte[1024];
				int count;
				int total = 0;
				// A read may return fewer than 1024 bytes, so only count bytes are used. Progress
				// is cumulative bytes, not a percentage: reads of 1024, 1024 and 512 publish 1024,
				// 2048 and 2560.
				while ((count = input.read(data)) != -1) {
					if (mDownloadMode == 0) {
						mConfig.append(new String(data, 0, count));
					} else {
						output.write(data, 0, count);
					}
					total += count;
					this.publishProgress(total);
				}
				output.flush();
				output.close();
				input.close();
			} catch (Exception e) {
				bSuccess = false;
				onError();
				e.printStackTrace();
			} finally {
				try {
					if (output != null) output.close();
				} catch (Exception ignored) {
				}
				try {
					if (input != null) input.close();
				} catch (Exception ignored) {
				}
			}
			return null;
		}

		protected void onProgressUpdate(Integer... total) {
			mOtaListener.onUpdateProgress(total[0]);
			MyLog.log("downloading...." + total[0]);
		}

		protected void onPostExecute(String s) {
			MyLog.log("finish!");
			if (!bSuccess) {
				onError();
				mOtaListener.onDownloadFail();
				return;
			}
			if (mDownloadMode == 1) {
				mOtaListener.onDownloadApkFinish(info.local);
			}
		}
	}

	void onError() {}

	/**
	 * Returns -1 if the folder cannot be made or the delete throws. Returns 2 after passing an
	 * existing file of at least totalSize bytes to onDownloadApkFinish, otherwise 1. For example,
	 * with totalSize 5000000 a 4000000-byte leftover file is removed with a shell rm and the
	 * method returns 1.
	 */
	public int doUpdate() {
		int mode = -1;
		String sdState = android.os.Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(sdState)) {
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(sdState)) {
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
		File f = new File(Environment.getExternalStorageDirectory() + "/"
				+ mActivity.getPackageName());
		
		boolean flag = true;
		if (f.exists() == false) {
			flag = f.mkdir();
		}
		if (flag == false) {
			MyLog.log("Folder not created.");
			return mode;
		}
		File version = new File(Environment.getExternalStorageDirectory() + "/"
				+ mActivity.getPackageName(), "otaupdate" + "." + versionCode
				+ ".apk");
		if (version.exists()) {
			MyLog.log("otaupdate file exist");
			if (version.length() >= totalSize) {
				mOtaListener.onDownloadApkFinish(Environment.getExternalStorageDirectory() + "/"
						+ mActivity.getPackageName() + "/" + "otaupdate" + "." + versionCode + ".apk");
				return 2;
			} else {
				try {
					Runtime.getRuntime()
							.exec("rm " + version.getPath());	
				} catch (Exception e) {
					MyLog.log("Failed to delete");
					return -1;
				}
			}

		}
		mode = 1;
		return mode;

	}

	/**
	 * Returns true when mobile data is connected or connecting, otherwise when Wi-Fi is. The
	 * mobile NetworkInfo may be null, hence the check.
	 */
	boolean isDataOK() {
		ConnectivityManager conMan = (ConnectivityManager) mActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
		NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();
		boolean flag = false;
		if (mobile == NetworkInfo.State.CONNECTED
				|| mobile == NetworkInfo.State.CONNECTING) {
			flag = true;
		} else if (wifi == NetworkInfo.State.CONNECTED
				|| wifi == NetworkInfo.State.CONNECTING) {
			flag = true;
			MyLog.log("is wifi");
		}
		return flag;
	}
	
	public void setOTAUpdateListener(OTAUpdateListener lis)
	{
		mOtaListener = lis;
	}

}
