/*
 * Builds the camera settings tab as a single button that starts FpvSwicthActivity from the host
 * activity; this fragment holds no state and stores nothing.
 */
package com.zennevio.drone.fragment.devicefagment;

import android.content.Intent;
import android.view.View;

import com.zennevio.drone.R;
import com.zennevio.drone.activity.FpvSwicthActivity;
import com.zennevio.drone.fragment.SettingsPageFragment;

/**
 * 「相机」标签：图传分辨率
 */
public class SettingsCameraFragment extends SettingsPageFragment {

    @Override
    protected int getTitleRes() {
        return R.string.take_photos_control;
    }

    @Override
    protected void addItems() {
        addButton(R.string.fpv_resolution, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), FpvSwicthActivity.class));
            }
        });
    }
}
