/*
 * Feeds the four stick channels from two dead-zone rockers. start hands them to bindRockers. stop
 * detaches both listeners and recentres every channel.
 */
package com.zennevio.drone.flight;

import android.app.Activity;

import com.zennevio.drone.MyApplication;
import com.zennevio.drone.flight.rocker.RockerSafeView;

/**
 * 安全摇杆（带死区）：左杆油门/航向，右杆俯仰/横滚
 */
public class SafeRockerController extends StickController {

    private final RockerSafeView left;
    private final RockerSafeView right;
    private final Activity activity;

    public SafeRockerController(MyApplication app, RockerSafeView left, RockerSafeView right, Activity activity) {
        super(app);
        this.left = left;
        this.right = right;
        this.activity = activity;
    }

    @Override
    public void start() {
        bindRockers(left, right);
    }

    @Override
    public void stop() {
        left.setOnRockerChangeListener(null);
        right.setOnRockerChangeListener(null);
        // Runs after the listeners are cleared, so a late rocker event cannot override the centred
        // values that are sent.
        resetSticks();
    }
}
