/*
 * Shows which device's Wi-Fi is being renamed, with a field for the new name. The mode may be set
 * before the view exists, so addItems reapplies the stored mode once the label is built.
 */
package com.zennevio.drone.fragment.devicefagment;

import android.widget.EditText;
import android.widget.TextView;

import com.zennevio.drone.R;
import com.zennevio.drone.fragment.SettingsPageFragment;

/**
 * 修改 Wi-Fi 名：droneMode 为飞机的，rCMode 为遥控器的
 */
public class SettingsModifyWifiFragment extends SettingsPageFragment {

    public final int droneMode = 1;
    public final int rCMode = 2;
    private int deviceMode = droneMode;
    private TextView tvDevice;
    private EditText etName;

    @Override
    protected int getTitleRes() {
        return R.string.wifi_new_name;
    }

    @Override
    protected void addItems() {
        tvDevice = addText("");
        etName = addEdit(R.string.wifi_new_name);
        setDeviceMode(deviceMode);
    }

    public void setDeviceMode(int mode) {
        deviceMode = mode;
        if (tvDevice != null) {
            // Any mode other than rCMode, unknown values included, shows the drone label.
            tvDevice.setText(mode == rCMode ? R.string.setting_modify_rc_wifi : R.string.setting_modify_drone_wifi);
        }
    }
}
