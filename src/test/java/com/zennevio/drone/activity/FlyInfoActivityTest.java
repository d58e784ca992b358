/*
 * Robolectric tests for FlyInfoActivity, run against a StubDrone over a link that setUp opens and
 * tearDown closes. Each test stores a device type in prefs before building the activity, and that
 * type decides which control panel appears once the hide/show button is clicked. Telemetry is
 * checked two ways: reports from the drone itself are awaited with until, and event-35 entities
 * posted on EventBus are asserted at once. Stick input is traced from synthetic touches and a fake
 * accelerometer into the controller's four-slot stick array and, over the link, to the drone.
 */
package com.zennevio.drone.activity;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zennevio.drone.MyApplication;
import com.zennevio.drone.R;
import com.zennevio.drone.bean.EventCenter;
import com.zennevio.drone.bean.FlyControllerEntity;
import com.zennevio.drone.stub.StubDrone;
import com.zennevio.drone.utils.DeviceTypeUtils;
import com.zennevio.drone.utils.PrefsUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.zennevio.drone.DroneLinkSupport.click;
import static com.zennevio.drone.DroneLinkSupport.idle;
import static com.zennevio.drone.DroneLinkSupport.linkDown;
import static com.zennevio.drone.DroneLinkSupport.linkUp;
import static com.zennevio.drone.DroneLinkSupport.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Flight info: telemetry (events 35, 107), factory-debug send, clear (210), the stick panels driving the drone. */
@RunWith(RobolectricTestRunner.class)
public class FlyInfoActivityTest {
    /**
     * The drone is created fresh in setUp and released in tearDown, so no test sees another test's
     * link.
     */
    private StubDrone drone;
    private FlyInfoActivity a;

    @Before
    public void setUp() throws Exception {
        drone = linkUp();
    }

    @After
    public void tearDown() throws Exception {
        linkDown(drone);
    }

    /**
     * The device type must be in prefs before setup() runs onCreate. The built activity is kept in
     * a so that text() can find its views.
     */
    private FlyInfoActivity open(int deviceType) {
        PrefsUtils.put(MyApplication.getInstance(), DeviceTypeUtils.KEY, deviceType);
        a = Robolectric.buildActivity(FlyInfoActivity.class).setup().get();
        return a;
    }

