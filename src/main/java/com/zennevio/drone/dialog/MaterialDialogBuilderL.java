/*
 * Dialog builder whose build() returns a FocusDialog subclass instead of a plain MaterialDialog. A
 * caller can cast the result and attach a window-focus listener. The listener is invoked after the
 * dialog's own focus handling.
 */
package com.zennevio.drone.dialog;

import android.content.Context;
import android.view.ViewTreeObserver;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * 应用内统一的对话框构建器；build() 给出能报告窗口焦点变化的 FocusDialog
 */
public class MaterialDialogBuilderL extends MaterialDialog.Builder {
    public MaterialDialogBuilderL(Context context) {
        super(context);
    }

    @Override
    public MaterialDialog build() {
        // Every dialog built here is a FocusDialog, so the cast from build() always succeeds.
        return new FocusDialog(this);
    }

    /**
     * 窗口失去或得到焦点时通知监听者（如微信分享时跳到微信）
     */
    public static class FocusDialog extends MaterialDialog {
        private ViewTreeObserver.OnWindowFocusChangeListener focusListener;

        protected FocusDialog(MaterialDialog.Builder builder) {
            super(builder);
        }

        /**
         * Only one listener is kept; passing null removes it.
         */
        public void setOnWindowFocusChangeListener(ViewTreeObserver.OnWindowFocusChangeListener listener) {
            this.focusListener = listener;
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            // Superclass handling runs first, then the optional listener is told.
            super.onWindowFocusChanged(hasFocus);
            if (focusListener != null) {
                focusListener.onWindowFocusChanged(hasFocus);
            }
        }
    }
}
