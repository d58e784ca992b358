package com.zennevio.drone.config.global;

/**
 * 账号流程："register" 注册，"retrive" 找回密码
 */
public class AccountFlow {
    public static String mode;
}