    /**
     * Reads a TextView from the last activity built by open, so open must run first.
     */
    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTelemetrySendsDebugValuesAndClears() throws Exception {
        // This is set before open so that the first report the screen receives already carries 12.
        drone.setSatellites(12);
        open(2);
        // the drone's report: 80 % pack, raw 2751 of 4096 on a 20 V scale, 480 s of its 600 s left; 12 satellites;
        // on the ground where it never took off, no way back
        until(() -> text(R.id.tv_voltage).equals(String.format("%.2f", 2751 / 4096.0 * 20)));
        until(() -> text(R.id.tv_rest_time).equals("480s"));
        until(() -> text(R.id.textView_SearchStarNum_Value).equals("12"));
        assertEquals("0m", text(R.id.tv_rest_distance));

        String[] in = {"1.5", "2", "-3", "200"};
        int[] ids = {R.id.testInput1, R.id.testInput2, R.id.testInput3, R.id.testInput4};
        for (int i = 0; i < 4; i++) ((EditText) a.findViewById(ids[i])).setText(in[i]);
        click(a, R.string.fly_info_send);
        until(() -> drone.getFactoryDebug() != null);
        // The four fields are parsed as floats and sent in field order. A delta of 0 works because
        // 1.5, 2, -3 and 200 are exact in float.
        assertArrayEquals(new float[]{1.5f, 2f, -3f, 200f}, drone.getFactoryDebug(), 0f);
        // A successful send empties the inputs, unlike the refused send in the next test.
        assertEquals("", text(R.id.testInput1));

        click(a, R.string.fly_info_clear);                  // on the ground the drone clears: event 210 ok
        // Success shows only as a toast, so the test polls the text of the latest toast.
        until(() -> a.getString(R.string.fly_info_clear_succ).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aDecimalFourthValueIsRefused() {
        open(2);
        String[] in = {"1.5", "2", "-3", "2.5"};
        int[] ids = {R.id.testInput1, R.id.testInput2, R.id.testInput3, R.id.testInput4};
        for (int i = 0; i < 4; i++) ((EditText) a.findViewById(ids[i])).setText(in[i]);
        click(a, R.string.fly_info_send);
        // A fourth value of 2.5 makes the whole send fail with this toast, and unlike a good send,
        // the input keeps its text.
        assertEquals("请输入测试数据", ShadowToast.getTextOfLatestToast());
        assertEquals("2.5", text(R.id.testInput4));
    }

    @Test
    public void telemetryDecoding() {
        open(2);
        // Each 16-bit field comes as a high and a low byte, joined as high * 256 + low. For
        // example, 1 and 44 give 256 + 44 = 300.
        FlyControllerEntity e = new FlyControllerEntity();
        e.speedXHighBit = 0xFF;                 // 0xFFFE: signed -2
        e.speedXLowBit = 0xFE;
        e.speedDHeightBit = 1;                  // 0x012C: 300
        e.speedDLowBit = 44;
        e.distanceFromStartPointHighBit = 1;    // unsigned: 272 m
        e.distanceFromStartPointLowBit = 16;
        e.flyControlVoltage = 2048;             // 2048 / 4096 * 20 V
        e.pitchAngle = -5;
        e.rollAngle = 3;
        e.reserved1 = 11;                       // slot 11: short-circuit count, offset removed
        e.version = 12;
        // The checks come straight after post with no until, so the views must already be updated
        // when post returns on this thread.
        EventBus.getDefault().post(new EventCenter<>(35, e));
        // 0xFFFE is 65534, and read as a signed 16-bit value it is 65534 - 65536 = -2. Home
        // distance is read unsigned, so 1 and 16 give 272.
        assertEquals("-2", text(R.id.tv_xekf_velx));
        assertEquals("300", text(R.id.tv_xekf_veld));
        assertEquals("272", text(R.id.textView_HomeDistance_Value));
        assertEquals(String.format("%.2f", 10.0), text(R.id.tv_voltage));
        // The sign of each angle picks the word and the magnitude is printed: pitch -5 shows as
        // Front 5 and roll 3 as Left 3.
        assertEquals("Front 5 Left 3", text(R.id.tv_attitude_agnle));
        assertEquals("12", text(R.id.short_circuit_count));
        e.reserved1 = 0;                        // slot 0: flight controller version, shown with the offset
        e.version = 7;
        e.rollAngle = -4;
        EventBus.getDefault().post(new EventCenter<>(35, e));
        // In slot 0, version 7 prints as 20150007, while in slot 11 the value 12 printed as is.
        // The same entity is reused, so only the changed fields differ.
        assertEquals("20150007", text(R.id.version_type_0));
        assertEquals(a.getString(R.string.version_type_0), text(R.id.uav_version_type_value));
        // Pitch is unchanged, and the negative roll flips the word to Right.
        assertEquals("Front 5 Right 4", text(R.id.tv_attitude_agnle));
    }

    /**
     * Builds a single-pointer MotionEvent whose down time and event time are both now, with no
     * meta state, and dispatches it straight to the view.
     */
    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /**
     * Reads the controller's local stick array synchronously, with 1500 as centre. Slot 0 follows
     * tilt, slot 1 the right stick's vertical travel, slot 2 the left stick's vertical travel and
     * the height area, and slot 3 the left stick's sideways travel.
     */
    private int[] sticks() {
        return MyApplication.getInstance().droneController.getSticks();
    }

    @Test
    public void sticksGoToTheDrone() throws Exception {
        open(2);
        // Clicks the button by its label; idle then runs the queued work so the panel's visibility
        // can be checked.
        click(a, "隐藏");                                     // onShow: the stick panel
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_rocker_mode).getVisibility());
        View right = a.findViewById(R.id.rrl_throttle_right);
        // The move goes 500 px up, beyond the panel's reach. Only the drone's copy is checked, so
        // each step waits with until for the value to arrive over the link.
        touch(right, MotionEvent.ACTION_DOWN, 5, 5);
        touch(right, MotionEvent.ACTION_MOVE, 5, -500);      // pushed fully forward: pitch 2000
        until(() -> drone.getSticks()[1] == 2000);
        // Only pitch moved, so slot 0 stays at the 1500 centre.
        assertEquals(1500, drone.getSticks()[0]);
        // Releasing the stick springs it back to 1500.
        touch(right, MotionEvent.ACTION_UP, 5, -500);
        until(() -> drone.getSticks()[1] == 1500);
    }

