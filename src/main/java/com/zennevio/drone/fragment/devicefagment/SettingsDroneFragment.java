/*
 * Builds the flight-control tab as two buttons that pass navigation to the settings activity: one
 * opens the control-mode page, the other the rename page for the drone's Wi-Fi.
 */
package com.zennevio.drone.fragment.devicefagment;

import android.view.View;

import com.zennevio.drone.R;
import com.zennevio.drone.fragment.SettingsPageFragment;

/**
 * 「飞控」标签：操控方式（遥控器模式页）、修改飞机 Wi-Fi 名
 */
public class SettingsDroneFragment extends SettingsPageFragment {

    @Override
    protected int getTitleRes() {
        return R.string.setting_fly_control;
    }

    @Override
    protected void addItems() {
        addButton(R.string.fly_control_mode, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSettingsActivity().showRcModeFragment();
            }
        });
        // The second argument 1 equals SettingsModifyWifiFragment.droneMode.
        addButton(R.string.setting_modify_drone_wifi, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 返回到「飞控」标签（1），修改飞机 Wi-Fi（1）
                getSettingsActivity().showModifyWifiFragment(1, 1);
            }
        });
    }
}
