package com.zennevio.drone.utils;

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
}
