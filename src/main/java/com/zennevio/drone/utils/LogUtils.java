/*
 * Provides thin wrappers over android.util.Log; overloads without a tag use "drone".
 */
package com.zennevio.drone.utils;

import android.util.Log;

/**
 * 日志工具（LogUtil 并入此处）
 */
public class LogUtils {
    private static final String TAG = "drone";

    /**
     * String.valueOf turns a null message into the text "null". log, debug and d all write at
     * debug level, and warning has only a tagged form.
     */
    public static void log(String s) { Log.d(TAG, String.valueOf(s)); }
    public static void log(String tag, String s) { Log.d(tag, String.valueOf(s)); }
    public static void logWithTag(String tag, String s) { Log.d(tag, String.valueOf(s)); }
    public static void info(String s) { Log.i(TAG, String.valueOf(s)); }
    public static void info(String tag, String s) { Log.i(tag, String.valueOf(s)); }
    public static void debug(String s) { Log.d(TAG, String.valueOf(s)); }
    public static void debug(String tag, String s) { Log.d(tag, String.valueOf(s)); }
    public static void error(String s) { Log.e(TAG, String.valueOf(s)); }
    public static void d(String tag, String s) { Log.d(tag, String.valueOf(s)); }
    public static void e(String tag, String s) { Log.e(tag, String.valueOf(s)); }
    public static void i(String tag, String s) { Log.i(tag, String.valueOf(s)); }
    public static void w(String tag, String s) { Log.w(tag, String.valueOf(s)); }
}
