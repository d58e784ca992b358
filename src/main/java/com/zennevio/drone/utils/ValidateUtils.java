/*
 * Checks account, phone and password strings against fixed patterns; every check returns false for
 * null.
 */
package com.zennevio.drone.utils;

import java.util.regex.Pattern;

/**
 * 账号与密码格式：账号为手机号（可带 + 与国家码）；密码 6-16 位字母、数字或常用符号
 */
public class ValidateUtils {
    /**
     * An optional leading plus, then 9 to 15 digits and nothing else, so spaces or dashes fail.
     */
    private static final Pattern ACCOUNT = Pattern.compile("^\\+?\\d{9,15}$");
    private static final Pattern MOBILE = Pattern.compile("^\\d{9,11}$");
    /**
     * The length is 6 to 16, drawn only from the listed characters, so a space or any non-ASCII
     * letter fails.
     */
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9!@#$%^&*._-]{6,16}$");

    public static boolean isValidAccount(String account) {
        return account != null && ACCOUNT.matcher(account).matches();
    }

    public static boolean isValidPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    /** 不带国家码的手机号：9-11 位数字 */
    public static boolean isMobileNumber(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }

    /** 以 + 开头，或 11 位以上且以 84（越南）、86（中国）开头 */
    public static boolean hasCountryCode(String phone) {
        if (phone == null) {
            return false;
        }
        return phone.startsWith("+")
                || (phone.length() >= 11 && (phone.startsWith("84") || phone.startsWith("86")));
    }
}