    @Test
    public void stickValueMapping() {
        open(3);                                              // safe rocker panel
        click(a, "隐藏");
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_safe_rocker_area).getVisibility());
        View left = a.findViewById(R.id.rsv_left);
        // Touch points are offsets from the rocker's centre scaled by r, the smaller half-size, so
        // the test does not depend on the view's pixel size.
        float cx = left.getWidth() / 2f, cy = left.getHeight() / 2f, r = Math.min(cx, cy);
        touch(left, MotionEvent.ACTION_DOWN, cx, cy - r * 0.1f);           // inside the dead zone
        // This is read straight after the touch with no wait, since the controller array changes
        // during dispatch.
        assertEquals(1500, sticks()[2]);
        touch(left, MotionEvent.ACTION_MOVE, cx + r * 0.6f, cy);           // half way past the dead zone: yaw 1750
        // Moving sideways changes only slot 3, and throttle returns to 1500 because the vertical
        // offset is now zero.
        assertEquals(Arrays.toString(new int[]{1500, 1500, 1500, 1750}), Arrays.toString(sticks()));
        touch(left, MotionEvent.ACTION_MOVE, cx, cy - 10 * r);             // beyond the edge: full throttle
        // Travel is clamped, so 10 r gives the 2000 maximum and nothing above it.
        assertEquals(2000, sticks()[2]);
        touch(left, MotionEvent.ACTION_UP, cx, cy);
        // Release resets all four slots to centre.
        assertEquals(Arrays.toString(new int[]{1500, 1500, 1500, 1500}), Arrays.toString(sticks()));
    }

    @Test
    public void tiltCountsOnlyWhileTheHeightAreaIsHeld() {
        SensorManager sm = (SensorManager) MyApplication.getInstance().getSystemService(android.content.Context.SENSOR_SERVICE);
        // The accelerometer is added before open so the activity can register for it while it is
        // being built.
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        open(1);                                              // motion-sensing panel
        click(a, "隐藏");
        idle();
        SensorEvent tilt = SensorEventBuilder.newBuilder(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                new float[]{-SensorManager.GRAVITY_EARTH / 4, 0, 9}).build();   // tilted right: half roll
        // Events go through the activity's SensorManager, which holds its listener.
        ShadowSensorManager shadow = shadowOf((SensorManager) a.getSystemService(android.content.Context.SENSOR_SERVICE));
        shadow.sendSensorEventToListeners(tilt);
        // Tilt alone changes nothing while the height area is not held.
        assertEquals(1500, sticks()[0]);
        View height = a.findViewById(R.id.rl_sensor_touch_height);
        touch(height, MotionEvent.ACTION_DOWN, 5, height.getHeight() / 4f);  // upper quarter: throttle 1750
        shadow.sendSensorEventToListeners(tilt);
        // With the area held, the same tilt now counts: slot 0 takes 1750 from the -g/4 tilt and
        // slot 2 takes 1750 from the touch.
        assertEquals(Arrays.toString(new int[]{1750, 1500, 1750, 1500}), Arrays.toString(sticks()));
        touch(height, MotionEvent.ACTION_UP, 5, 0);
        // Letting go of the height area resets every slot, the tilt included.
        assertEquals(Arrays.toString(new int[]{1500, 1500, 1500, 1500}), Arrays.toString(sticks()));
    }
}
