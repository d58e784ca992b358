/*
 * Keeps the screen on for as long as the given activity's window is visible.
 */
package com.zennevio.drone.utils;

import android.app.Activity;
import android.view.WindowManager;

public class ActivityUtils {
    /** 飞行界面常亮 */
    public static void setupActivity(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
