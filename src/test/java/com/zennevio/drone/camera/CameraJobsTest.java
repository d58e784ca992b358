/*
 * Runs whole user flows on the main camera screen. Each test calls linkUp to connect the screen to
 * the drone object, presses buttons with click, and waits with until for the drone's state,
 * on-screen text, a toast or a dialog to match. Shared state lives in static AppConfig flags such
 * as isTakingPhoto, isRecording, isInFlyMode and isConnected, and in the drone object. The drone's
 * setters inject burst settings, low storage, faults, a lost subject and radio loss. idle lets
 * timed steps such as the photo countdown run for a set number of milliseconds, so they can be
 * checked between ticks.
 */
package com.zennevio.drone.camera;

import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zennevio.drone.R;
import com.zennevio.drone.activity.MoreFunParaActivity;
import com.zennevio.drone.common.config.AppConfig;
import com.zennevio.drone.net.DronePackets;
import com.zennevio.drone.stub.StubAssistNow;
import com.zennevio.drone.utils.MediaFileUtils;
import com.zennevio.drone.utils.NetworkUtils;
import com.zennevio.drone.utils.PrefsUtils;
import com.zennevio.drone.widgets.TrackOverlayView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's photo, record, tracking, flight and other controls against the stand-in drone. */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest extends CameraScreen {

    @Test
    public void photoSingleBurstTimerSoundVibrationAndStorageFull() throws Exception {
        linkUp();
        // The presenter's private SoundPool is read through the field helper, so the test can see
        // whether the shutter sound played.
        SoundPool pool = field(presenter, "m_SoundPool");
        click(R.id.btn_take_photo);
        // The status line shows the saved path, and the first shot is IMG_0001.jpg.
        until(() -> text(R.id.tv_status).equals(AppConfig.PHOTO_DIR + "IMG_0001.jpg"));
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.take_pic));
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // One shot gives one vibration of AppConfig.vibrateDuration.
        assertEquals(AppConfig.vibrateDuration, shadowOf(vibrator).getMilliseconds());
        assertFalse(AppConfig.isTakingPhoto);

        click(R.id.btn_sound);                   // shutter sound off
        shadowOf(pool).clearPlayed();
        // Burst mode with 3 is set on the drone and read back with requestCameraParams, which the
        // button label confirms. The next press takes shots 2 to 4, so the status ends on
        // IMG_0004.jpg.
        drone.setPhotoMode(1, 3);                       // the camera set to bursts of 3
        app.droneController.requestCameraParams();
        until(() -> text(R.id.btn_take_photo).equals("Photo ×3"));
        click(R.id.btn_take_photo);
        until(() -> text(R.id.tv_status).equals(AppConfig.PHOTO_DIR + "IMG_0004.jpg"));
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.take_pic));

        click(R.id.btn_photo_mode);              // timer mode: the shot comes 3 s after the press
        click(R.id.btn_take_photo);
        // 2100 ms into the 3-second timer the countdown reads 1 and the drone still has 4 photos.
        // After another 1000 ms the burst of 3 brings the count to 7.
        idle(2100);
        assertEquals("1", text(R.id.tv_countdown));
        assertEquals(4, drone.getPhotoCount());
        idle(1000);
        until(() -> drone.getPhotoCount() == 7);
        // The last vibration length read back is 3 × 420 ms.
        assertEquals(3 * 420, shadowOf(vibrator).getMilliseconds());

        // With only 2 MB free, the next shot ends in the storage-full dialog, and the taking-photo
        // flag is still cleared.
        drone.setStorageMb(2);
        click(R.id.btn_photo_mode);
        click(R.id.btn_take_photo);
        until(() -> dialog(R.string.storage_full) != null);
        assertFalse(AppConfig.isTakingPhoto);
    }

    @Test
    public void recordStartStopErrorAndInStepWithTheDrone() throws Exception {
        linkUp();
        click(R.id.btn_record);
        // Both the drone's recording state and the button label must change before the next press.
        until(() -> drone.isRecording() && text(R.id.btn_record).equals(activity.getString(R.string.stop_record)));
        click(R.id.btn_record);
        until(() -> !drone.isRecording() && text(R.id.btn_record).equals(activity.getString(R.string.record)));

        // Camera fault 5 makes the record start fail with the hardware-error toast and leaves
        // isRecording false. The fault is cleared afterwards so the next recording starts
        // normally.
        drone.setCameraFault(5);
        click(R.id.btn_record);
        until(() -> activity.getString(R.string.photo_hw_erro).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppConfig.isRecording);
        drone.setCameraFault(0);

        // the screen goes while the drone records; the next screen finds it recording and stops it
        click(R.id.btn_record);
        until(drone::isRecording);
        // close and launch replace both controller and activity, and linkUp must run again before
        // the new screen sees the drone.
        close(controller);
        controller = launch();
        activity = controller.get();
        linkUp();
        until(() -> !drone.isRecording());
    }

    @Test
    public void faceTargetAndGestureTrackingWithOverlays() throws Exception {
        linkUp();
        TrackOverlayView overlay = (TrackOverlayView) activity.findViewById(R.id.overlay);
        click(R.id.btn_face);
        // Face tracking sets drone track mode 1 and draws one overlay box.
        until(() -> drone.getTrackMode() == 1 && overlay.getRects().size() == 1);
        drone.setSubjectVisible(false);
        until(() -> activity.getString(R.string.target_lost).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(overlay.getRects().isEmpty());
        assertFalse(AppConfig.isFaceTrack || drone.isTrackEnabled());   // single mode: tracking turned off

        drone.setSubjectVisible(true);
        click(R.id.btn_dual);                    // dual mode keeps tracking enabled after a loss
        assertEquals(activity.getString(R.string.dual_mode), text(R.id.btn_dual));
        // Tracking is enabled on the controller directly before a target is chosen in dual mode.
        app.droneController.setTrackEnabled((byte) 1);
        click(R.id.btn_target);
        // Choosing a target turns on the drone's modules and enables the track button.
        until(() -> drone.isModulesOn() && activity.findViewById(R.id.btn_track).isEnabled());
        assertEquals(1, overlay.getRects().size());
        click(R.id.btn_track);
        until(() -> drone.getTrackMode() == 2);
        drone.setSubjectVisible(false);
        until(() -> activity.getString(R.string.target_lost_tips).equals(ShadowToast.getTextOfLatestToast()));
        // After the loss in dual mode the modules go off and recognizeState returns to 0, but
        // tracking stays enabled on the drone.
        until(() -> !drone.isModulesOn());
        assertEquals(0, AppConfig.recognizeState);
        assertTrue(overlay.getRects().isEmpty() && drone.isTrackEnabled());

        drone.setSubjectVisible(true);                  // gesture tracking, then the vision module's photo
        click(R.id.btn_gesture);
        until(() -> drone.getTrackMode() == 3 && overlay.getRects().size() == 1);
        click(R.id.btn_take_photo);
        until(() -> text(R.id.tv_status).equals(AppConfig.PHOTO_DIR + "IMG_0001.jpg"));
        // A photo taken during gesture tracking (mode 3) ends it: the drone's mode goes back to 0
        // and isGestureTrack clears.
        assertEquals(0, drone.getTrackMode());
        assertFalse(AppConfig.isGestureTrack);
    }

    @Test
    public void flyModeSpeedLandingOpticalFlowTwoControllersAndPeriodicCheck() throws Exception {
        linkUp();
        activity.findViewById(R.id.btn_fly).performClick();   // on the ground the drone stays in its normal mode
        assertTrue(AppConfig.isInFlyMode);
        // The flag set by the press clears once the drone, still on the ground, answers in its
        // normal mode, and the label goes back to fly mode.
        until(() -> !AppConfig.isInFlyMode && text(R.id.btn_fly).equals(activity.getString(R.string.fly_mode)));

        app.commandSender.takeOff();
        until(() -> drone.getFlyState() == 1);
        app.commandSender.sendStretchCommand(20, 15);    // the drone's mode 0x10 keeps the fly mode
        // 16 is the mode 0x10 named in the comment above.
        until(() -> drone.getFlyMode() == 16);
        click(R.id.btn_fly);
        // The sleep lets the drone's reply arrive, and idle(50) lets the screen handle it. Since
        // that reply is mode 16, the fly-mode flag stays set.
        Thread.sleep(300);
        idle(50);                                       // the drone's answer (mode 16) has come back
        assertTrue(AppConfig.isInFlyMode);

        click(R.id.btn_speed);
        click(R.id.btn_speed3);
        // Choosing speed 3 sets it on the drone and hides the speed menu.
        until(() -> drone.getSpeed() == 3);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_speed_menu).getVisibility());

        click(R.id.btn_land);
        // Landing brings the drone to fly state 0, turns tracking off, leaves fly mode and shows
        // the landing status.
        until(() -> drone.getFlyState() == 0 && !drone.isTrackEnabled());
        assertFalse(AppConfig.isInFlyMode);
        assertEquals(activity.getString(R.string.landing), text(R.id.tv_status));

        drone.setOpticalFlow(5);
        // Optical flow value 5 from the drone raises the optical landing note.
        until(() -> dialog(R.string.optical_land_note) != null);
        dialog(R.string.optical_land_note).dismiss();

        // A second local socket sends stick packets to the drone's port, which raises
        // twoGcsDialog. The send sits inside until, so packets keep going until the dialog
        // appears; try-with-resources closes the socket.
        try (DatagramSocket other = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            byte[] beat = DronePackets.build(DronePackets.CMD_STICKS, new byte[8]);
            until(() -> {
                other.send(new DatagramPacket(beat, beat.length, InetAddress.getByName("127.0.0.1"), drone.getPort()));
                return activity.twoGcsDialog != null;
            });
        }
        ((MaterialDialog) dialog(R.string.twogcs_content)).getActionButton(DialogAction.POSITIVE).performClick();
        // Pressing the positive button closes the two-controller dialog and sets the field back to
        // null.
        assertNull(activity.twoGcsDialog);

        drone.setRadioOn(false);
        until(() -> !AppConfig.isConnected);
        AppConfig.isRotating = true;                    // left over: the periodic check ends the control mode
        until(() -> !AppConfig.isRotating);
    }

    @Test
    public void wifiAgpsFlightRecordMoreFunctionsAndExit() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The phone is set to lack 5 GHz support. After the link drops and the screen resumes,
        // 3100 ms of idling brings up the wifi band note.
        shadowOf(wifi).setIs5GHzBandSupported(false);
        linkUp();
        drone.setRadioOn(false);
        until(() -> !AppConfig.isConnected);
        controller.pause().resume();
        idle(3100);
        dialog(R.string.blackphone_wifihz_note).dismiss();
        click(R.id.btn_wifi);
        // The wifi button opens the system Wi-Fi settings.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // agpsUrl is static, so it is saved here and restored in finally; later tests then see the
        // normal address.
        String agpsUrl = AppConfig.agpsUrl;
        try (StubAssistNow server = new StubAssistNow()) {
            AppConfig.agpsUrl = server.getUrl();
            // The user ID and drone type 1 choose the record folder that is checked below as
            // HJ/u42/take/.
            PrefsUtils.put(app, "UserID", "u42");
            AppConfig.droneType = 1;
            controller.pause().resume();                // onResume downloads the AssistNow data (again)
            until(() -> AppConfig.onlineGpsReady);
            drone.setRadioOn(true);
            linkUp();
            // The AssistNow data reaches the drone only after the link is back, and the server
            // sees exactly one download.
            until(() -> drone.getGpsMessages() == 32 + 24 + 5);   // the drone asked; the file went over the link
            assertEquals(1, server.getRequests());
        } finally {
            AppConfig.agpsUrl = agpsUrl;
        }
        File[] records = new File(MediaFileUtils.getUserDir()).listFiles();
        assertNotNull(records);
        assertTrue(MediaFileUtils.getUserDir().endsWith("HJ/u42/take/"));
        // The last file that listFiles returns must be named with 14 digits plus .hj.
        File record = records[records.length - 1];
        assertTrue(record.getName().matches("\\d{14}\\.hj"));
        byte[] address = NetworkUtils.getAddressBytes(), model = NetworkUtils.getPrivateBytes();
        byte[] data = Files.readAllBytes(record.toPath());
        // Checks the record's tail: the address bytes sit just before the final model.length
        // bytes, which are the private bytes.
        assertArrayEquals(address, Arrays.copyOfRange(data, data.length - address.length - model.length, data.length - model.length));

        click(R.id.btn_more);
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoreFunParaActivity.class.getName(), more.getComponent().getClassName());
        // Opening more functions starts MoreFunParaActivity and sets isInMoreFunctions.
        assertTrue(AppConfig.isInMoreFunctions);

        click(R.id.btn_record);                         // exit while recording: confirm, then the screen ends
        until(drone::isRecording);
        click(R.id.btn_exit);
        ((MaterialDialog) dialog(R.string.record_exit_confirm)).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the exit dialog finishes the screen and clears isRecording.
        assertTrue(activity.isFinishing());
        assertFalse(AppConfig.isRecording);
    }
}
