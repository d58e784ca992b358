/*
 * Screen helpers for activities: status-bar height, keyboard hiding, password fields and a
 * blocking loading dialog, while the toast, string and fast-click calls just forward to
 * ToastUtils.
 */
package com.zennevio.drone.utils;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zennevio.drone.dialog.MaterialDialogBuilderL;

/**
 * 界面小工具：键盘、状态栏高度、输入框、加载对话框（提示与字符串交给 ToastUtils）
 */
public class UiUtils {

    public static Context getContext() {
        return ToastUtils.getContext();
    }

    public static String getString(int id) {
        return ToastUtils.getString(id);
    }

    public static boolean isFastClick() {
        return ToastUtils.isFastClick();
    }

    public static void showToast(int id) {
        ToastUtils.showToast(id);
    }

    public static int getStatusBarHeight(Activity activity) {
        // Looks up the platform's own dimension by name; a zero id means the system has no such
        // resource, and the height is reported as 0.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // Without a focused view there is no window token to pass, so nothing is hidden.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** 密码输入框：单行、隐藏输入、不能长按复制 */
    public static void initEditText(EditText editText) {
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Turning off long-click keeps the text-selection menu from opening.
        editText.setLongClickable(false);
    }

    public static MaterialDialog showLoadingDialog(Context context, String content) {
        // Indeterminate spinner that back presses and outside taps can't close, so the caller must
        // keep the returned dialog and pass it to dismissDialog.
        return new MaterialDialogBuilderL(context).content(content).progress(true, 0).cancelable(false).show();
    }

    public static void dismissDialog(MaterialDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void dismissDialog(MaterialDialog dialog, int toast) {
        // The toast shows even when the dialog was null or already closed.
        dismissDialog(dialog);
        showToast(toast);
    }
}
