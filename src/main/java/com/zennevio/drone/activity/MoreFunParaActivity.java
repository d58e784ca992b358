/*
 * Gives the settings screen its more-functions type and clears AppConfig.isInMoreFunctions once
 * the parent's teardown has run.
 */
package com.zennevio.drone.activity;

import com.zennevio.drone.common.config.AppConfig;

/**
 * 主界面「更多功能」打开的设置界面（DeviceSettingsActivity 的具体界面）
 */
public class MoreFunParaActivity extends DeviceSettingsActivity {

    /** 设置界面的种类：本界面为「更多功能」 */
    public static final int SETTINGS_TYPE_MORE_FUNCTIONS = 1;

    @Override
    public int getSettingsType() {
        return SETTINGS_TYPE_MORE_FUNCTIONS;
    }

    @Override
    public void onFragmentChanged() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 打开时由 CameraPresenterImpl.openMoreFunctions 置为 true
        AppConfig.isInMoreFunctions = false;
    }
}
