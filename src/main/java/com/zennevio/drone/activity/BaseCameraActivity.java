/*
 * Base for camera screens that always subscribes to EventBus and routes every received event to
 * onEvent instead of onEventReceived. It declares onCameraModeChanged as abstract, while the other
 * hooks, including takePhoto and showWarningTip, are empty defaults that subclasses override.
 */
package com.zennevio.drone.activity;

import com.zennevio.drone.bean.EventCenter;

public abstract class BaseCameraActivity extends com.zennevio.drone.activity.BaseActivity {

    protected boolean cameraEnabled = true;//相机

    public abstract void onCameraModeChanged(int mode);

    // 子类覆盖的钩子（原 base.BaseCameraActivity）
    protected boolean shouldShowStatusBar() {
        return false;
    }

    public void onLayoutReady() {
    }

    public void onValueChanged(int axis, float value) {
    }

    protected void onEvent(EventCenter eventCenter) {
    }

    public void onStateChanged(int state) {
    }

    @Override
    protected void handleEvent(EventCenter pCenter) {
        onEvent(pCenter);
    }

    /** 飞行类界面都接收事件（onEvent） */
    @Override
    protected boolean needsEventBus() {
        return true;
    }

    /** 语音指令的拍照 */
    public void takePhoto() {
    }

    /** 起飞前检查的特殊告警提示 */
    public void showWarningTip(String tip) {
    }
}
