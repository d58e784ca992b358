package com.zennevio.drone;

/**
 * 与飞机的连接状态：connected 由控制链路（manager.ConnectionManager）随 AppConfig.droneConnected 一起更新；
 * connectionType 为连接方式（0 手机 Wi-Fi 直连）
 */
public class DroneConnectionState {
    public static volatile boolean connected;
    public static int connectionType;
}
