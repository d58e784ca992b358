/*
 * Shows a short toast from either a string resource id or literal text; no state is kept between
 * calls.
 */
package com.selnelor.dv.biz;

import android.content.Context;
import android.widget.Toast;

public class ToastManager {
    public static void displayToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void displayToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
