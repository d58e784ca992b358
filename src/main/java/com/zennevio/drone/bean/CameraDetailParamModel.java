/*
 * Keeps one shared instance that holds the burst photo count, which starts at 1.
 */
package com.zennevio.drone.bean;

/**
 * 相机详细参数：连拍张数
 */
public class CameraDetailParamModel {
    private static final CameraDetailParamModel instance = new CameraDetailParamModel();
    public int photonums = 1;

    public static CameraDetailParamModel getInstance() {
        return instance;
    }
}
