/*
 * Turns phone tilt into roll and pitch, and the finger's height inside a touch area into throttle.
 * Output happens only while a finger is on one of the two height areas. The touch listener and the
 * accelerometer callback share the touching and throttle fields. The listener sets them, and each
 * sensor event combines the current tilt with the stored throttle and sends all four channels. Yaw
 * is always sent centred. start registers the sensor and touch listeners; stop removes them and
 * recentres the sticks.
 */
package com.zennevio.drone.flight;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zennevio.drone.MyApplication;
import com.zennevio.drone.flight.somatosensory.SomatosensoryView;

/**
 * 体感操控：按住高度区时生效，手机倾斜给横滚/俯仰（倾斜 MAX_TILT 即满杆），按在高度区的上下位置给油门；松手回中。
 * 菜单按钮把高度区换到另一侧。
 */
public class SensorController extends StickController implements SensorEventListener {

    /** 满杆对应的重力分量（m/s²，约 30°） */
    public static final float MAX_TILT = SensorManager.GRAVITY_EARTH / 2;

    private final Activity activity;
    private final SensorManager sensorManager;
    private final ImageView menu;
    private final ImageView menu2;
    private final RelativeLayout touchHeight;
    private final RelativeLayout touchHeight2;
    private final RelativeLayout menuArea;
    private final RelativeLayout menuArea2;
    private final SomatosensoryView somatosensoryView;
    /**
     * Gate for sensor output: sensor events are dropped unless a finger is down on a height area.
     */
    private boolean touching;
    /**
     * Last throttle offset from touch. It is reused on every sensor event so tilt updates keep the
     * throttle.
     */
    private float throttle;

    public SensorController(MyApplication app, Activity activity, SensorManager sensorManager,
                            ImageView menu, ImageView menu2, RelativeLayout touchHeight, RelativeLayout touchHeight2,
                            RelativeLayout menuArea, RelativeLayout menuArea2, View unused, View unused2,
                            SomatosensoryView somatosensoryView) {
        super(app);
        this.activity = activity;
        this.sensorManager = sensorManager;
        this.menu = menu;
        this.menu2 = menu2;
        this.touchHeight = touchHeight;
        this.touchHeight2 = touchHeight2;
        this.menuArea = menuArea;
        this.menuArea2 = menuArea2;
        this.somatosensoryView = somatosensoryView;
    }

    @Override
    public void start() {
        // With no SensorManager or no accelerometer, only the throttle touch works and tilt is
        // never read.
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
        View.OnTouchListener heightTouch = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        touching = true;
                        // Height is floored at 1 to avoid dividing by zero before layout.
                        float h = Math.max(1, v.getHeight());
                        // Top edge gives 1, middle 0, bottom -1. For a 400 px area, y=100 gives
                        // 0.5, so throttle becomes 1750. Values past the edges are clamped later
                        // by toStickValue.
                        throttle = 1 - 2 * event.getY() / h;
                        setStick(THROTTLE, throttle);
                        return true;
                    // Every other action counts as release, including a second finger's pointer
                    // events.
                    default:
                        touching = false;
                        throttle = 0;
                        somatosensoryView.setTilt(0, 0);
                        // Sends all four channels centred and resets the tilt display, so the
                        // drone does not keep the last deflection.
                        resetSticks();
                        return true;
                }
            }
        };
        touchHeight.setOnTouchListener(heightTouch);
        touchHeight2.setOnTouchListener(heightTouch);
        View.OnClickListener swap = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first area's visibility decides the direction. If it is visible, the second
                // area and its menu are shown instead; otherwise the first pair comes back.
                boolean first = touchHeight.getVisibility() == View.VISIBLE;
                touchHeight.setVisibility(first ? View.GONE : View.VISIBLE);
                menuArea.setVisibility(first ? View.GONE : View.VISIBLE);
                touchHeight2.setVisibility(first ? View.VISIBLE : View.GONE);
                menuArea2.setVisibility(first ? View.VISIBLE : View.GONE);
            }
        };
        menu.setOnClickListener(swap);
        menu2.setOnClickListener(swap);
    }

    @Override
    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        touchHeight.setOnTouchListener(null);
        touchHeight2.setOnTouchListener(null);
        // Cleared so a later start does not begin with a stale touch state.
        touching = false;
        resetSticks();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (!touching) {
            return;
        }
        // 手机横放：x 向右倾为正横滚，y 向前倾为正俯仰
        float roll = -event.values[0] / MAX_TILT;
        float pitch = -event.values[1] / MAX_TILT;
        somatosensoryView.setTilt(Math.max(-1, Math.min(1, roll)), Math.max(-1, Math.min(1, pitch)));
        // Yaw is fixed at 0, so it is sent as 1500.
        setSticks(roll, pitch, throttle, 0);
    }

    /**
     * Accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
