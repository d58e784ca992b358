/*
 * Keeps the uid in one static field; it is null until updateUid runs.
 */
package com.zennevio.drone.manager;

/**
 * 当前账户：登录后得到的 uid
 */
public class AccountManager {
    private static String uid;

    public static void updateUid(String newUid) {
        uid = newUid;
    }

    public static String getUid() {
        return uid;
    }
}
