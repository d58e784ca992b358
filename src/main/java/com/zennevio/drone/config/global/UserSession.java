/*
 * Holds the signed-in account for the current process only.
 */
package com.zennevio.drone.config.global;

/**
 * 当前登录的账号（手机号）
 */
public class UserSession {
    public static String account;
}
