/*
 * Resolves the app's storage folders into the static paths on AppConfig and answers a few
 * questions about the network mode from stored preferences and NetworkUtils. init must run before
 * any code reads AppConfig.rootPath, PHOTO_DIR or VIDEO_DIR.
 */
package com.zennevio.drone.utils;

import android.content.Context;

import com.zennevio.drone.MyApplication;
import com.zennevio.drone.common.config.AppConfig;

import java.io.File;

public class StorageInitializer {
    /** 设置应用的存储根目录与照片、视频目录 */
    public static void init(Context context) {
        File root = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, so the app falls
        // back to its internal files folder instead of failing.
        if (root == null) root = context.getFilesDir();
        // Each path keeps a trailing slash so callers can append a file name directly.
        AppConfig.rootPath = root.getAbsolutePath() + "/";
        AppConfig.PHOTO_DIR = FileUtils.getDir(AppConfig.rootPath + "photo").getAbsolutePath() + "/";
        AppConfig.VIDEO_DIR = FileUtils.getDir(AppConfig.rootPath + "video").getAbsolutePath() + "/";
    }

    /** Wi-Fi/4G 模式（设置项 "wifi4g_mode"）：连着飞机的 Wi-Fi，用移动数据上网 */
    public static boolean isWifi4gMode() {
        return (Boolean) PrefsUtils.get(MyApplication.getAppContext(), "wifi4g_mode", false);
    }

    /** 当前走的是 Wi-Fi（飞机的 Wi-Fi，分享类应用连不出去） */
    public static boolean isWifi4gActive(Context context) {
        return NetworkUtils.getNetworkType(context) == 1;
    }

    /** Wi-Fi/4G 提醒（设置项 "wifi4g_warn"，默认关）：开着时用移动数据不分享到微信，只作提示 */
    public static boolean isWarnEnabled() {
        return (Boolean) PrefsUtils.get(MyApplication.getAppContext(), "wifi4g_warn", false);
    }

    public static boolean isMobileData(Context context) {
        return NetworkUtils.getNetworkType(context) == 2;
    }
}
