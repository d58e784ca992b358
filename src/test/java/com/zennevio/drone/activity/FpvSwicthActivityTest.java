/*
 * Robolectric tests for FpvSwicthActivity, which shows and sets the FPV resolution. The stored
 * pref fpv_value is one more than the drone's FPV code, so code 2 is stored as 3 and code 1 as 2,
 * and CameraSettings.fpvMode ends at the stored value minus one. With a link, a tap sends the
 * choice, waits for the drone's answer, stores it and closes the screen. Without a link, taps are
 * ignored until a link-up event arrives.
 */
package com.zennevio.drone.activity;

import android.view.View;

import com.zennevio.drone.MyApplication;
import com.zennevio.drone.R;
import com.zennevio.drone.bean.CameraBaseParamModel;
import com.zennevio.drone.bean.EventCenter;
import com.zennevio.drone.common.config.AppConfig;
import com.zennevio.drone.config.CameraSettings;
import com.zennevio.drone.stub.StubDrone;
import com.zennevio.drone.utils.PrefsUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.zennevio.drone.DroneLinkSupport.idle;
import static com.zennevio.drone.DroneLinkSupport.linkDown;
import static com.zennevio.drone.DroneLinkSupport.linkUp;
import static com.zennevio.drone.DroneLinkSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** FPV resolution: the drone's state shown, the choice sent to the drone and stored; taps need the link. */
@RunWith(RobolectricTestRunner.class)
public class FpvSwicthActivityTest {

    /**
     * Reads the stored choice, which defaults to 1 when absent.
     */
    private static int fpvValue() {
        return (int) PrefsUtils.get(MyApplication.getInstance(), "fpv_value", 1);
    }

    @Test
    public void showsDroneStateAndSendsChoice() throws Exception {
        StubDrone drone = linkUp();
        try {
            // The stored 3 is overwritten once the drone reports its own setting, which gives 2.
            PrefsUtils.put(MyApplication.getInstance(), "fpv_value", 3);
            final FpvSwicthActivity a = Robolectric.buildActivity(FpvSwicthActivity.class).setup().get();
            until(() -> a.findViewById(R.id.iv_fpv_high).getVisibility() == View.VISIBLE);  // drone: 720P
            assertEquals(View.GONE, a.findViewById(R.id.iv_fpv_bad).getVisibility());
            assertEquals(2, fpvValue());

            a.findViewById(R.id.rl_fpv_bad).performClick();                                   // 320
            // The drone's answer (event 40) may still be on its way: wait for it, then deliver it.
            until(() -> drone.getFpv() == 2 && CameraBaseParamModel.getInstance().FPV == 2);
            // idle runs the main-looper work that the answer triggers: the pref write, fpvMode and
            // finish.
            idle();
            assertEquals(3, fpvValue());
            assertEquals(2, CameraSettings.fpvMode);
            assertTrue(a.isFinishing());

            // A second screen checks the other direction, where drone code 1 is stored as 2.
            FpvSwicthActivity b = Robolectric.buildActivity(FpvSwicthActivity.class).setup().get();
            b.findViewById(R.id.rl_fpv_high).performClick();                                  // 720P
            until(() -> drone.getFpv() == 1 && CameraBaseParamModel.getInstance().FPV == 1);
            idle();
            assertEquals(2, fpvValue());
        } finally {
            linkDown(drone);
        }
    }

    @Test
    public void tapsWaitForTheLink() {
        AppConfig.droneConnected = false;
        PrefsUtils.put(MyApplication.getInstance(), "fpv_value", 3);
        FpvSwicthActivity a = Robolectric.buildActivity(FpvSwicthActivity.class).setup().get();
        // With no link, the screen starts from the stored 3, so the 320 icon shows without any
        // drone.
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_fpv_bad).getVisibility());
        a.findViewById(R.id.rl_fpv_low).performClick();          // no link: ignored
        assertEquals(3, fpvValue());
        assertFalse(a.isFinishing());
        EventBus.getDefault().post(new EventCenter(2));        // link up
        a.findViewById(R.id.rl_fpv_low).performClick();
        idle();
        // After link-up the same tap goes through: low gives a stored 1 and an fpvMode of 0.
        assertEquals(1, fpvValue());
        assertEquals(0, CameraSettings.fpvMode);
        assertTrue(a.isFinishing());
    }
}
