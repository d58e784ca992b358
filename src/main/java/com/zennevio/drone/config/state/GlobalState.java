package com.zennevio.drone.config.state;

/**
 * 界面与飞行的全局状态（原 config.state / base.config 两处 GlobalState 合为一处）
 */
public class GlobalState {
    public static boolean activityResumed;
    public static float baseHeight, targetHeight;
    public static double targetLat, targetLng;
}
