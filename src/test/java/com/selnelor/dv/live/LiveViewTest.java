/*
 * Exercises the live view's main screen against StubCamera, which is served on a local port and
 * reached over a simulated camera network. Each test opens MainActivity and waits for the first
 * status poll. Where a test needs the app to keep the state it has read, it then stops the
 * repeating poll, so only its own clicks, pushes or explicit reads change that state. Checks cover
 * the info bar's figures, recording with its timer and saved prompt, and the mapping of the
 * camera's failure replies to messages. They also cover the mode and capture popups, pushed events
 * from MessageService, and the keep-alive and Wi-Fi-loss paths that close the screen.
 */
package com.selnelor.dv.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.res.AppResource.Id;
import com.app.res.AppResource.IdRes;
import com.selnelor.dv.CameraRule;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.devicemanage.DeviceStartTest;
import com.selnelor.dv.net.KeepAliveService;
import com.selnelor.dv.net.MessageService;
import com.selnelor.dv.stub.StubCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Timer;

/**
 * The live view (status, shutter and record, work modes, pushed events) against the stand-in camera, and the camera's
 * error codes as messages.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
    @Rule public CameraRule camera = new CameraRule();
    private final Context ctx = RuntimeEnvironment.getApplication();
    private StubCamera cam;

    @Before
    public void setUp() throws Exception {
        cam = camera.cam;
        // Pointing the RTSP port at the camera rule's server lets the player's live session reach
        // it.
        DV.rtspPort = cam.getPort();
        DeviceStartTest.onCameraWifi(ctx, "himc_dv");
    }

    @After
    public void tearDown() {
        // KeepAliveService's timings are static and one test shortens them, so restoring 3000 and
        // 3 keeps later tests on the usual values.
        KeepAliveService.PERIOD = 3000;
        KeepAliveService.MAX_MISSES = 3;
    }

    /** Opens the live view and waits for its first status poll to reach the info bar. */
    private MainActivity open() throws Exception {
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An empty resolution text means no status answer has been shown yet.
        CameraRule.idleUntil(() -> text(a, Id.tvResolution).length() > 0);
        return a;
    }

    /** Views of the portrait bars (both orientations' bars are in the layout). */
    @SuppressWarnings("unchecked")
    private static <T extends View> T v(MainActivity a, int id) {
        // Scoping the lookup to layoutFragPort avoids picking the landscape bar's view that has
        // the same id.
        return (T) a.findViewById(Id.layoutFragPort).findViewById(id);
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) v(a, id)).getText().toString();
    }

    /** Stops the 5 s status poll, so the app keeps the card state it has read. */
    private static void stopPoll(MainActivity a) {
        ((Timer) ReflectionHelpers.getField(a, "timer")).cancel();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void statusPollFillsInfoBarAndPlayerOpensLiveStream() throws Exception {
        cam.setBattery(60, false);
        MainActivity a = open();
        assertEquals("1080P30", text(a, Id.tvResolution));
        assertEquals("2.0G/30.0G", text(a, Id.tvStorageAvailable));
        ProgressBar pb = v(a, Id.pbStorgeUsageVolume);
        // Max and progress are the shown sizes in units of 1/1024 G: 30.0 × 1024 = 30720 and 2.0 ×
        // 1024 = 2048.
        assertEquals(30720, pb.getMax());
        assertEquals(2048, pb.getProgress());
        // The battery drawable's level carries the 60 that was set on the camera.
        assertEquals(60, ((ImageView) v(a, Id.ivBatteryCapacity)).getDrawable().getLevel());

        SurfaceView surface = (SurfaceView) a.findViewById(Id.surfaceView);
        SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Robolectric never creates the surface itself, so each callback is called by hand. The
        // player then opens the stream, and the camera counts exactly one live session.
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
            cb.surfaceCreated(holder);
        CameraRule.idleUntil(() -> cam.getLiveSessionCount() == 1);
    }

    @Test
    public void shutterRecordsWithTimerThenSavesAndFullCardIsRefused() throws Exception {
        MainActivity a = open();
        // With the poll stopped, workState changes only through the shutter clicks below.
        stopPoll(a);
        v(a, Id.ivCommand).performClick();
        CameraRule.idleUntil(() -> G.dv.workState == 0);
        assertEquals(StubCamera.STATE_RECORD, cam.getState());
        assertEquals(View.VISIBLE, v(a, Id.ivRecordSign).getVisibility());
        // Advancing the main looper's clock by 2100 ms puts two whole seconds on the record timer,
        // shown as 00:00:02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("00:00:02", text(a, Id.tvRecordTime));

        v(a, Id.ivCommand).performClick();
        // The second click stops recording. workState 3, the saved prompt and sign, and
        // VID_0001.MP4 on the camera all follow from the stop.
        CameraRule.idleUntil(() -> G.dv.workState == 3);
        assertEquals(ctx.getString(IdRes.saved), ((TextView) a.findViewById(Id.tvPrompt)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(Id.ivSavedSign).getVisibility());
        assertTrue(cam.getFileNames().contains("VID_0001.MP4"));

        // the next poll reads the full card: refused before anything is sent
        cam.fillSdCard();
        // Because the poll is stopped, the card state is read by calling getSdCardInfo directly,
        // and a one-second idle lets its answer land before the click.
        G.dv.getSdCardInfo();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v(a, Id.ivCommand).performClick();
        assertEquals(ctx.getString(IdRes.sd_full), toast());
        // The camera stays idle, which shows that no record command reached it.
        assertEquals(StubCamera.STATE_IDLE, cam.getState());
    }

    @Test
    public void cameraErrorCodesBecomeTheirMessages() throws Exception {
        MainActivity a = open();
        stopPoll(a);
        cam.fillSdCard(); // the app still has the card as fine
        v(a, Id.ivCommand).performClick();
        // Here the command is sent, and the camera's no-space reply becomes its message. The
        // shutter is enabled again afterwards.
        CameraRule.idleUntil(() -> ctx.getString(IdRes.error_record_no_space).equals(toast()));
        assertTrue(v(a, Id.ivCommand).isEnabled());

        cam.removeSdCard();
        v(a, Id.ivCommand).performClick();
        // A missing card reported by the camera gives error_no_sd, unlike the no_sd_card shown
        // when the app already knows the card is gone.
        CameraRule.idleUntil(() -> ctx.getString(IdRes.error_no_sd).equals(toast()));

        cam.insertSdCard();
        assertEquals(0, G.dv.setWorkMode(12)); // continuous photo has no command: the camera refuses it
        v(a, Id.ivCommand).performClick();
        CameraRule.idleUntil(() -> ctx.getString(IdRes.error_snapshot_param_error).equals(toast()));

        cam.stop(); // no answer at all
        v(a, Id.ivCommand).performClick();
        CameraRule.idleUntil(() -> ctx.getString(IdRes.operation_failed).equals(toast()));
        // With no reply at all, the generic operation_failed message is shown and workState ends
        // at 3.
        assertEquals(3, G.dv.workState);
    }

    @Test
    public void workModeMenuSetsModeAndCapturePopupShowsOnlyListedValues() throws Exception {
        MainActivity a = open();
        // The mode menu opens as a popup window, taken from Robolectric's latest popup.
        v(a, Id.layoutSetMode).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(Id.slaveModeMultiTimelapse).performClick();
        // Picking a row closes the menu before the mode change is confirmed, and the wait needs
        // both the camera and G.dv to reach 11.
        assertFalse(menu.isShowing());
        CameraRule.idleUntil(() -> cam.getMode() == 11 && G.dv.mode == 11);

        v(a, Id.layoutSetCapture).performClick();
        View rows = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // the camera offers 1S,3S,5S,10S,30S,1MIN
        for (int id : new int[] {Id.layoutRowTime_1, Id.layoutRowTime_3, Id.layoutRowTime_5, Id.layoutRowTime_10,
                Id.layoutRowTime_30, Id.layoutRowTime_60})
            assertEquals(View.VISIBLE, rows.findViewById(id).getVisibility());
        // Only intervals the camera lists get visible rows, so 15 s and 45 s stay hidden.
        assertEquals(View.GONE, rows.findViewById(Id.layoutRowTime_15).getVisibility());
        assertEquals(View.GONE, rows.findViewById(Id.layoutRowTime_45).getVisibility());
        // The tick sits on 5 s, the interval in use before the change.
        assertEquals(View.VISIBLE, rows.findViewById(Id.ivTime5Selected).getVisibility());

        rows.findViewById(Id.layoutRowTime_10).performClick();
        // The caption is built from format_timelpase with the chosen 10. The same value is stored
        // in the preferences and sent to the camera as "10S" under mode 11.
        CameraRule.idleUntil(() -> ctx.getString(IdRes.format_timelpase, 10).equals(text(a, Id.tvCaptureInfo)));
        assertEquals(10, G.dv.prefer.timelapseInterval);
        assertEquals("10S", cam.getParam(11, 2));
    }

    @Test
    public void pushedEventsSyncModeAndCard() throws Exception {
        MainActivity a = open();
        stopPoll(a);
        // Starting MessageService makes it connect for pushes, and awaitPushClient waits up to
        // 5000 ms for that client.
        ServiceController<MessageService> push = Robolectric.buildService(MessageService.class).create().startCommand(0, 1);
        assertTrue(cam.awaitPushClient(5000));

        cam.switchMode(22); // the camera's own mode button
        // With the poll stopped, the mode can only arrive by push, and the mode icon's level is
        // set to the mode number.
        CameraRule.idleUntil(() -> G.dv.mode == 22);
        assertEquals(22, ((ImageView) v(a, Id.ivModeMenu)).getDrawable().getLevel());

        cam.removeSdCard(); // event 5
        // A card-removal push clears sdCardInfo and shows its own toast.
        CameraRule.idleUntil(() -> G.dv.sdCardInfo == null);
        assertEquals(ctx.getString(IdRes.event_sdcard_not_exist), toast());
        v(a, Id.ivCommand).performClick();
        // With sdCardInfo cleared, the click is answered locally with no_sd_card rather than with
        // a camera error.
        assertEquals(ctx.getString(IdRes.no_sd_card), toast());
        // Destroying the service closes the push connection before the next test.
        push.destroy();
    }

    @Test
    public void lostCameraOrLostWifiClosesLiveView() throws Exception {
        // Short timings let the keep-alive miss limit be reached within a few idle steps.
        KeepAliveService.PERIOD = 50;
        KeepAliveService.MAX_MISSES = 2;
        MainActivity a = open();
        ServiceController<KeepAliveService> alive = Robolectric.buildService(KeepAliveService.class).create().startCommand(0, 1);
        // 200 ms covers four 50 ms periods with the camera answering, so the view must still be
        // open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(a.isFinishing());
        // Once the camera stops answering, the misses must finish the activity.
        cam.stop();
        CameraRule.idleUntil(a::isFinishing);
        alive.destroy();

        // A second activity gets a Wi-Fi broadcast whose NetworkInfo is DISCONNECTED, and that
        // alone must close it.
        MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent lost = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        lost.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        ctx.sendBroadcast(lost);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(b.isFinishing());
    }
}
