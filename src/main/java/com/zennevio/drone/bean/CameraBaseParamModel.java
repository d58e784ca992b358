/*
 * Holds one shared, eagerly created instance of the camera's base settings, read and written
 * through public fields.
 */
package com.zennevio.drone.bean;

/**
 * 相机基础参数（飞机应答更新）
 */
public class CameraBaseParamModel {
    private static final CameraBaseParamModel instance = new CameraBaseParamModel();
    public byte photoQuality, photoModel;
    /** 图传分辨率：0 VGA，1 720P，2 320 */
    public byte FPV;

    public static CameraBaseParamModel getInstance() {
        return instance;
    }
}
