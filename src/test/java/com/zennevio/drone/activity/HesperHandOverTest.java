/*
 * Robolectric test of the hand-over from the launcher's CameraActivity to HesperCameraActivity
 * when the drone reports type 2. It waits for the first screen to finish, builds the activity that
 * screen started with the same intent, and only then destroys the first, so the link stays up
 * across the switch. Success means the Hesper screen shows the drone's battery, receives more than
 * two video frames on that link, and starts no further screen.
 */
package com.zennevio.drone.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zennevio.drone.DroneLinkSupport;
import com.zennevio.drone.MyApplication;
import com.zennevio.drone.R;
import com.zennevio.drone.common.config.AppConfig;
import com.zennevio.drone.stub.StubDrone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.zennevio.drone.DroneLinkSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A Hesper drone: the launcher's main screen hands over to the Hesper screen, which keeps the one link and video. */
@RunWith(RobolectricTestRunner.class)
public class HesperHandOverTest {

    @Test
    public void hesperDroneGetsItsScreenOnTheSameLink() throws Exception {
        StubDrone drone = DroneLinkSupport.localDrone();
        // Type 2 is the drone type that makes the launcher screen hand over.
        drone.setType(2);
        AppConfig.isConnected = false;
        // This is the same launcher intent the system sends when the app is opened from the home
        // screen.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), CameraActivity.class.getName());
        ActivityController<CameraActivity> first = Robolectric.buildActivity(CameraActivity.class, main).setup();
        ActivityController<HesperCameraActivity> next = null;
        try {
            until(() -> first.get().isFinishing());                  // after the link's device info
            Intent started = shadowOf(first.get()).getNextStartedActivity();
            assertEquals(HesperCameraActivity.class.getName(), started.getComponent().getClassName());
            next = Robolectric.buildActivity(HesperCameraActivity.class, started).setup();
            first.pause().stop().destroy();                           // the old screen goes after the new one is up
            HesperCameraActivity h = next.get();
            TextView battery = (TextView) h.findViewById(R.id.tv_battery);
            // Both conditions must hold at once: the telemetry and the video frames reach the new
            // screen after the old one is gone.
            until(() -> battery.getText().toString().equals("Battery 80%") && h.getFrameSink().getFrameCount() > 2);
            assertTrue(MyApplication.getInstance().connectionManager.isLinkUp());
            assertEquals(View.VISIBLE, h.findViewById(R.id.ll_top_bar).getVisibility());
            assertNull(shadowOf(h).getNextStartedActivity());        // the Hesper screen does not hand over again
        } finally {
            (next != null ? next : first).pause().stop().destroy();
            drone.close();
            // Gives the link threads time to post their last callbacks, which the main looper then
            // runs.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
