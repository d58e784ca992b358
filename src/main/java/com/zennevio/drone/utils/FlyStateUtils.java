/*
 * Decodes flight-state bytes and big-endian integers, and holds a shared singleton with the
 * in-position flag and the preflight warning map.
 */
package com.zennevio.drone.utils;

import java.util.HashMap;

/**
 * 飞行状态（由飞控上报更新）
 */
public class FlyStateUtils {
    /** 飞行状态字节 → 0..255（1 与 255 为就绪） */
    public static int getFlyState(int state) {
        // Keeps the low 8 bits, so a signed byte of -1 becomes 255.
        return state & 0xFF;
    }

    public static int toFlyState(int state) {
        return getFlyState(state);
    }

    public static int toFlyStateCode(int state) {
        return getFlyState(state);
    }

    /** 两字节大端无符号数：{0x01,0x02} → 258 */
    public static int bytesToInt(byte high, byte low) {
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }

    /** 四字节大端：{0,0,0,1} → 1 */
    public static int bytesToInt(byte[] b) {
        // Needs at least four bytes and ignores any extra ones. A first byte with its top bit set
        // gives a negative int, for example {0xFF,0,0,0} gives -16777216.
        return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
    }

    private static final FlyStateUtils instance = new FlyStateUtils();
    /** 飞机已到达目标位置（定点悬停） */
    public volatile boolean inPosition;

    public static FlyStateUtils getInstance() {
        return instance;
    }

    public boolean isInPosition() {
        return inPosition;
    }

    /** 起飞前检查的告警（键 2 电池，3 低电量，34 特殊提示；空表示无告警） */
    private final HashMap<Integer, String> warningTips = new HashMap<>();

    public HashMap<Integer, String> getWarningTips() {
        // Returns the live map rather than a copy, so every caller shares and changes the same
        // entries.
        return warningTips;
    }
}
