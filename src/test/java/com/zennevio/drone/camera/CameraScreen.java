/*
 * Base class for Robolectric tests of CameraActivity against the StubDrone from
 * DroneLinkSupport.localDrone. Before each test it resets the static AppConfig flags, shortens
 * ConnectionManager.LINK_TIMEOUT and starts the drone. It then launches the activity and reads its
 * private presenter by reflection. After each test it tears the activity down and closes the
 * drone. Subclasses wait with until, which advances the main looper and also sleeps in real time,
 * so both posted UI work and background threads move on. click waits past the 500 ms fast-click
 * window before each press.
 */
package com.zennevio.drone.camera;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zennevio.drone.DroneLinkSupport;
import com.zennevio.drone.MyApplication;
import com.zennevio.drone.activity.CameraActivity;
import com.zennevio.drone.common.config.AppConfig;
import com.zennevio.drone.manager.ConnectionManager;
import com.zennevio.drone.stub.StubDrone;
import com.zennevio.drone.utils.PrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** The main camera screen opened from its launcher intent against the stand-in drone, for its tests. */
abstract class CameraScreen {
    StubDrone drone;
    ActivityController<CameraActivity> controller;
    CameraActivity activity;
    CameraPresenterImpl presenter;
    MyApplication app;

    @Before
    public void open() throws Exception {
        // AppConfig fields are static and outlive a test in the same JVM, so every flag the screen
        // reads is reset before launch; otherwise one test's recording or tracking state would
        // leak into the next.
        AppConfig.isConnected = AppConfig.isRecording = AppConfig.isTakingPhoto = AppConfig.isTimerPhoto = false;
        AppConfig.isFaceTrack = AppConfig.isGestureTrack = AppConfig.isTargetSelected = AppConfig.isTrackStarted = false;
        AppConfig.isInFlyMode = AppConfig.isRotating = AppConfig.onlineGpsReady = false;
        AppConfig.isSinglePhoto = true;
        AppConfig.isBurstPhoto = false;
        AppConfig.recognizeState = 0;
        // Static, and set before launch so the shorter time-out is already in place when the
        // screen starts its connection.
        ConnectionManager.LINK_TIMEOUT = 600;
        app = (MyApplication) RuntimeEnvironment.getApplication();
        PrefsUtils.put(app, "photoViberator", true);
        // The drone is started before the activity so the connection made during setup has
        // something to reach.
        drone = DroneLinkSupport.localDrone();
        controller = launch();
        activity = controller.get();
        // presenter is a private field, read with the reflective field helper below.
        presenter = field(activity, "presenter");
        // Toasts raised while launching are cleared so a test only sees its own.
        ShadowToast.reset();
    }

    ActivityController<CameraActivity> launch() {
        // An explicit component plus MAIN and LAUNCHER starts the screen the way the home screen
        // would; setup() then runs create, start, resume and makes it visible.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, CameraActivity.class.getName());
        return Robolectric.buildActivity(CameraActivity.class, main).setup();
    }

    @After
    public void close() throws Exception {
        close(controller);
        drone.close();
        AppConfig.onlineGpsReady = AppConfig.isRecording = AppConfig.isTakingPhoto = false;
    }

    static void close(ActivityController<CameraActivity> c) throws Exception {
        // Lifecycle calls run in order pause, stop, destroy, as Robolectric expects.
        c.pause().stop().destroy();
        // A short real-time pause lets background threads post their last messages before the main
        // looper is drained below.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();   // EventBus's main poster must be free for the next test
    }

    void linkUp() throws Exception {
        // Both the flag and the status text are checked, since the flag can turn true before the
        // status view is updated on the main thread.
        until(() -> AppConfig.isConnected && text(com.zennevio.drone.R.id.tv_status)
                .equals(activity.getString(com.zennevio.drone.R.string.network_connect)));
    }

    static void until(Callable<Boolean> condition) throws Exception {
        // A wall-clock deadline of 10 s; on expiry an AssertionError fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // The condition is tested before any wait, so a condition that already holds returns
            // at once. Each round moves the virtual clock 20 ms and also sleeps 20 ms of real
            // time, so both delayed main-thread tasks and real threads progress.
            idle(20);
            Thread.sleep(20);
        }
    }

    static void idle(long ms) {
        // Runs main-looper tasks due within ms of virtual time; idle(0) runs only those already
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void click(int id) throws Exception {
        Thread.sleep(510);   // ToastUtils.isFastClick: clicks within 500 ms count once
        activity.findViewById(id).performClick();
        // Runs the work the click posted to the main thread.
        idle(0);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The showing dialog whose content is the given string resource, or null. */
    Dialog dialog(int text) {
        // getShownDialogs also keeps dismissed dialogs, so isShowing filters them out. Dialogs
        // without the material-dialogs content view give a null t and are skipped. The first match
        // wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = (TextView) d.findViewById(com.afollestad.materialdialogs.R.id.md_content);
            if (d.isShowing() && t != null && t.getText().toString().equals(activity.getString(text))) return d;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass throws NoSuchFieldException. A wrong T fails with ClassCastException at the
        // caller.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }
}
