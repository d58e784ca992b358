/*
 * Robolectric tests for HesperCameraActivity that drive short video and orbit set-up against a
 * StubDrone from localDrone. setUp resets the static recording flags, builds the activity and
 * waits for the connection manager to report the link up. tearDown destroys the activity, closes
 * the drone and drains the main looper. armStretch walks through the tip dialog and the duration
 * and angle dialog, after which the record button starts the stretch. Flight state comes either
 * from the drone or from event-35 reports posted by report. The orbit test renders the panel
 * natively and reads the pixels where the drone and the marker are drawn.
 */
package com.zennevio.drone.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zennevio.drone.DroneLinkSupport;
import com.zennevio.drone.MyApplication;
import com.zennevio.drone.R;
import com.zennevio.drone.bean.EventCenter;
import com.zennevio.drone.bean.FlyControllerEntity;
import com.zennevio.drone.bean.ResultModel;
import com.zennevio.drone.common.config.AppConfig;
import com.zennevio.drone.config.state.GlobalState;
import com.zennevio.drone.flight.orbitfly.OrbitViewHelper;
import com.zennevio.drone.stub.StubDrone;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.zennevio.drone.DroneLinkSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Hesper main screen: stretch short video and orbit set-up against the stand-in drone. */
@RunWith(RobolectricTestRunner.class)
public class HesperCameraActivityTest {
    private StubDrone drone;
    private ActivityController<HesperCameraActivity> controller;
    private HesperCameraActivity a;
    private TextView rec, time;

