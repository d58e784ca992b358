/*
 * Drives the four channels from two rockers placed inside touch areas. start links each area to
 * its rocker and then binds the rocker listeners. stop unbinds the listeners, unlinks the areas
 * and recentres. Touches anywhere in an area move that area's rocker.
 */
package com.zennevio.drone.flight;

import android.app.Activity;

import com.zennevio.drone.MyApplication;
import com.zennevio.drone.flight.rocker.RockerRelativeLayout;
import com.zennevio.drone.flight.rocker.RockerView;

/**
 * 双摇杆：左杆上下为油门、左右为航向；右杆上下为俯仰、左右为横滚。按在各自区域内任意位置即可操控。
 */
public class ThrottleController extends StickController {

    private final Activity activity;
    private final RockerRelativeLayout leftArea;
    private final RockerRelativeLayout rightArea;
    private final RockerView leftRocker;
    private final RockerView rightRocker;

    public ThrottleController(MyApplication app, Activity activity, RockerRelativeLayout leftArea,
                              RockerRelativeLayout rightArea, RockerView leftRocker, RockerView rightRocker) {
        super(app);
        this.activity = activity;
        this.leftArea = leftArea;
        this.rightArea = rightArea;
        this.leftRocker = leftRocker;
        this.rightRocker = rightRocker;
    }

    @Override
    public void start() {
        // Until linked, an area passes touches to default layout handling and the rocker gets
        // nothing.
        leftArea.setRockerView(leftRocker);
        rightArea.setRockerView(rightRocker);
        bindRockers(leftRocker, rightRocker);
    }

    @Override
    public void stop() {
        leftRocker.setOnRockerChangeListener(null);
        rightRocker.setOnRockerChangeListener(null);
        // Unlinking makes the areas stop forwarding touches after the controller is stopped.
        leftArea.setRockerView(null);
        rightArea.setRockerView(null);
        // Sends centred values so the drone is not left with the last deflection.
        resetSticks();
    }
}
