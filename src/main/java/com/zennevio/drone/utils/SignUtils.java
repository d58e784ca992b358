/*
 * Builds a sorted query-style string from parameters and signs it as an MD5 hex digest.
 */
package com.zennevio.drone.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求签名：参数按键名排序拼成 "k1=v1&k2=v2"（空值算作空串），签名为其 MD5 的小写十六进制
 */
public class SignUtils {

    public static String buildSignString(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        // TreeMap orders keys by case-sensitive String order, so "B" sorts before "a". For
        // example, {b=2, a=null} gives "a=&b=2". A null key makes TreeMap throw.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        return builder.toString();
    }

    public static String sign(String src) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(src.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking makes each byte non-negative, so it prints as exactly two lowercase hex
                // digits and the result is always 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
