/*
 * Exercises MoreFunParaActivity, whose five tabs hold fragments with sub-pages and a back arrow.
 * setUp marks the drone connected and unlocked through static flags, and open builds the activity
 * with optional tab and page extras. tap, click and dialog act on the screen and drain the main
 * looper. The tests walk tabs and sub-pages, check the controller red dot and an EventBus event
 * that locks the tabs, and guard leaving during a download or a calibration. One test lets a
 * download finish after the screen is destroyed, using DroneUpdateServer and, where device info is
 * needed, a linked StubDrone.
 */
package com.zennevio.drone.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.zennevio.drone.DroneConnectionState;
import com.zennevio.drone.R;
import com.zennevio.drone.bean.DobbyOSVersionInfo;
import com.zennevio.drone.bean.EventCenter;
import com.zennevio.drone.common.config.AppConfig;
import com.zennevio.drone.config.ServerConfig;
import com.zennevio.drone.manager.SessionManager;
import com.zennevio.drone.standin.DroneUpdateServer;
import com.zennevio.drone.stub.StubDrone;
import com.zennevio.drone.utils.DeviceTypeUtils;
import com.zennevio.drone.utils.PrefsUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Collections;

import static com.zennevio.drone.DroneLinkSupport.click;
import static com.zennevio.drone.DroneLinkSupport.idle;
import static com.zennevio.drone.DroneLinkSupport.linkDown;
import static com.zennevio.drone.DroneLinkSupport.linkUp;
import static com.zennevio.drone.DroneLinkSupport.shownText;
import static com.zennevio.drone.DroneLinkSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Device settings (MoreFunParaActivity, the "more functions" screen): tabs, sub-pages, red dots, locks, guards. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsActivityTest {
    /**
     * Application context, used for intents, preferences and system services.
     */
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // These static flags are shared with the activity and with other tests. They are set here
        // because closing a link clears them.
        AppConfig.droneConnected = true;
        DroneConnectionState.connected = true;
        // Both locks are off, so no tab starts disabled and the calibrate tab opens first.
        AppConfig.settingsLocked = AppConfig.connectLocked = false;
    }

    private MoreFunParaActivity open(int tab) {
        return open(tab, 0);
    }

    /** Opens the screen on a tab and, in "more", on a page (0 drone OS, 1 OTA, 2 controller). */
    private MoreFunParaActivity open(int tab, int page) {
        Intent intent = new Intent(app, MoreFunParaActivity.class);
        // A negative tab sends no extras and leaves the starting tab to the activity.
        if (tab >= 0) intent.putExtra("deviceWhichFragment", tab).putExtra("otherWhichFragment", page);
        MoreFunParaActivity a = Robolectric.buildActivity(MoreFunParaActivity.class, intent).setup().get();
        // Drains the main looper so that the fragment transactions from setup are done before the
        // caller reads views.
        idle();
        return a;
    }

    private static String title(MoreFunParaActivity a) {
        return ((TextView) a.findViewById(R.id.device_setting_fragment_title)).getText().toString();
    }

    private static void tap(MoreFunParaActivity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * Fails unless the latest dialog is showing with exactly this content, and returns it so that
     * the caller can press a button.
     */
    private static MaterialDialog dialog(String content) {
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(content, d.getContentView().getText().toString());
        return d;
    }

    @Test
    public void tabsSwitchFragmentsAndSubPagesGoBack() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // A single scanned controller network, so the connect tab's Wi-Fi list has RC-1234 to
        // pick.
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("RC-1234", "00:11:22:33:44:55", "[WPA2-PSK]", -40, 2412)));
        MoreFunParaActivity a = open(-1);
        assertEquals("Calibrate", title(a));                  // connected and unlocked: calibrate tab
        assertNotNull(shownText(a, R.string.rc_calibrate_start));

        tap(a, R.id.rb_settings_new_drone);
        assertEquals("Flight control", title(a));
        assertTrue(a.findViewById(R.id.rb_settings_new_drone).isSelected());
        click(a, R.string.fly_control_mode);                 // remote-controller mode page
        assertEquals("Control mode", title(a));
        click(a, R.string.control_safe_rocker);
        // Picking this mode is expected to set DeviceTypeUtils' device type to 3.
        assertEquals(3, DeviceTypeUtils.getDeviceType());
        tap(a, R.id.iv_back);
        assertEquals("Flight control", title(a));
        // Back returns to the tab's top page, where the back arrow is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.iv_back).getVisibility());
        click(a, R.string.setting_modify_drone_wifi);
        assertEquals("Rename drone Wi-Fi", title(a));
        assertNotNull(shownText(a, R.string.wifi_new_name));

        tap(a, R.id.rb_settings_new_connect);
        click(a, R.string.setting_connect_rc_wifi);          // Wi-Fi list, then the password page
        click(a, "RC-1234");
        assertEquals("RC-1234", title(a));
        assertNotNull(shownText(a, R.string.wifi_connect));
        tap(a, R.id.iv_back);                                // back from the password page: the list
        assertEquals("Controller Wi-Fi", title(a));
        click(a, R.string.Setting_wifi_other2);
        assertEquals("Other Wi-Fi", title(a));
        tap(a, R.id.iv_back);
        // Two backs are needed: the first goes from Other Wi-Fi to the list, the second from the
        // list to the tab.
        tap(a, R.id.iv_back);                                // back from the list: the connect tab
        assertEquals("Connection", title(a));

        tap(a, R.id.rb_settings_new_camera);
        click(a, R.string.fpv_resolution);
        // Some entries open a separate activity instead of a sub-page, and the next started
        // activity shows which one.
        assertEquals(FpvSwicthActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        tap(a, R.id.rb_settings_new_more);
        assertEquals("More", title(a));
        click(a, R.string.fly_info);
        assertEquals(FlyInfoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void redDotFollowsTheControllerCheckAndDroneModeLocksTabs() {
        // Seeds the stored flag so that the dot is visible on entry.
        PrefsUtils.put(app, "isShowRCFTPRedDot", true);                   // a controller package seen before
        // Tab 4, page 2: the more tab, opened on the controller page.
        MoreFunParaActivity a = open(4, 2);
        View dot = a.findViewById(R.id.iv_other_dot);
        assertEquals(View.VISIBLE, dot.getVisibility());
        click(a, R.string.upgrade_check);                                  // no controller package: the dot goes
        assertEquals(View.GONE, dot.getVisibility());

        int[] tabs = {R.id.rb_settings_new_compass, R.id.rb_settings_new_drone, R.id.rb_settings_new_camera,
                R.id.rb_settings_new_connect, R.id.rb_settings_new_more};
        // An event with code 42 and byte 3 disables all five tabs, and byte 2 enables them again.
        // Each state is asserted straight after the post.
        EventBus.getDefault().post(new EventCenter<>(42, (byte) 3));   // a flying mode: every tab locked
        for (int id : tabs) assertFalse(a.findViewById(id).isEnabled());
        EventBus.getDefault().post(new EventCenter<>(42, (byte) 2));
        for (int id : tabs) assertTrue(a.findViewById(id).isEnabled());
    }

    @Test
    public void upgradeAndCalibrationPagesGuardLeaving() throws Exception {
        // Local HTTP update server that serves the published package and records each query.
        DroneUpdateServer server = new DroneUpdateServer();
        server.start();
        StubDrone drone = linkUp();
        try {
            ServerConfig.baseUrl = server.baseUrl();
            // A 48 KiB package of zeros is published. chunkDelay 100 slows its download so that it
            // is still running when another tab is tapped.
            server.publish(new DroneUpdateServer.Package(0, 120, "1.2.0", "take_os.bin", new byte[48 * 1024], 0, "fixes"));
            server.chunkDelay = 100;
            // Product name stored for the connected drone. Checking the other two drones must
            // leave it unchanged.
            PrefsUtils.put(app, "droneProductName", "TAKE");
            drone.setOsVersion(100);
            final MoreFunParaActivity a = open(4);                         // asks the drone for its device info
            // The drone's device-info reply is what sets SessionManager's OS version to 100.
            until(() -> SessionManager.latestDobbyOSVersion == 100);
            assertEquals("More", title(a));
            click(a, R.string.upgrade_check);
            until(() -> a.findViewById(R.id.iv_other_dot).getVisibility() == View.VISIBLE);   // newer OS on the server
            // The first query carries module 0 and the drone's version 100 as vname.
            assertEquals("0", server.queries.get(0).get("module"));
            assertEquals("100", server.queries.get(0).get("vname"));
            until(() -> server.queries.size() == 3);                       // then the other two drones
            assertEquals("TAKE", PrefsUtils.get(app, "droneProductName", ""));   // still the connected one

            click(a, R.string.upgrade_start);                              // downloading = upgrading
            tap(a, R.id.rb_settings_new_drone);
            // Leaving while the download runs asks for confirmation and stays on More until the
            // positive button is pressed.
            MaterialDialog d = dialog(a.getString(R.string.upgrade_switch_confirm));
            assertEquals("More", title(a));
            d.getActionButton(DialogAction.POSITIVE).performClick();
            idle();
            assertEquals("Flight control", title(a));

            // With no delay, the next download finishes quickly.
            server.chunkDelay = 0;
            tap(a, R.id.rb_settings_new_more);                             // a new "more" page
            click(a, R.string.upgrade_start);
            until(() -> shownText(a, R.string.upgrade_file_ok) != null);   // downloaded, MD5 checked
            // Back after a finished download leaves at once, since no upgrade is running.
            a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(a.isFinishing());                                   // not upgrading: leaves at once
        } finally {
            server.stop();
            // Runs even when an assert fails, so the server and the link are stopped before the
            // calibration part and the next test.
            linkDown(drone);
        }

        AppConfig.droneConnected = DroneConnectionState.connected = true;   // closing the link cleared them
        MoreFunParaActivity c = open(-1);
        // Once calibration has started, the exit button asks first, and the activity finishes only
        // after confirmation.
        click(c, R.string.rc_calibrate_start);
        tap(c, R.id.device_setting_exit);
        MaterialDialog d = dialog(c.getString(R.string.rc_calibrate_exit_confirm));
        assertFalse(c.isFinishing());
        d.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(c.isFinishing());
    }

    @Test
    public void downloadGoesOnAfterTheScreenIsClosed() throws Exception {
        DroneUpdateServer server = new DroneUpdateServer();
        server.start();
        try {
            ServerConfig.baseUrl = server.baseUrl();
            server.publish(new DroneUpdateServer.Package(0, 120, "1.2.0", "take_os.bin", new byte[48 * 1024], 0, "fixes"));
            server.chunkDelay = 50;
            // Stores a package as a previous check would have, with URL, file name and MD5, so the
            // download can start without a check.
            DobbyOSVersionInfo info = new DobbyOSVersionInfo();            // the package a check stored
            info.downLoadUrl = server.baseUrl() + "/Apps/file/0/take_os.bin";
            info.fileName = "take_os.bin";
            // BigInteger(1, digest) reads the 16 digest bytes as an unsigned number, and %032x
            // pads leading zeros so that the hex string always has 32 digits.
            info.md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(new byte[48 * 1024])));
            PrefsUtils.put(app, "serverOSversion", new Gson().toJson(info));
            ActivityController<MoreFunParaActivity> controller = Robolectric.buildActivity(MoreFunParaActivity.class,
                    new Intent(app, MoreFunParaActivity.class).putExtra("deviceWhichFragment", 4)).setup();
            MoreFunParaActivity a = controller.get();
            click(a, R.string.upgrade_start);
            // Right after the start, the progress line reads upgrade_percent with 0. The view is
            // held here before the activity is destroyed.
            TextView progress = shownText(a, a.getString(R.string.upgrade_percent, 0));
            // Destroying the activity must not stop the download, so the held TextView still
            // receives the finished text.
            controller.pause().stop().destroy();                           // progress still comes to the page
            until(() -> progress.getText().toString().equals(a.getString(R.string.upgrade_file_ok)));
        } finally {
            server.stop();
        }
    }
}
