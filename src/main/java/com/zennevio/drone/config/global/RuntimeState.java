/*
 * Runtime flags shared across screens, plus the cached status bar height.
 */
package com.zennevio.drone.config.global;

/**
 * 运行时状态：是否在等待连接事件（2/8），状态栏高度
 */
public class RuntimeState {
    public static boolean waitingForEvent;
    public static int statusBarHeight;
}
