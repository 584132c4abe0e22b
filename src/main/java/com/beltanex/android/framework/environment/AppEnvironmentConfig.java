/*
 * Holds the app's static settings. These are service URLs built from one host name, HTTP timeouts
 * and a retry count, and a shared network-status object refreshed from ConnectivityManager. It
 * also checks whether the app is debuggable and compares the runtime API level against named
 * releases. The remaining helpers build storage paths: they use external storage when it is
 * mounted and the application's internal files directory when it is not, and each path ends with a
 * separator. The URL constants are computed once when the class loads, so the host property must
 * be set before first use.
 */
package com.beltanex.android.framework.environment;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;

import com.beltanex.android.framework.application.EveryoneApplication;
import com.beltanex.android.framework.dto.NetworkStatus;
import com.beltanex.android.framework.log.MyLog;

import java.io.File;

public class AppEnvironmentConfig {
	
	private static final String TAG = MyLog.createTag(AppEnvironmentConfig.class.getSimpleName());
	
	// 服务器主机，由系统属性 njmu.server.host 设置，各服务保持原端口
	public static final  String SERVER_HOST = System.getProperty("njmu.server.host", "203.0.113.10");

	/**
	 * Each URL joins SERVER_HOST with its own port and path when the class is loaded.
	 */
	public static final  String HTTP_URL_REGISTER_AGREEMENT = "http://" + SERVER_HOST + ":8081/activeschool/pages/license.html";

	/**
	 * HttpRequestParam.setUrl puts this base in front of relative paths. The base has no trailing
	 * slash, so relative paths need a leading "/".
	 */
	public static final  String SERVER_URL = "http://" + SERVER_HOST + ":8081/activeschool";
	/**
	 * Holds the same string as SERVER_URL.
	 */
	public static final  String STATIC_RESOUCE_URL = SERVER_URL;
	// IM消息管理器连地址
	public static final  String IM_SERVER_URL = "http://" + SERVER_HOST + ":9080";
	// IM 静态资源页面连接地址
	public static final  String IM_STATIC_RESOUCE_URL = "http://" + SERVER_HOST + ":9081/";
	// IM 静态资源页面上传图片地址
	public static final  String IM_UPLOAD_STATIC_RESOUCE_URL = "http://" + SERVER_HOST + ":9081";
	// 论坛的地址
	public static final  String SERVER_FORUM_URL = "http://" + SERVER_HOST + ":8080/forum/";
	// 一卡通的地址
	public static final  String ONE_CARD_SERVER_URL = "http://" + SERVER_HOST + ":8070";

	public static final boolean isWriteLog = false;

	/**
	 * Top folder shared by all the directory helpers below; the five other constants name its
	 * subfolders.
	 */
	public static final String ROOT_PATH = "njmu";
	private static final String THUMB_PATH = "thumb";
	private static final String AUDIO_PATH = "audio";
	private static final String VIDEO_PATH = "video";
	private static final String PICTURE_PATH = "picture";
	private static final String FILE_PATH = "file";
	private static final String APK_PATH = "apk";
	
	/**
	 * One shared mutable instance; setNetworkStatus locks on it so its three fields change
	 * together.
	 */
	public static NetworkStatus networkStatus = new NetworkStatus();

	public static final int HTTP_CONNECTION_TIMEOUT = 30 * 1000;

	public static final int HTTP_SOKET_READER_TIMEOUT = 30 * 1000;

	public static final int HTTP_REQUEST_FAIL_RETRY_NUM = 3;


	
	public static String getPackageName(){
		// Returns the empty string, instead of throwing, before the application object is set.
		return EveryoneApplication.application == null ? "" : EveryoneApplication.application.getPackageName();
	}
	
	public static void setNetworkStatus(boolean isAvailable,int connectType,int subType) {
		if (networkStatus != null) {
			synchronized (networkStatus) {
				networkStatus.setAvailable(isAvailable);
				networkStatus.setConnectType(connectType);
				networkStatus.setSubType(subType);
			}
		}
	}


	/**
	 * 更新网络类型
	 */
	public static void updateNetwordStatus() {
		boolean availFlag = false;
		
		ConnectivityManager mconnectivityManager = (ConnectivityManager) EveryoneApplication.application
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// With no active network this is null; the status then becomes unavailable with type and
		// subtype 0. Type 0 is also ConnectivityManager.TYPE_MOBILE, so readers should check the
		// available flag first.
		NetworkInfo  info = mconnectivityManager.getActiveNetworkInfo();
		int connectType = 0;
		int subType = 0;
		if (info != null) {
			availFlag = info.isAvailable();
			connectType = info.getType();
			subType = info.getSubtype();
		}
		setNetworkStatus(availFlag,connectType,subType);
		if (availFlag) {
			MyLog.d(TAG, "网络状态已改变,当前为可用状态...");
		} else {
			MyLog.d(TAG, "网络状态已改变,当前为不可用状态...");
		}
	}

