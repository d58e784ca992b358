/*
 * Logging stubs for statistics hooks. Every method only writes a debug line under the tag "stat",
 * and the activity hooks log the activity's simple class name.
 */
package com.zennevio.drone.manager;

import android.app.Activity;

import com.zennevio.drone.utils.LogUtils;

/**
 * 统计埋点：此处只写日志（统计服务不在本工程内）
 */
public class EventStatManager {
    public static void onEvent(String event) { LogUtils.d("stat", event); }
    public static void onConnected() { LogUtils.d("stat", "connected"); }
    public static void onPageStart(String page) { LogUtils.d("stat", "start " + page); }
    public static void onPageEnd(String page) { LogUtils.d("stat", "end " + page); }
    public static void onResume(Activity activity) { LogUtils.d("stat", "resume " + activity.getClass().getSimpleName()); }
    public static void onPause(Activity activity) { LogUtils.d("stat", "pause " + activity.getClass().getSimpleName()); }
}
