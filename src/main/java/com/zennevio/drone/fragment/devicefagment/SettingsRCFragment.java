/*
 * Shows the three control modes as radio buttons preselected from DeviceTypeUtils, and writes the
 * newly checked id to preferences on each change.
 */
package com.zennevio.drone.fragment.devicefagment;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zennevio.drone.R;
import com.zennevio.drone.fragment.SettingsPageFragment;
import com.zennevio.drone.utils.DeviceTypeUtils;
import com.zennevio.drone.utils.PrefsUtils;

/**
 * 操控方式（遥控器模式）：1 体感，2 摇杆，3 安全摇杆；存为 DeviceTypeUtils 读的 deviceType
 */
public class SettingsRCFragment extends SettingsPageFragment {

    private static final int[] MODE_NAMES = {R.string.control_sensor, R.string.control_rocker, R.string.control_safe_rocker};

    @Override
    protected int getTitleRes() {
        return R.string.fly_control_mode;
    }

    @Override
    protected void addItems() {
        RadioGroup group = new RadioGroup(getActivity());
        int current = DeviceTypeUtils.getDeviceType();
        for (int i = 0; i < MODE_NAMES.length; i++) {
            RadioButton button = new RadioButton(getActivity());
            // Ids are index plus one, so each radio id is the stored mode value: 1 sensor, 2
            // rocker, 3 safe rocker.
            button.setId(i + 1);
            button.setText(MODE_NAMES[i]);
            // 0xFFFFFFFF is opaque white in ARGB.
            button.setTextColor(0xFFFFFFFF);
            group.addView(button);
        }
        // Checked before the listener is attached, so showing the saved mode does not write it
        // back.
        group.check(current);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                PrefsUtils.put(getActivity(), DeviceTypeUtils.KEY, checkedId);
            }
        });
        items.addView(group);
    }
}
