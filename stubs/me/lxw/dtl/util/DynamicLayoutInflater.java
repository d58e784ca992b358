/*
 * Stand-in for the private UI library me.lxw.dtl: its size helper.
 */
package me.lxw.dtl.util;

import android.content.res.Resources;

public class DynamicLayoutInflater {

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
