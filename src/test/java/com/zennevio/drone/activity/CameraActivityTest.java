/*
 * Starts the app's launcher activity against a StubDrone on 127.0.0.1. It checks what startup sets
 * up, how the screen follows the control link as the drone's radio or the phone's network goes
 * away and comes back, and that live video is decoded onto the FPV view. setUp points AppConfig at
 * the drone, lowers ConnectionManager.LINK_TIMEOUT and builds the activity from the manifest's
 * MAIN/LAUNCHER entry. tearDown destroys the activity, closes the drone and drains the main
 * looper, and until idles the looper in 20 ms steps for up to 10 s.
 */
package com.zennevio.drone.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennevio.drone.DroneLinkSupport;
import com.zennevio.drone.MyApplication;
import com.zennevio.drone.R;
import com.zennevio.drone.bean.CameraBaseParamModel;
import com.zennevio.drone.common.config.AppConfig;
import com.zennevio.drone.manager.ConnectionManager;
import com.zennevio.drone.receiver.NetStateReceiver;
import com.zennevio.drone.stub.StubDrone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drone app from its launcher against the stand-in drone: start, control link, live video. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    private StubDrone drone;
    private ActivityController<CameraActivity> controller;
    private CameraActivity activity;

    @Before
    public void setUp() throws Exception {
        drone = DroneLinkSupport.localDrone();
        // Cleared so that the waits below start from a disconnected state, whatever an earlier
        // test left in this static.
        AppConfig.isConnected = false;
        // Set before the activity starts the link, so the radio-off drop in
        // linkConnectsDropsAndComesBack shows within until's limit.
        ConnectionManager.LINK_TIMEOUT = 600;
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        String launcher = null;
        // The last launcher in the app's own package wins. The assert then proves the manifest
        // launches CameraActivity.
        for (ResolveInfo r : launchers) {
            if (r.activityInfo.name.startsWith("com.zennevio.")) launcher = r.activityInfo.name;
        }
        assertEquals(CameraActivity.class.getName(), launcher);
        controller = Robolectric.buildActivity(CameraActivity.class, main.setClassName(RuntimeEnvironment.getApplication(), launcher)).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();   // closes the link
        drone.close();
        // Gives the link's threads time to post their last events before the looper is drained.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle(); // deliver what the link posted, so EventBus's poster is free again
    }

    private static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before any idling, so a condition that already holds returns at
        // once. The 10 s limit is checked only after a false result.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private boolean shown(int id) {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both count as hidden.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void startSetsUpAppAndScreen() {
        MyApplication app = MyApplication.getInstance();
        // getInstance, getApplication and the activity's app field must all be the same object.
        assertTrue(app == activity.getApplication() && activity.app == app);
        assertNotNull(app.droneController);
        // Storage paths are set, and the photo folder lies under the root path.
        assertTrue(AppConfig.rootPath.length() > 0 && AppConfig.PHOTO_DIR.startsWith(AppConfig.rootPath));
        assertTrue(app.connectionManager.isStarted());
        boolean registered = false;
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Any registered NetStateReceiver counts, and |= keeps the flag once it is set.
            registered |= w.broadcastReceiver instanceof NetStateReceiver;
        }
        assertTrue(registered);
    }

    @Test
    public void linkConnectsDropsAndComesBack() throws Exception {
        // These are waits rather than asserts, because the link comes up on other threads.
        until(() -> AppConfig.isConnected && shown(R.id.ll_right_menu));
        assertFalse(shown(R.id.tv_unconnected));
        // The battery text and the camera parameter are filled from what the drone sends back.
        until(() -> ((TextView) activity.findViewById(R.id.tv_battery)).getText().toString().equals("Battery 80%"));
        until(() -> CameraBaseParamModel.getInstance().FPV == 1);   // camera params answered
        until(() -> ((TextView) activity.findViewById(R.id.tv_status)).getText().toString()
                .equals(activity.getString(R.string.network_connect)));  // first report → presenter → screen
        assertTrue(drone.isConnected());

        // With the radio off, the app must lose the link: the unconnected label shows, the top bar
        // hides and a timeout dialog opens.
        drone.setRadioOn(false);
        until(() -> !AppConfig.isConnected);
        assertTrue(shown(R.id.tv_unconnected));
        assertFalse(shown(R.id.ll_top_bar));
        Dialog timeout = ShadowDialog.getLatestDialog();
        assertTrue(timeout.isShowing());
        assertEquals(activity.getString(R.string.timeout_content),
                ((TextView) timeout.findViewById(com.afollestad.materialdialogs.R.id.md_content)).getText().toString());
        // The drone's first stick channel reads 1500 once the link is lost.
        assertEquals(1500, drone.getSticks()[0]);

        drone.setRadioOn(true);
        until(() -> AppConfig.isConnected && shown(R.id.ll_top_bar));
        assertFalse(shown(R.id.tv_unconnected));
        // Reconnecting closes that same timeout dialog.
        assertFalse(timeout.isShowing());

        // the phone's network going away (NetStateReceiver) drops the link too; the drone's next packet restores it
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network plus the connectivity broadcast is what NetStateReceiver sees as
        // the phone going offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A new dialog, not the earlier one, reports this drop. The next wait needs the link back
        // and that dialog closed.
        until(() -> ShadowDialog.getLatestDialog() != timeout);
        until(() -> AppConfig.isConnected && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void liveVideoIsDecodedOntoTheScreen() throws Exception {
        // The decoder must have been created exactly once, and more than two frames must have
        // reached the activity's frame sink.
        until(() -> MyApplication.decoderInitCount.get() == 1 && activity.getFrameSink().getFrameCount() > 2);
        ImageView fpv = (ImageView) activity.findViewById(R.id.iv_fpv);
        until(() -> fpv.getDrawable() instanceof BitmapDrawable);
        Bitmap frame = ((BitmapDrawable) fpv.getDrawable()).getBitmap();
        // Frames are expected to be 176 by 144. Pixels sampled near the left and right edges are
        // told apart by colour thresholds, red on the left and yellow on the right.
        assertEquals(176, frame.getWidth());
        assertEquals(144, frame.getHeight());
        int leftBar = frame.getPixel(8, 8), rightBar = frame.getPixel(170, 140);
        assertTrue(Color.red(leftBar) > 200 && Color.green(leftBar) < 40);     // red bar
        assertTrue(Color.red(rightBar) > 200 && Color.green(rightBar) > 200 && Color.blue(rightBar) < 60); // yellow bar
    }
}
