/*
 * Reads device, carrier, build and app-version facts once, into static constants, when the class
 * is first initialized. It uses the TelephonyManager and package manager of
 * EveryoneApplication.application and the Build fields. The initializers run in the order they are
 * declared, so tm must come before the telephony reads that use it. The application object must
 * also exist before the class is first used. Phone-state reads that lack permission leave their
 * constant null instead of failing class loading.
 */
package com.beltanex.android.framework.dto;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.beltanex.android.framework.application.EveryoneApplication;
import com.beltanex.android.framework.log.MyLog;

public class SystemInfo {
	
	private static final String TAG = MyLog.createTag(SystemInfo.class.getSimpleName());
	
	/**
	 * Declared before the other fields because their initializers run top to bottom and many of
	 * them call tm.
	 */
	public static TelephonyManager tm = (TelephonyManager) EveryoneApplication.application
			.getSystemService(Context.TELEPHONY_SERVICE);

	public static final int SYSTEM_NAME = 1;
	public static final int SDK_INT = Build.VERSION.SDK_INT;
	
	/*
	 * 设备标识 需要权限:android.permission.READ_PHONE_STATE
	 */
	public static final String DEVICE_ID = getDeviceId();
	public static final String DEVICE_SOFTWARE_VERSION = getDeviceSoftwareVersion();

	// 手机号码，有的可得，有的不可得
	public static final String PHONE_NUMBER = getLine1Number();

	/*
	 * 三种数 ISO 国家码
	 * MCC+MNC 移动国家代码（Mobile Country Code）
	 * Service Provider Name (SPN)
	 */
	public static final String NETWORK_COUNTRY_ISO = tm.getNetworkCountryIso();
	public static final String NETWORK_OPERATOR = tm.getNetworkOperator();
	public static final String NETWORK_OPERATOR_NAME = tm.getNetworkOperatorName();
	public static final String SIM_COUNTRY_ISO = tm.getSimCountryIso();
	public static final String SIM_OPERATOR = tm.getSimOperator();
	public static final String SIM_OPERTOR_NAME = tm.getSimOperatorName();

	/*
	 * 手机类型 返回值：PHONE_TYPE_CDMA;PHONE_TYPE_GSM;PHONE_TYPE_NONE
	 */
	public static final int PHONE_TYPE = tm.getPhoneType();

	// 包名，考虑到闪退，先判一下是否为空
	public static final String PACKAGE_NAME = EveryoneApplication.application.getPackageName() == null
			? ""
			: EveryoneApplication.application.getPackageName();
	/*
	 * 版本信息
	 */
	public static final String BOARD = Build.BOARD;
	public static final String DEVICE = Build.DEVICE;
	public static final String DISPLAY = Build.DISPLAY;
	public static final String FINGERPRINT = Build.FINGERPRINT;
	public static final String HOST = Build.HOST;
	public static final String ID = Build.ID;
	public static final String MANUFACTURER = Build.MANUFACTURER;
	public static final String MODEL = Build.MODEL;
	public static final String PRODUCT = Build.PRODUCT;
	public static final String TAGS = Build.TAGS;
	public static final String TYPE = Build.TYPE;
	public static final String USER = Build.USER;
	/*
	 * 版本名
	 */
	public static final String VERSION_NAME = getAppVersionName();
	public static final int VERSION_CODE = getAppVersionCode();
	/**
	 * VERSION_NAME and VERSION_CODE are declared above this line, so they are already set when it
	 * runs; moved below it, they would still hold null and 0 here. The two values are joined with
	 * a dot: name "2.1" and code 15 give "2.1.15", and two failed lookups give ".0".
	 */
	public static final String VERSION_NAME_CODE  = VERSION_NAME + "." +VERSION_CODE;


	/**
	 * [获取应用程序版本名称信息]
	 * 
	 * @return 当前应用的版本名称
	 */

	private static String getAppVersionName() {
		Context context = EveryoneApplication.application;
		// Stays the empty string if the package lookup throws.
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			// Flags value 0 asks for no extra package details; only the version fields are read.
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {
			// Catches every Exception so that class initialization continues, with the name left
			// as the empty string.
			MyLog.e("VersionInfo", "Exception", e);
		}
		MyLog.i(TAG, "versionName = "+versionName);
		return versionName;
	}

	// Without the phone-state permission these reads throw SecurityException; the value is then null.
	private static String getDeviceId() {
		try {
			return tm.getDeviceId();
		} catch (SecurityException e) {
			MyLog.e(TAG, "SecurityException", e);
			return null;
		}
	}

	private static String getDeviceSoftwareVersion() {
		try {
			return tm.getDeviceSoftwareVersion();
		} catch (SecurityException e) {
			MyLog.e(TAG, "SecurityException", e);
			return null;
		}
	}

	private static String getLine1Number() {
		try {
			return tm.getLine1Number();
		} catch (SecurityException e) {
			MyLog.e(TAG, "SecurityException", e);
			return null;
		}
	}

	/**
	 * [获取应用程序版本号信息]
	 * 
	 * @return 当前应用的版本号
	 */

	private static int getAppVersionCode() {
		// Same lookup as getAppVersionName, but reads the integer versionCode; it returns 0 when
		// the lookup fails.
		Context context = EveryoneApplication.application;
		int versionCode = 0;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (Exception e) {
			MyLog.e("VersionInfo", "Exception", e);
		}
		MyLog.i(TAG, "versionCode = "+versionCode);
		return versionCode;
	}


}
