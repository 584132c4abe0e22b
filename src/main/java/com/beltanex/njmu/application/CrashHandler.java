/*
 * Installs a process-wide handler for uncaught exceptions that, on a crash, shows a toast for
 * out-of-memory and null-pointer failures and posts the stack trace with device details to the
 * server's crash-log endpoint, then ends the process. init must run first, because it stores the
 * context the toast uses and keeps the handler that was in place before. uncaughtException passes
 * the throwable to handleException, which starts a helper thread with its own Looper for the toast
 * and the upload. It then waits three seconds before closing the activities and killing the
 * process.
 */
package com.beltanex.njmu.application;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.beltanex.android.framework.dto.SystemInfo;
import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.android.framework.log.MyLog;
import com.beltanex.android.framework.util.HttpConnectionManager;
import com.beltanex.njmu.domain.CrashLog;
import com.beltanex.njmu.model.AppModel;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

  private static final String TAG = "CrashHandler";

  // CrashHandler实例
  private static CrashHandler INSTANCE = new CrashHandler();

  // 程序的Context对象
  private static Context mContext;

  // 系统默认的UncaughtException处理类
  private Thread.UncaughtExceptionHandler mDefaultHandler;

  // 构造方法私有，防止外部构造多个实例，即采用单例模式
  private CrashHandler() {
  }

  // 获取CrashHandler实例
  public static CrashHandler getInstance() {
    return INSTANCE;
  }

  /**
   * 初始化
   *
   */
  public void init(Context context) {
    mContext = context;
    // The old handler must be read before this one is installed; in the reverse order it would
    // capture itself, and passing a crash on would call back into this method.
    mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(this);
  }

  /**
   * 当UncaughtException发生时会转入该重写的方法来处理
   */
  @Override
  public void uncaughtException(Thread thread, Throwable ex) {
    MyLog.e(TAG, "应用异常崩溃-----------------------");
    ex.printStackTrace();
    // handleException returns false only for a null throwable, and only then is the previous
    // handler, if any, called. Otherwise the sleep of 3000 ms gives the helper thread time to show
    // the toast and send the log before the process is killed.
    if (!handleException(ex) && mDefaultHandler != null) {
      mDefaultHandler.uncaughtException(thread, ex);
    } else {
      try {
        Thread.sleep(3000);
      } catch (InterruptedException e) {
        Log.e("AppHandler", "error : ", e);
      }
    }
    // Whichever branch ran, all activities are closed and the process is killed, so the app never
    // carries on after a crash.
    DataApplication.killAllActivitys();
    android.os.Process.killProcess(android.os.Process.myPid());
    System.exit(0);
  }

  /**
   * 自定义错误处理,收集错误信息 发送错误报告等操作均在此完成.
   * 
   * @param ex
   *          异常信息
   * @return true:如果处理了该异常信息;否则返回false.
   */
  private boolean handleException(final Throwable ex) {
    if (ex == null) {
      return false;
    }
    // The toast runs on a new thread because the crashing thread may have no Looper.
    // Looper.prepare gives it a message queue, and the Looper.loop call keeps it running, since
    // nothing here quits it, until the process is killed.
    new Thread() {
      @Override
      public void run() {
        Looper.prepare();
        // 提示放在有Looper的线程中，崩溃的线程可能没有Looper
        if (ex instanceof OutOfMemoryError) {
          Toast.makeText(mContext, "当前内存不足请重新登录", Toast.LENGTH_LONG).show();
        } else if (ex instanceof NullPointerException) {
          Toast.makeText(mContext, "当前数据异常请重新登录", Toast.LENGTH_LONG).show();
        }
        // 发送错误日志到接口
        sendErrorLog(ex);
        Looper.loop();
      }
    }.start();
    // Returns true as soon as the thread is started, not when the upload completes.
    return true;
  }

  private void sendErrorLog(Throwable ex) {
    // 获取跟踪栈的详细信息并输出
    StringBuffer sb = new StringBuffer();
    StackTraceElement[] stackArray = ex.getStackTrace();
    String separator = System.getProperty("line.separator");
    // The loop breaks after index 40, so at most 41 frames are kept: a 100-frame trace gives 41
    // lines and a 10-frame trace gives all 10.
    if ((stackArray != null) && (stackArray.length > 0)) {
      for (int i = 0; i < stackArray.length; i++) {
        sb.append(stackArray[i].toString());
        sb.append(separator);
        if (i == 40) {
          break;
        }
      }
    }
    // 跟踪栈异常
    String causeInfo = ex.toString();
    // The result is the exception's toString, then ";" and a line separator, then one frame per
    // line.
    String errorInfo = causeInfo + ";" + separator + sb.toString(); // 记录异常信息以及跟踪栈

    String url = AppEnvironmentConfig.SERVER_URL + "/sys/common/app/crash/log";

    // Device fields are copied from the static SystemInfo values and the user from AppModel. The
    // numeric SDK_INT and PHONE_TYPE are turned into strings by appending "".
    CrashLog requestInfo = new CrashLog();
    requestInfo.setAppVersion(SystemInfo.VERSION_NAME);
    requestInfo.setDeviceId(SystemInfo.DEVICE_ID);
    requestInfo.setDeviceManufacturer(SystemInfo.MANUFACTURER);
    requestInfo.setDeviceModel(SystemInfo.MODEL);
    requestInfo.setNetworkCountryIso(SystemInfo.NETWORK_COUNTRY_ISO);
    requestInfo.setNetworkOperatorName(SystemInfo.NETWORK_OPERATOR_NAME);
    requestInfo.setPhoneNumber(SystemInfo.PHONE_NUMBER);
    requestInfo.setPhoneType(SystemInfo.PHONE_TYPE + "");
    requestInfo.setSystemName(1);
    requestInfo.setSystemVersion(SystemInfo.SDK_INT + "");
    // 设置错误日志使用人
    requestInfo.setUserId(AppModel.getUserId());

    requestInfo.setCrashInfo(errorInfo);
    HttpConnectionManager.sendHttpRequest(url, requestInfo);
  }
}
