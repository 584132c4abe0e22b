/*
 * Application subclass that stores itself in the static application field during onCreate. It then
 * turns on strict mode in debug builds only, logs version and device fields from SystemInfo, and
 * configures the global ImageLoader. A static LinkedList tracks activities in the order they were
 * added: AppFragmentActivity adds itself on create and removes itself on destroy. The kill methods
 * finish tracked activities in bulk, and getLastActivity reads the newest one. Calls through
 * application need onCreate to have run first.
 */
package com.beltanex.android.framework.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.beltanex.android.framework.constant.NumberConstant;
import com.beltanex.android.framework.dto.SystemInfo;
import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.android.framework.log.MyLog;
import com.beltanex.android.framework.util.CallSystemUtil;
import com.beltanex.android.framework.util.StrictModeUtil;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

/**
 * APP
 *
 */
public class EveryoneApplication extends Application {

    /**
     * Null until onCreate assigns it; static callers reach the instance methods through this
     * field.
     */
    public static EveryoneApplication application = null;

    /**
     * Built on the first call to getDefaultImageLoaderOptions and shared after that.
     */
    private static DisplayImageOptions defaultDisplayImageOptions = null;

    /**
     * Oldest first. addActivity does not check membership, so the same activity can appear twice.
     */
    private static LinkedList<Activity> activitys = new LinkedList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the setup steps, because initEnvironment reads this field.
        EveryoneApplication.application = this;
        //初始化APP环境
        initEnvironment();
        //打印设备信息
        printSystemInfo();
        //初始化图片下载工具类
        initImageLoader(getApplicationContext());
    }

    @Override
    public void onTerminate() {
        // Calls finish on every tracked activity without removing any entry, then hands off to
        // CallSystemUtil.exitSystem.
        for (Activity activity : activitys) {
            if (activity != null) {
                MyLog.log("APP退出时结束：" + activity.getLocalClassName());
                activity.finish();
            }
        }
        CallSystemUtil.exitSystem();
    }

    /**
     * 添加当前Activity到指定的队列中
     *
     * @param activity
     */
    public void addActivity(Activity activity) {
        if (activitys != null) {
            // Appends at the tail, which is why getLastActivity returns the most recently added
            // activity.
            activitys.add(activity);
            MyLog.log("正在添加：" + activity.getLocalClassName() + " 到Activitys中");
        }
    }

    /**
     * 删除activitys里面的指定的activity
     */
    public void killActivity(Activity activity) {
        if (activitys != null && activity != null) {
            // indexOf returns the first match, or -1 when the activity is not tracked; only that
            // one occurrence is removed.
            int position = activitys.indexOf(activity);
            if (position >= NumberConstant.ZERO) {
                activitys.remove(position);
                MyLog.log("正在删除：" + activity.getLocalClassName() + " 从Activitys中");
            }
            // Called whether or not the activity was found in the list.
            activity.finish();
        }
    }

    /**
     * 结束队列中的所有Activity并清空队列
     */
    public static void killAllActivitys() {
        if (activitys != null) {
            // Only finish is called inside the loop; the list is cleared afterwards, because
            // removing entries during a for-each would throw ConcurrentModificationException.
            for (Activity activity : activitys) {
                MyLog.log("正在结束：" + activity.getLocalClassName());
                activity.finish();
            }
            activitys.clear();
        }
    }

    /**
     * 清除除了当前页面之外的activity
     */
    public static void killBeforeActivitys() {
        if (activitys != null) {
            // Subtracting one skips the tail entry, the newest activity. With 3 entries, indices 0
            // and 1 are finished and index 2 is kept. With an empty list the bound is -1 and the
            // loop does not run.
            int activitySize = activitys.size() - 1;
            for (int i = 0; i < activitySize; i++) {
                Activity activity = activitys.get(i);
                MyLog.log("正在结束：" + activity.getLocalClassName());
                // Entries are not removed here; an AppFragmentActivity with onDestoryDoKill true
                // leaves the list later, when its own onDestroy calls killActivity.
                activity.finish();
            }
            // finish does not destroy the activity right away, so this size still includes the
            // activities just finished.
            System.out.println(activitys.size());
        }
    }

    /**
     * 获取最后一个Activity对象
     */
    public static Activity getLastActivity() {
        Activity lastActivity = null;
        // Returns null for an empty list instead of letting getLast throw NoSuchElementException.
        if (activitys != null && !activitys.isEmpty()) {
            lastActivity = activitys.getLast();
        }
        return lastActivity;
    }

    //初始化环境
    private void initEnvironment() {
        // AppEnvironmentConfig decides the mode from the application instance; only debug mode
        // enables strict mode.
        boolean isDebugMode = AppEnvironmentConfig.isDebugMode(application);
        if (isDebugMode) {
            MyLog.log("当前应用运行在DEBUG模式下...");
            StrictModeUtil.enableStrictMode();
        } else {
            MyLog.log("当前应用运行在发行模式下...");
        }
    }

    //打印设备信息
    private void printSystemInfo() {
        // Logs the static SystemInfo fields in three groups, separated by dashed lines: app
        // version, then telephony and SIM values, then build properties.
        MyLog.log("-----------------> VERSION_NAME = " + SystemInfo.VERSION_NAME);
        MyLog.log("-----------------> VERSION_CODE = " + SystemInfo.VERSION_CODE);

        MyLog.log("--------------------------------------------------------------------------->");

        MyLog.log("-----------------> DEVICE_ID = " + SystemInfo.DEVICE_ID);
        MyLog.log("-----------------> DEVICE_SOFTWARE_VERSION = " + SystemInfo.DEVICE_SOFTWARE_VERSION);
        MyLog.log("-----------------> NETWORK_COUNTRY_ISO = " + SystemInfo.NETWORK_COUNTRY_ISO);
        MyLog.log("-----------------> NETWORK_OPERATOR = " + SystemInfo.NETWORK_OPERATOR);
        MyLog.log("-----------------> NETWORK_OPERATOR_NAME = " + SystemInfo.NETWORK_OPERATOR_NAME);
        MyLog.log("-----------------> PACKAGE_NAME = " + SystemInfo.PACKAGE_NAME);
        MyLog.log("-----------------> PHONE_NUMBER = " + SystemInfo.PHONE_NUMBER);
        MyLog.log("-----------------> PHONE_TYPE = " + SystemInfo.PHONE_TYPE);
        MyLog.log("-----------------> SDK_INT = " + SystemInfo.SDK_INT);
        MyLog.log("-----------------> SIM_COUNTRY_ISO = " + SystemInfo.SIM_COUNTRY_ISO);
        MyLog.log("-----------------> SIM_OPERATOR = " + SystemInfo.SIM_OPERATOR);
        MyLog.log("-----------------> SIM_OPERTOR_NAME = " + SystemInfo.SIM_OPERTOR_NAME);

        MyLog.log("--------------------------------------------------------------------------->");

        MyLog.log("-----------------> DEVICE = " + SystemInfo.DEVICE);
        MyLog.log("-----------------> DISPLAY = " + SystemInfo.DISPLAY);
        MyLog.log("-----------------> BOARD = " + SystemInfo.BOARD);
        MyLog.log("-----------------> FINGERPRINT = " + SystemInfo.FINGERPRINT);
        MyLog.log("-----------------> HOST = " + SystemInfo.HOST);
        MyLog.log("-----------------> ID = " + SystemInfo.ID);
        MyLog.log("-----------------> MANUFACTURER = " + SystemInfo.MANUFACTURER);
        MyLog.log("-----------------> MODEL = " + SystemInfo.MODEL);
        MyLog.log("-----------------> PRODUCT = " + SystemInfo.PRODUCT);
        MyLog.log("-----------------> TAGS = " + SystemInfo.TAGS);
        MyLog.log("-----------------> TYPE = " + SystemInfo.TYPE);
        MyLog.log("-----------------> USER = " + SystemInfo.USER);
    }

    /**
     * 初始化图片下载信息
     *
     * @param context
     */
    public static void initImageLoader(Context context) {
        // The disk cache lives in AppEnvironmentConfig.getPictureDir(). The LRU cache passed to
        // diskCache uses the same limits as diskCacheSize and diskCacheFileCount: 50 MB and 1000
        // files. LIFO order loads the most recently requested image first. The builder's thread
        // priority is NORM_PRIORITY - 2, which is 5 - 2 = 3.
        File cacheDir = new File(AppEnvironmentConfig.getPictureDir());//获取系统图片缓存目录
        // 创建配置ImageLoader
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)         //用来设置线程池调用系统的线程优先级
                .denyCacheImageMultipleSizesInMemory()                //拒绝在内存中缓存同一图片的多个尺寸
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())      //缓存的文件名生成规则
                .memoryCacheSize(2 * 1024 * 1024)                    //设置最大内存缓存大小，2M
                .diskCacheSize(50 * 1024 * 1024)                     //设置最大磁盘缓存，50M
                .diskCacheFileCount(1000)                // 设置缓存文件的最大个数
                .defaultDisplayImageOptions(EveryoneApplication.getDefaultImageLoaderOptions()) //设置默认显示图片选项配置
                .diskCache(createLimitedDiskCache(cacheDir))   //设置缓存路径
                .tasksProcessingOrder(QueueProcessingType.LIFO)   //设置处理显示图片的任务队列的排序方式
                .build();
        // 将配置参数应用到ImageLoader
        ImageLoader.getInstance().init(config);
    }

    /**
     * Builds an LRU disk cache with no reserve directory, hash-code file names, and limits of 50 *
     * 1024 * 1024 = 52,428,800 bytes or 1000 files, whichever is reached first.
     */
    private static DiskCache createLimitedDiskCache(File cacheDir) {
        try {
            return new LruDiscCache(cacheDir, null, new HashCodeFileNameGenerator(), 50 * 1024 * 1024, 1000);
        } catch (IOException e) {
            // On IOException the message is logged and null is returned, and initImageLoader
            // passes that null straight to diskCache.
            MyLog.log("创建磁盘缓存失败：" + e.getMessage());
            return null;
        }
    }

    public static DisplayImageOptions getDefaultImageLoaderOptions() {
        // Created once on the first call; every later call returns the same instance.
        if (defaultDisplayImageOptions == null) {
            // Rounds corners with a radius of 5 pixels, caches in memory and on disk, and decodes
            // as ARGB_8888 at 4 bytes per pixel, so a 100×100 image takes 40,000 bytes.
            defaultDisplayImageOptions = new DisplayImageOptions.Builder()
                    .displayer(new RoundedBitmapDisplayer(5))//设置成圆角图片
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .build();
        }
        return defaultDisplayImageOptions;
    }
}
