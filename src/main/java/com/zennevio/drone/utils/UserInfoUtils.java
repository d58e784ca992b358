/*
 * Stores the signed-in user's state in preferences under fixed keys, and turns a session-invalid
 * server status into a local sign-out.
 */
package com.zennevio.drone.utils;

import com.zennevio.drone.MyApplication;

/**
 * 登录用户信息写入偏好：登录状态、会话、uid、昵称
 */
public class UserInfoUtils {
    static final String KEY_LOGIN_STATE = "login_state";
    static final String KEY_SESSION = "sessid";
    static final String KEY_UID = "uid";
    static final String KEY_NICKNAME = "nickname";
    /** 服务器回复：会话无效（未登录或已过期） */
    public static final int STATUS_SESSION_INVALID = 100;

    public static void setLoginState(int state) {
        PrefsUtils.put(MyApplication.getAppContext(), KEY_LOGIN_STATE, state);
    }

    public static void setSessionId(String sessionId) {
        PrefsUtils.put(MyApplication.getAppContext(), KEY_SESSION, sessionId);
    }

    public static void setUid(String uid) {
        PrefsUtils.put(MyApplication.getAppContext(), KEY_UID, uid);
    }

    public static String getUid() {
        // An empty string comes back when no uid has been stored.
        return (String) PrefsUtils.get(MyApplication.getAppContext(), KEY_UID, "");
    }

    public static void setNickname(String nickname) {
        PrefsUtils.put(MyApplication.getAppContext(), KEY_NICKNAME, nickname);
    }

    /**
     * 会话无效时退出登录（清会话与登录状态）并返回 true，调用者就此停下；其余状态返回 false
     */
    public static boolean handleErrorStatus(int status) {
        if (status == STATUS_SESSION_INVALID) {
            // Only the login state and the session are cleared; uid and nickname stay in
            // preferences. Any status other than 100 changes nothing.
            setLoginState(0);
            setSessionId("");
            return true;
        }
        return false;
    }
}
