/*
 * Plain static counters for single and burst photos, plus the OS version that ConnectionManager
 * stores from device info.
 */
package com.zennevio.drone.manager;

/**
 * 本次连接的会话计数
 */
public class SessionManager {
    public static long latestDobbyOSVersion;
    public static int singlePhotoCount, burstPhotoCount;

    public static void onSinglePhoto() { singlePhotoCount++; }
    public static void onBurstPhoto() { burstPhotoCount++; }
}
