/*
 * Passes a tag and message straight to LogUtils.d as a debug log.
 */
package com.zennevio.drone.utils;

public class WriteLogUtils {
    public static void write(String tag, String s) {
        LogUtils.d(tag, s);
    }
}
