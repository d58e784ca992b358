package com.zennevio.drone.activity;

/**
 * Adds a camera on/off flag and a camera mode callback.
 */
public abstract class BaseCameraActivity extends com.zennevio.drone.activity.BaseActivity {

    protected boolean cameraEnabled = true;//相机

    /**
     * Called with the new camera mode; each subclass decides how to react.
     */
    public abstract void onCameraModeChanged(int mode);
}
