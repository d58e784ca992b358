/*
 * Gathers small UI helpers around the application context: string and screen-width lookups, a
 * double-tap guard, short toasts and two dialog shortcuts built on MaterialDialogBuilderL. Every
 * show, showToastRes and showToastText overload ends in showToast(String).
 */
package com.zennevio.drone.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zennevio.drone.MyApplication;
import com.zennevio.drone.dialog.MaterialDialogBuilderL;

public class ToastUtils {
    /**
     * Time of the latest isFastClick call in milliseconds, shared by all callers, so a tap in one
     * place counts against a tap in any other.
     */
    private static long lastClickTime;

    public static Context getContext() {
        return MyApplication.getContext();
    }

    public static Context getAppContext() {
        return MyApplication.getAppContext();
    }

    public static String getString(int id) {
        return getContext().getString(id);
    }

    public static String getResString(int id) {
        return getString(id);
    }

    public static int getScreenWidth() {
        return getContext().getResources().getDisplayMetrics().widthPixels;
    }

    /** 500 ms 内的第二次点击算作快速点击 */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        // The stamp is updated even on fast calls: taps at t, t+300 and t+900 ms give false, true,
        // then false (600 ms gap). The very first call compares against 0 and so is never fast.
        boolean fast = now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }

    public static void show(int id) { showToast(id); }
    public static void show(String s) { showToast(s); }
    public static void showToastRes(int id) { showToast(id); }
    public static void showToastText(String s) { showToast(s); }

    public static void showToast(int id) {
        showToast(getString(id));
    }

    public static void showToast(String s) {
        Toast.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
    }

    public static void showNoticeDialog(Activity activity, String content, String ok) {
        new MaterialDialogBuilderL(activity).content(content).positiveText(ok).build().show();
    }

    public static void showConfirmDialog(Activity activity, int msg, int ok, final View.OnClickListener listener, int cancel) {
        new MaterialDialogBuilderL(activity).content(msg).positiveText(ok).negativeText(cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The listener gets the dialog's own view; with a null listener the
                        // positive button runs no extra action.
                        if (listener != null) listener.onClick(dialog.getView());
                    }
                }).build().show();
    }
}