    @Before
    public void setUp() throws Exception {
        // These flags are static and survive between tests in one process, so each test starts
        // idle and with no low-battery flag.
        AppConfig.batteryLow = AppConfig.isRecording = false;
        AppConfig.recordType = AppConfig.shortVideoState = 0;
        drone = DroneLinkSupport.localDrone();
        controller = Robolectric.buildActivity(HesperCameraActivity.class).setup();
        a = controller.get();
        rec = (TextView) a.findViewById(R.id.tv_record_route);
        time = (TextView) a.findViewById(R.id.tv_stretch_time);
        // Every test assumes a live link before it starts.
        until(() -> MyApplication.getInstance().connectionManager.isLinkUp());
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        drone.close();
        // The pause gives the link's threads time to post their last callbacks, which idle then
        // runs here and not in the next test.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Short video: the tip, then the duration/angle dialog with the given choices, then start. */
    private void armStretch(int duration, int angle) {
        // onClick is called directly with the button view.
        a.onClick(a.findViewById(R.id.btn_short_video));
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.vio_conditional2), ((TextView) tip.findViewById(R.id.tv_tip)).getText().toString());
        tip.findViewById(R.id.tv_confirm).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(duration).performClick();
        d.findViewById(angle).performClick();
        // Picking other options must leave the first duration and the first angle unselected.
        assertFalse(d.findViewById(R.id.tv_one).isSelected() || d.findViewById(R.id.tv_angle_one).isSelected());
        d.findViewById(R.id.tv_start).performClick();
        assertFalse(d.isShowing());
        assertEquals(a.getString(R.string.start_short_video), rec.getText().toString());
    }

    @Test
    public void stretchSentThriceFliesModeSixteenWithTimerAndStops() throws Exception {
        // Takes off through the app's command sender, then waits for the drone to report flying
        // state 1.
        MyApplication.getInstance().commandSender.takeOff();
        until(() -> drone.getFlyState() == 1);
        armStretch(R.id.tv_third, R.id.tv_angle_third);            // 40 s, 30°
        // The click sits inside until so it is retried until the label flips, since an early tap
        // may be refused before the take-off state reaches the screen.
        until(() -> { rec.performClick(); return rec.getText().toString().equals(a.getString(R.string.stop_short_video)); });
        until(() -> drone.getStretchTimes().size() == 3);
        List<Long> t = drone.getStretchTimes();
        // Three stretch commands arrive, and 150 ms is the lower bound on each gap, which leaves
        // room for timer jitter.
        assertTrue(t.toString(), t.get(1) - t.get(0) >= 150 && t.get(2) - t.get(1) >= 150);   // 200 ms apart
        assertEquals(16, drone.getFlyMode());
        assertEquals(30, drone.getStretchAngle());
        until(() -> time.getText().toString().equals("00:02"));   // counts while the drone flies mode 16
        // The short-video button stays disabled while the stretch runs.
        assertFalse(a.findViewById(R.id.btn_short_video).isEnabled());
        rec.performClick();                                          // stop
        // Stopping makes the drone leave mode 16, after which the timer is reset and the record
        // button is hidden.
        until(() -> drone.getFlyMode() != 16);
        assertEquals("00:00", time.getText().toString());
        assertEquals(View.GONE, rec.getVisibility());
    }

    /**
     * Posts one event-35 telemetry report with the given mode and height, with the battery fixed
     * at 80 %.
     */
    private static void report(int mode, int height) {
        FlyControllerEntity e = new FlyControllerEntity();
        e.currentFlyMode = mode;
        e.height = height;
        e.batteryPercentage = 80;
        EventBus.getDefault().post(new EventCenter<>(35, e));
    }

    @Test
    public void heightStorageAndModeTwentyOneRules() throws Exception {
        drone.setRadioOn(false);                                     // only the events below
        // Waits for the link to go down so that the drone's own reports cannot override the posted
        // ones.
        until(() -> !MyApplication.getInstance().connectionManager.isLinkUp());
        armStretch(R.id.tv_second, R.id.tv_angle_four);
        report(0, 0);
        rec.performClick();                                          // too low: refused, still armed
        assertEquals(a.getString(R.string.height_limit), ShadowToast.getTextOfLatestToast());
        assertEquals(a.getString(R.string.start_short_video), rec.getText().toString());
        // Height 30 passes the check, so the same tap now starts the stretch and the label flips
        // to stop.
        report(0, 30);
        rec.performClick();
        assertEquals(a.getString(R.string.stop_short_video), rec.getText().toString());
        EventBus.getDefault().post(new EventCenter<>(23, new ResultModel(true, 500)));   // 500 MB free: fine
        assertEquals(View.VISIBLE, rec.getVisibility());
        EventBus.getDefault().post(new EventCenter<>(23, new ResultModel(true, 50)));    // under the limit
        assertEquals(a.getString(R.string.storage_full), ShadowToast.getTextOfLatestToast());
        // Full storage hides the record button.
        assertEquals(View.GONE, rec.getVisibility());

        report(21, 30);
        report(21, 30);                                              // mode 21 keeps the timer running
        // The timer started by mode 21 reaches one second, and a later mode-0 report resets it to
        // 00:00.
        until(() -> time.getText().toString().equals("00:01"));
        report(0, 30);
        assertEquals("00:00", time.getText().toString());
    }

    /**
     * NATIVE graphics mode lets panel.draw render real pixels, which the colour checks then read
     * back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void orbitSetUpDrawsTheTargetAgainstTheDrone() throws Exception {
        until(() -> ((TextView) a.findViewById(R.id.tv_battery)).getText().length() > 0);   // a report came
        a.onClick(a.findViewById(R.id.btn_orbit));
        View panel = a.findViewById(R.id.fl_orbit);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(22.5431, GlobalState.targetLat, 1e-5);           // the drone's position is the target
        drone.setPosition(22.5431 + 0.00004, 113.9425);               // about 4.4 m north
        float lat = (float) (22.5431 + 0.00004);
        // 0.00004° of latitude is about 0.00004 × 111,200 m, which is roughly 4.45 m, so the
        // helper's distance must fall within 0.3 of that.
        float d = OrbitViewHelper.distance(GlobalState.targetLat, GlobalState.targetLng, lat, (float) 113.9425);
        assertEquals(4.45, d, 0.3);
        // Gives the new position time to arrive before waiting for the helper to have a laid-out
        // width.
        Thread.sleep(200);
        until(() -> OrbitViewHelper.width > 0);
        Bitmap b = Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888);
        panel.draw(new Canvas(b));
        float viewWidth = a.getResources().getDimension(R.dimen.orbit_view_width);
        float viewHeight = a.getResources().getDimension(R.dimen.orbit_view_height);
        // The horizontal axis spans 10 m over orbit_view_width, so 4.45 m lands at left plus 0.445
        // of that width. The y value is the bottom edge because the height is 0.
        int x = Math.round(OrbitViewHelper.left + d / 10 * viewWidth);
        int y = Math.round(OrbitViewHelper.top + viewHeight);         // height 0 on the ground
        int c = b.getPixel(x, y);
        // The drone's dot has strong red, mid green and low blue.
        assertTrue(Integer.toHexString(c), Color.red(c) > 200 && Color.green(c) > 150 && Color.green(c) < 230 && Color.blue(c) < 80);
        int m = b.getPixel(OrbitViewHelper.left, OrbitViewHelper.bottom);   // the marker: radius 0 in the corner
        // The corner marker pixel is near white.
        assertTrue(Integer.toHexString(m), Color.red(m) > 230 && Color.green(m) > 230 && Color.blue(m) > 230);
    }
}
