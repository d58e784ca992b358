/*
 * Stand-in for the private UI library me.lxw.dtl (its UI-thread helper, also reached there under the shrunk
 * name a.c): runs at once on the main thread, else posts to it.
 */
package me.lxw.dtl.util;

import android.os.Handler;
import android.os.Looper;

public class UiThreadUtils {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
