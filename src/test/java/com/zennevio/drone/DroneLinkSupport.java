package com.zennevio.drone;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennevio.drone.common.config.AppConfig;
import com.zennevio.drone.stub.StubDrone;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Settings, flight info and FPV tests: the link to the stand-in drone, waiting, and finding shown views by text. */
public final class DroneLinkSupport {
    private DroneLinkSupport() {
    }

    /**
     * A new stand-in drone on 127.0.0.1, with the app's drone address and port pointed at it and its AssistNow
     * download pointed at this machine, where no AssistNow server listens unless a test starts one.
     */
    public static StubDrone localDrone() throws Exception {
        StubDrone drone = new StubDrone(0);
        AppConfig.droneHost = "127.0.0.1";
        AppConfig.dronePort = drone.getPort();
        AppConfig.agpsUrl = "http://127.0.0.1:7090/GetOnlineData.ashx?";
        return drone;
    }

    /** Starts the app's control link to a new stand-in drone and waits until it is up. */
    public static StubDrone linkUp() throws Exception {
        StubDrone drone = localDrone();
        MyApplication.getInstance().connectionManager.start();
        until(() -> MyApplication.getInstance().connectionManager.isLinkUp());
        return drone;
    }

    /**
     * Stops the link and the drone, then lets the main looper deliver what the link posted, so no
     * EventBus main-thread delivery is left pending for the next test.
     */
    public static void linkDown(StubDrone drone) throws Exception {
        MyApplication.getInstance().connectionManager.close();
        drone.close();
        for (int i = 0; i < 5; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown view whose text is the given string resource or text, or null. */
    public static TextView shownText(Activity activity, Object text) {
        String s = text instanceof Integer ? activity.getString((Integer) text) : (String) text;
        return find(activity.getWindow().getDecorView(), s);
    }

    private static TextView find(View v, String s) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && s.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), s);
                if (t != null) return t;
            }
        }
        return null;
    }

    public static void click(Activity activity, Object text) {
        TextView t = shownText(activity, text);
        if (t == null) throw new AssertionError("not shown: " + text);
        t.performClick();
        idle();
    }
}
