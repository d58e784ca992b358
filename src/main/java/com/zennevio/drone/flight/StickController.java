/*
 * Keeps the last value of each channel and sends all four after every change, so each setStick
 * call emits one full frame. Subclasses attach their input in start and, in the versions shown,
 * recentre in stop.
 */
package com.zennevio.drone.flight;

import com.zennevio.drone.MyApplication;
import com.zennevio.drone.flight.rocker.RockerView;

/**
 * 摇杆操控的公共部分：四个通道（横滚、俯仰、油门、航向）的偏移 -1..1 换成 1000..2000 微秒（1500 居中），交给飞机控制器，
 * 由控制链路的定时器发给飞机。
 */
public abstract class StickController {

    public static final int ROLL = 0;
    public static final int PITCH = 1;
    public static final int THROTTLE = 2;
    public static final int YAW = 3;

    protected final MyApplication app;
    /**
     * Indexed by the ROLL..YAW constants; all channels start centred.
     */
    private final int[] sticks = {1500, 1500, 1500, 1500};

    protected StickController(MyApplication app) {
        this.app = app;
    }

    public abstract void start();

    public abstract void stop();

    /**
     * 偏移（-1..1，超出按边界算）→ 微秒值
     */
    public static int toStickValue(float offset) {
        float v = Math.max(-1f, Math.min(1f, offset));
        // 0.3 gives 1650, -1 gives 1000, and -2 is clamped to 1000.
        return 1500 + Math.round(v * 500);
    }

    protected void setSticks(float roll, float pitch, float throttle, float yaw) {
        sticks[ROLL] = toStickValue(roll);
        sticks[PITCH] = toStickValue(pitch);
        sticks[THROTTLE] = toStickValue(throttle);
        sticks[YAW] = toStickValue(yaw);
        send();
    }

    protected void setStick(int axis, float offset) {
        sticks[axis] = toStickValue(offset);
        send();
    }

    /** 左杆上下为油门、左右为航向；右杆上下为俯仰、左右为横滚 */
    protected void bindRockers(RockerView left, RockerView right) {
        left.setOnRockerChangeListener(new RockerView.OnRockerChangeListener() {
            @Override
            public void onRockerChanged(float x, float y) {
                // One rocker move sends twice: first with the new throttle and old yaw, then with
                // both updated.
                setStick(THROTTLE, y);
                setStick(YAW, x);
            }
        });
        right.setOnRockerChangeListener(new RockerView.OnRockerChangeListener() {
            @Override
            public void onRockerChanged(float x, float y) {
                setStick(PITCH, y);
                setStick(ROLL, x);
            }
        });
    }

    protected void resetSticks() {
        setSticks(0, 0, 0, 0);
    }

    private void send() {
        // Needs app.droneController to be set before any stick change.
        app.droneController.sendSticks(sticks[ROLL], sticks[PITCH], sticks[THROTTLE], sticks[YAW]);
    }
}
