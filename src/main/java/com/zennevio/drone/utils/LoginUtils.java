/*
 * Reads the stored session id and login state, defaulting to "" and 0.
 */
package com.zennevio.drone.utils;

import com.zennevio.drone.MyApplication;

/**
 * 登录状态读取（UserInfoUtils 写入的偏好）
 */
public class LoginUtils {

    public static String getSessionId() {
        return (String) PrefsUtils.get(MyApplication.getAppContext(), UserInfoUtils.KEY_SESSION, "");
    }

    public static int getInt(String key) {
        // The stored value must be an int; any other stored type makes SharedPreferences throw
        // ClassCastException.
        return (Integer) PrefsUtils.get(MyApplication.getAppContext(), key, 0);
    }

    /** 1 已登录，0 未登录 */
    public static int isLoggedIn() {
        return getInt(UserInfoUtils.KEY_LOGIN_STATE);
    }
}