	// 查不到应用信息时按调试模式处理
	public static boolean isDebugMode(Context paramContext) {
		boolean debug = true;
		PackageManager paramPackageManager = paramContext.getPackageManager();
		try {
			ApplicationInfo info = paramPackageManager.getApplicationInfo(paramContext.getPackageName(), 0);
			// Debug only when the FLAG_DEBUGGABLE bit is set in info.flags; flags with that bit
			// clear give false.
			if ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
				debug = false;
			}
		} catch (PackageManager.NameNotFoundException localNameNotFoundException) {
			MyLog.e(TAG, localNameNotFoundException.getMessage(), localNameNotFoundException);
		}

		return debug;
	}

	/**
	 * Each check returns true on the named release and every later one, comparing the runtime
	 * SDK_INT with a Build.VERSION_CODES constant.
	 */
	public static boolean hasFROYO() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	public static boolean hasGingerbread() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	public static boolean hasGingerbreadMr1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1;
	}

	/**
	 * Compares against HONEYCOMB itself.
	 */
	public static boolean hasHoneycombMr() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean hasHoneycombMr1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
	}

	public static boolean hasHoneycombMr2() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;
	}

	public static boolean hasIceCreamSandwich() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static boolean hasIceCreamSandwichMr1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
	}

	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}
	
	public static boolean hasJellyBeanMr1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}
	
	public static boolean hasSdcard(){
		// True only in the MEDIA_MOUNTED state; a read-only mount counts as no card.
		return   Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	
	// 路径文件夹获取
	public static String getAudioDir() {
		// Builds "<storage root>/njmu/audio/" as a string only; the folder is not created.
		StringBuffer buf = new StringBuffer();
	
		if (hasSdcard()) {
			buf.append(Environment.getExternalStorageDirectory()
					.getAbsolutePath());
		}else{
			// getFilesDir returns a File, which is appended as its path string.
			buf.append(EveryoneApplication.application.getFilesDir());
		}
		buf.append(File.separator);
		buf.append(ROOT_PATH);
		buf.append(File.separator);
		buf.append(AUDIO_PATH);
		buf.append(File.separator);
	return buf.toString();
	}
	// 路径文件夹获取
	public static String getVideoDir() {
		// Same layout as getAudioDir, with the video subfolder.
		StringBuffer buf = new StringBuffer();
	
		if (hasSdcard()) {
			buf.append(Environment.getExternalStorageDirectory()
					.getAbsolutePath());
		}else{
			buf.append(EveryoneApplication.application.getFilesDir());
		}
		
		
		buf.append(File.separator);
		buf.append(ROOT_PATH);
		buf.append(File.separator);
		buf.append(VIDEO_PATH);
		buf.append(File.separator);
	return buf.toString();
	}
	// 路径文件夹获取
	public static String getPictureDir() {
		// Same layout as getAudioDir, with the picture subfolder.
		StringBuffer buf = new StringBuffer();
	
		if (hasSdcard()) {
			buf.append(Environment.getExternalStorageDirectory()
					.getAbsolutePath());
		}else{
			buf.append(EveryoneApplication.application.getFilesDir());
		}
		buf.append(File.separator);
		buf.append(ROOT_PATH);
		buf.append(File.separator);
		buf.append(PICTURE_PATH);
		buf.append(File.separator);
	return buf.toString();
	}
	
	
	public static String getThumbDir(boolean isCache) {
		StringBuffer buf = new StringBuffer();
		// With isCache true, the internal files directory is used even when a card is mounted.
		if (isCache) {
			buf.append(EveryoneApplication.application.getFilesDir());
		}else{
			if (hasSdcard()) {
				buf.append(Environment.getExternalStorageDirectory()
						.getAbsolutePath());
			}else{
				buf.append(EveryoneApplication.application.getFilesDir());
			}
		}
		buf.append(File.separator);
		buf.append(ROOT_PATH);
		buf.append(File.separator);
		buf.append(THUMB_PATH);
		buf.append(File.separator);
		return buf.toString();
	}
	
	/**
	 * Same layout as getAudioDir, with the apk subfolder.
	 */
	public static String getApkDir() {
		StringBuffer buf = new StringBuffer();

		if (hasSdcard()) {
			buf.append(Environment.getExternalStorageDirectory().getAbsolutePath());
		}else{
			buf.append(EveryoneApplication.application.getFilesDir());
		}
		buf.append(File.separator);
		buf.append(ROOT_PATH);
		buf.append(File.separator);
		buf.append(APK_PATH);
		buf.append(File.separator);
		return buf.toString();
	}
	
	/**
	 * Same layout as getAudioDir, with the file subfolder.
	 */
	public static String getFileDir() {
		StringBuffer buf = new StringBuffer();

		if (hasSdcard()) {
			buf.append(Environment.getExternalStorageDirectory().getAbsolutePath());
		}else{
			buf.append(EveryoneApplication.application.getFilesDir());
		}
		buf.append(File.separator);
		buf.append(ROOT_PATH);
		buf.append(File.separator);
		buf.append(FILE_PATH);
		buf.append(File.separator);
		return buf.toString();
	}

}
