/*
 * Persists the current epoch milliseconds under "login_time" in prefs each time onLogin is called.
 */
package com.zennevio.drone.manager;

import com.zennevio.drone.MyApplication;
import com.zennevio.drone.utils.PrefsUtils;

/**
 * 登录成功后的处理：记下登录时间（会话已存好）
 */
public class LoginManager {

    public static void onLogin() {
        PrefsUtils.put(MyApplication.getAppContext(), "login_time", System.currentTimeMillis());
    }
}
