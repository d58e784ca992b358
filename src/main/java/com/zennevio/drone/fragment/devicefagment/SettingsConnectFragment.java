/*
 * Builds the connection tab as two buttons that pass navigation to the settings activity: one
 * opens the Wi-Fi list, the other the rename page for the remote controller's Wi-Fi.
 */
package com.zennevio.drone.fragment.devicefagment;

import android.view.View;

import com.zennevio.drone.R;
import com.zennevio.drone.fragment.SettingsPageFragment;

/**
 * 「连接」标签：连接遥控器 Wi-Fi（Wi-Fi 列表）、修改遥控器 Wi-Fi 名
 */
public class SettingsConnectFragment extends SettingsPageFragment {

    @Override
    protected int getTitleRes() {
        return R.string.conn_setting;
    }

    @Override
    protected void addItems() {
        addButton(R.string.setting_connect_rc_wifi, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSettingsActivity().showWifiList();
            }
        });
        // The second argument 2 equals SettingsModifyWifiFragment.rCMode.
        addButton(R.string.setting_modify_rc_wifi, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 返回到「连接」标签（3），修改遥控器 Wi-Fi（2）
                getSettingsActivity().showModifyWifiFragment(3, 2);
            }
        });
    }
}
