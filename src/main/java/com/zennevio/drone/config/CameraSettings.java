package com.zennevio.drone.config;

/**
 * 相机设置：图传分辨率 0 VGA，1 720P，2 320
 */
public class CameraSettings {
    public static int fpvMode;
}
