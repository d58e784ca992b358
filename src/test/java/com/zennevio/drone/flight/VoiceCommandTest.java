/*
 * Robolectric tests of voice control on CameraActivity, run against StubDrone and
 * StubSpeechEngine. setUp grants the record-audio permission, clears the engine's microphone and
 * sets a long silence time-out. It then starts the drone and the activity, and waits until the
 * connection manager reports the link up. The first two tests open the voice popup from btn_voice
 * and feed phrases with StubSpeechEngine.say. They then poll the popup's tip text and the drone's
 * fly state. The third test drives a VoiceCommandController directly, with a proxy listener that
 * logs its callbacks. It goes through the take-off checks on battery, IMU and warnings, and
 * through commands given while flying.
 */
package com.zennevio.drone.flight;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zennevio.drone.DroneLinkSupport;
import com.zennevio.drone.MyApplication;
import com.zennevio.drone.R;
import com.zennevio.drone.activity.CameraActivity;
import com.zennevio.drone.common.config.AppConfig;
import com.zennevio.drone.dialog.VolumeControllViewPop;
import com.zennevio.drone.stub.StubDrone;
import com.zennevio.drone.stub.StubSpeechEngine;
import com.zennevio.drone.utils.FlyStateUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.zennevio.drone.DroneLinkSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Voice commands on the main screen against the stand-in drone and the stand-in speech engine. */
@RunWith(RobolectricTestRunner.class)
public class VoiceCommandTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubDrone drone;
    private ActivityController<CameraActivity> controller;
    private CameraActivity a;

    @Before
    public void setUp() throws Exception {
        // Listening needs this permission; one test later denies it to get error 9.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        StubSpeechEngine.clearMicrophone();
        StubSpeechEngine.silenceTimeoutMs = 60000;                  // no time-out unless a test is silent
        // Static flags shared with other tests; a leftover recording flag would block commands.
        AppConfig.isRecording = AppConfig.isTakingPhoto = false;
        drone = DroneLinkSupport.localDrone();
        controller = Robolectric.buildActivity(CameraActivity.class).setup();
        a = controller.get();
        // Commands sent before the link is up would never reach the drone.
        until(() -> MyApplication.getInstance().connectionManager.isLinkUp());
    }

    @After
    public void tearDown() throws Exception {
        // The same pause, stop, destroy order as in the camera tests; the real-time sleep lets
        // threads post their last work before the looper is drained.
        controller.pause().stop().destroy();
        drone.close();
        Thread.sleep(100);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private PopupWindow openPopup() throws Exception {
        // onClick is called directly with the button view.
        a.onClick(a.findViewById(R.id.btn_voice));
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        // The popup is listening once its tip shows execute_order, and the volume meter is then
        // visible.
        until(() -> tips(pop).equals(a.getString(R.string.execute_order)));
        assertEquals(View.VISIBLE, pop.getContentView().findViewById(R.id.volume_number).getVisibility());
        return pop;
    }

    private static String tips(PopupWindow pop) {
        return ((TextView) pop.getContentView().findViewById(R.id.tv_result_tips)).getText().toString();
    }

    /** Lets a few drone reports (every 50 ms) reach the screen. */
    private static void settle() throws Exception {
        // The check passes only after 250 ms of wall-clock time, so the wait lasts at least that
        // long.
        long end = System.currentTimeMillis() + 250;
        until(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void spokenTakeOffCountsDownAndFliesThenLandLands() throws Exception {
        PopupWindow pop = openPopup();
        StubSpeechEngine.say("请起飞吧");
        // The phrase holds the take-off word, which starts a countdown shown as "起飞(5)"; the drone
        // stays on the ground meanwhile.
        until(() -> tips(pop).equals("起飞(5)"));
        assertEquals(0, drone.getFlyState());
        // Moving the virtual clock 4.5 s runs the countdown down. Take-off is then sent, and the
        // popup closes.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(4500));
        until(() -> drone.getFlyState() == 1);
        assertFalse(pop.isShowing());
        // Lets reports of the new flying state reach the screen before the next popup opens.
        settle();

        PopupWindow pop2 = openPopup();
        // An English phrase also lands the drone and closes its popup.
        StubSpeechEngine.say("get down now");
        until(() -> drone.getFlyState() == 0);
        assertFalse(pop2.isShowing());
    }

    @Test
    public void silenceUnknownWordsAndNoPermissionShowNotRecognized() throws Exception {
        PopupWindow pop = openPopup();
        StubSpeechEngine.say("");                                   // no speech: error 6
        until(() -> tips(pop).equals(a.getString(R.string.not_recognized)));
        // After an error the engine listens again, and the tip returns to execute_order.
        until(() -> tips(pop).equals(a.getString(R.string.execute_order)));   // listening again
        StubSpeechEngine.say("nice weather");                       // no grammar word: error 7
        until(() -> tips(pop).equals(a.getString(R.string.not_recognized)));
        StubSpeechEngine.say("降落");                                // on the ground
        // Landing on the ground is refused with the notakeoff tip instead of being sent.
        until(() -> tips(pop).equals(a.getString(R.string.notakeoff)));
        // The controller is read from the private voicePop field before closing, so it can be
        // checked after the popup has gone.
        Object voice = ReflectionHelpers.getField(ReflectionHelpers.getField(a, "voicePop"), "flightController");
        pop.getContentView().findViewById(R.id.btn_back).performClick();
        assertFalse(pop.isShowing());
        assertFalse(EventBus.getDefault().isRegistered(voice));     // the closed session's controller is gone

        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);   // error 9
        a.onClick(a.findViewById(R.id.btn_voice));
        // Each press builds a new popup, so the latest one is taken again.
        PopupWindow pop3 = shadowOf(app).getLatestPopupWindow();
        until(() -> tips(pop3).equals(a.getString(R.string.not_recognized)));
    }

    @Test
    public void commandWordsAndTakeOffChecks() throws Exception {
        List<String> calls = new ArrayList<>();
        // A dynamic proxy implements the listener. Each call appends the method name, plus ":" and
        // the first argument when that is a String, so the last entry reads like "onFailed:<text>"
        // or "onExit".
        VolumeControllViewPop.SpeechStateListener listener = (VolumeControllViewPop.SpeechStateListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{VolumeControllViewPop.SpeechStateListener.class},
                (p, m, args) -> calls.add(m.getName() + (args != null && args[0] instanceof String ? ":" + args[0] : "")));
        // Built outside any popup, with a null second argument; setListening(true) makes
        // handleCommand act on words.
        VoiceCommandController c = new VoiceCommandController(a, null, MyApplication.getInstance(), a, listener);
        c.setListening(true);
        // The singleton's live map is changed directly; the finally block clears it so entries do
        // not reach other tests.
        Map<Integer, String> warnings = FlyStateUtils.getInstance().getWarningTips();
        try {
            drone.setBattery(8);
            // Waits for a report carrying the new battery level to reach the app.
            settle();
            c.handleCommand("fly up");                               // battery at or under 10 %: the tips popup
            Dialog tip = ShadowDialog.getLatestDialog();
            assertEquals(a.getString(R.string.low_battery_no_takeoff), ((TextView) tip.findViewById(R.id.tv_tip)).getText().toString());
            drone.setBattery(80);
            drone.setImuReady(false);
            settle();
            c.handleCommand("购");                                   // IMU bit of event 126 clear
            assertEquals(a.getString(R.string.imu_preparing), ShadowToast.getTextOfLatestToast());
            drone.setImuReady(true);
            settle();
            // Warning key 3 blocks take-off with the low-battery toast, even at 80 %.
            warnings.put(3, "low");
            c.handleCommand("go");
            assertEquals(a.getString(R.string.low_battery_no_takeoff), ShadowToast.getTextOfLatestToast());
            warnings.clear();
            warnings.put(34, "special");
            // This text is what the tip dialog shows for warning 34.
            AppConfig.takeoffWarning = "Strong wind";
            c.handleCommand("起飞");                                  // only the special warning: its tip
            assertEquals("Strong wind", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip)).getText().toString());
            // With another warning next to 34, take-off is refused with a toast instead of the
            // special tip.
            warnings.put(5, "other");
            c.handleCommand("起飞");
            assertEquals(a.getString(R.string.error_not_take_off), ShadowToast.getTextOfLatestToast());
            warnings.clear();
            // A phrase with no command word gives speak_no_words; the fly state still at 0 shows
            // none of the refused commands took off.
            c.handleCommand("hello");
            assertEquals(a.getString(R.string.speak_no_words), ShadowToast.getTextOfLatestToast());
            assertEquals(0, drone.getFlyState());

            c.handleCommand("go");                                   // lower-case grammar word takes off
            until(() -> drone.getFlyState() == 1);
            settle();
            c.handleCommand("fly up");
            // While flying, the take-off word fails through the listener with dorneisflying1.
            assertEquals("onFailed:" + a.getString(R.string.dorneisflying1), calls.get(calls.size() - 1));
            AppConfig.isRecording = true;
            // Taking a photo while recording fails with isrecording; the flag is reset right
            // after.
            c.handleCommand("cheers");
            assertEquals("onFailed:" + a.getString(R.string.isrecording), calls.get(calls.size() - 1));
            AppConfig.isRecording = false;
            // The count is read first, so the check below expects exactly one new photo.
            int photos = drone.getPhotoCount();
            c.handleCommand("茄子");                                  // photo through the main screen
            until(() -> drone.getPhotoCount() == photos + 1);
            c.handleCommand("back");
            until(() -> drone.getFlyState() == 0);
            // The landing word also ends the session through onExit.
            assertEquals("onExit", calls.get(calls.size() - 1));
        } finally {
            warnings.clear();
            // The countdown is stopped and the controller is unregistered from EventBus, so it
            // cannot act on events posted in later tests.
            c.stopCountdown();
            EventBus.getDefault().unregister(c);
        }
    }
}
