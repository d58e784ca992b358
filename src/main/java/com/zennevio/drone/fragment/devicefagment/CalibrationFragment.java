/*
 * Shows the remote-controller calibration page as a child fragment inside a container built by
 * this settings tab. addItems creates the container and records its generated id, and
 * onViewCreated then adds a new Remote_ControlFragment into that id, so the id must already be set
 * when the view is created.
 */
package com.zennevio.drone.fragment.devicefagment;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.zennevio.drone.R;
import com.zennevio.drone.fragment.SettingsPageFragment;

/**
 * 「校准」标签：其中是遥控器校准页
 */
public class CalibrationFragment extends SettingsPageFragment {

    private int containerId;
    private Remote_ControlFragment remote_controlFragment;

    @Override
    protected int getTitleRes() {
        return R.string.calibrate;
    }

    @Override
    protected void addItems() {
        FrameLayout container = new FrameLayout(getActivity());
        containerId = View.generateViewId();
        container.setId(containerId);
        items.addView(container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new child is made on each view creation; getRemote_controlFragment returns null before
        // this runs.
        remote_controlFragment = new Remote_ControlFragment();
        getChildFragmentManager().beginTransaction().add(containerId, remote_controlFragment)
                .commitAllowingStateLoss();
    }

    public Remote_ControlFragment getRemote_controlFragment() {
        return remote_controlFragment;
    }
}
