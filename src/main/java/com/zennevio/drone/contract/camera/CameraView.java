/*
 * View side of the camera contract: it receives the presenter and performs photo and connection
 * actions.
 */
package com.zennevio.drone.contract.camera;

/**
 * 主相机界面（实现：activity.CameraActivity）
 */
public interface CameraView {
    void setPresenter(CameraPresenter presenter);

    void takeSinglePhoto();

    void takeBurstPhoto();

    void closeConnection(boolean reconnect);
}
