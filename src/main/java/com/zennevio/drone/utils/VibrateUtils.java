/*
 * Vibrates for a given time, 100 ms by default, but only after setEnabled(true), since the flag
 * starts false.
 */
package com.zennevio.drone.utils;

import android.content.Context;
import android.os.Vibrator;

public class VibrateUtils {
    private static boolean enabled;
    /**
     * Last vibrator fetched by vibrate; cancel does nothing before the first enabled vibrate call.
     */
    private static Vibrator vibrator;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void vibrate(Context context) {
        vibrate(context, 100);
    }

    public static void vibrate(Context context, long millis) {
        if (!enabled || context == null) return;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) vibrator.vibrate(millis);
    }

    public static void cancel() {
        if (vibrator != null) vibrator.cancel();
    }
}
