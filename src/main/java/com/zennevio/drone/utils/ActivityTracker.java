/*
 * Keeps a weak reference to the most recently resumed activity, fed by lifecycle callbacks that
 * are registered once per Application.
 */
package com.zennevio.drone.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * 记住当前在前台的界面
 */
public class ActivityTracker {
    /**
     * Weak references let a finished activity or the application be garbage collected; get() then
     * returns null.
     */
    private static WeakReference<Activity> current = new WeakReference<>(null);
    private static WeakReference<Application> registeredApp = new WeakReference<>(null);

    public static void track(Activity activity) {
        current = new WeakReference<>(activity);
    }

    /** 在应用上登记生命周期回调，之后每个回到前台的界面都被记住 */
    public static synchronized void register(Context context) {
        Application app = (Application) context.getApplicationContext();
        // The identity check makes repeat calls with the same application a no-op, so a second set
        // of callbacks is not added. synchronized keeps two threads from both registering.
        if (registeredApp.get() == app) return;
        registeredApp = new WeakReference<>(app);
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Only resume updates the reference; pausing or destroying leaves the last activity in
            // place until it is collected.
            public void onActivityResumed(Activity activity) { track(activity); }
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
            public void onActivityStarted(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            public void onActivityDestroyed(Activity activity) { }
        });
    }
}
