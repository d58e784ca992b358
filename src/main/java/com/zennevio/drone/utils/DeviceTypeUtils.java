/*
 * Reads the stored control mode, defaulting to 2 when nothing is saved.
 */
package com.zennevio.drone.utils;

/**
 * 操控方式（遥控器模式页选择）：1 体感，2 摇杆，3 安全摇杆
 */
public class DeviceTypeUtils {
    public static final String KEY = "deviceType";

    public static int getDeviceType() {
        return (int) PrefsUtils.get(ToastUtils.getAppContext(), KEY, 2);
    }
}
