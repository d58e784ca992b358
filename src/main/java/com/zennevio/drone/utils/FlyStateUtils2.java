package com.zennevio.drone.utils;

import java.util.HashMap;

/**
 * 飞行状态（由飞控上报更新）
 */
public class FlyStateUtils2 {
    private static final FlyStateUtils2 instance = new FlyStateUtils2();
    /** 飞机已到达目标位置（定点悬停） */
    public volatile boolean inPosition;

    public static FlyStateUtils2 getInstance() {
        return instance;
    }

    public boolean isInPosition() {
        return inPosition;
    }

    /** 起飞前检查的告警（键 2 电池，3 低电量，34 特殊提示；空表示无告警） */
    private final HashMap<Integer, String> warningTips = new HashMap<>();

    public HashMap<Integer, String> getWarningTips() {
        return warningTips;
    }
}
