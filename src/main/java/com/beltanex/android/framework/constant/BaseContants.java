/*
 * Shared constants grouped in nested interfaces: a Handler message code for a finished download,
 * and string tags naming downloaded file types.
 */
package com.beltanex.android.framework.constant;

/**
 * 定义成全局变量
 *
 */
public class BaseContants {

    /**
     * 系统消息定义
     */
    public interface SysMessageWhat {
        /**
         * Sent by AppFragmentActivity.sendMessagesFileDownloadDone, so no other message should use
         * 999.
         */
        int DOWNLOAD_FILE_DONE = 999;
    }

    /**
     * 下载时的文件类型
     */
    public interface FileType {
        /**
         * 图片
         */
        String PICTURE = "picture";
        /**
         * APK安装包
         */
        String APK = "apk";
        /**
         * 音频
         */
        String AUDIO = "audio";
        /**
         * 视频
         */
        String VIDEO = "video";
    }
}
