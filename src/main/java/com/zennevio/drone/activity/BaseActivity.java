/*
 * Base activity that handles per-screen setup, a spinner progress dialog, EventBus registration
 * and the activity stack. onCreate may hide the title, then runs ActivityUtils.setupActivity,
 * registers with the default EventBus when needsEventBus() returns true, and adds itself to
 * ActivityManager. onDestroy dismisses the dialog, unregisters and removes the activity again. Bus
 * events arrive on the main thread at onEventMainThread and go through handleEvent, which by
 * default forwards them to onEventReceived. needsEventBus is true when a subclass makes either
 * shouldRegisterEventBus or needEventBus return true.
 */
package com.zennevio.drone.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.zennevio.drone.config.state.GlobalState;
import com.zennevio.drone.bean.EventCenter;
import com.zennevio.drone.manager.ActivityManager;
import com.zennevio.drone.utils.ActivityUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends Activity {

    protected ProgressDialog progressDialog;

    protected void openActivity(Class<?> pClass) {
        startActivity(new Intent(this, pClass));
    }

    public void showProgressDialog(boolean cancelable, DialogInterface.OnCancelListener listener) {
        // A new dialog is built only when none exists or the last one is no longer showing, so
        // calls made while one is visible do nothing and keep its original cancel listener.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(cancelable);
            progressDialog.setCanceledOnTouchOutside(false);
            if (listener != null) {
                progressDialog.setOnCancelListener(listener);
            }
            progressDialog.show();
        }
    }

    /**
     * dismiss the progress dialog
     */
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field lets the next showProgressDialog build a fresh dialog.
            progressDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before super.onCreate and before any content is set,
        // which is why this check comes first.
        if (!usesDefaultTitle()) {
            requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        }
        super.onCreate(savedInstanceState);
        ActivityUtils.setupActivity(this);
        if (needsEventBus()) {
            EventBus.getDefault().register(this);
        }

        //添加Activity到堆栈
        ActivityManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        super.onDestroy();
        // This uses the same needsEventBus check as onCreate, so only activities that registered
        // will unregister.
        if (needsEventBus()) {
            EventBus.getDefault().unregister(this);
        }

        //从堆栈中移除Activity
        ActivityManager.getInstance().removeActivity(this);
    }

    protected void handleEvent(EventCenter pCenter) {
        onEventReceived(pCenter);
    }

    /**
     * return true if need eventbus
     */
    protected boolean needsEventBus() {
        return shouldRegisterEventBus() || needEventBus();
    }

    // 子类的另外几种钩子名（原 base.BaseActivity）
    protected void onEventReceived(EventCenter pCenter) {
    }

    protected boolean shouldRegisterEventBus() {
        return false;
    }

    protected boolean needEventBus() {
        return false;
    }

    /** 是否保留默认标题栏 */
    protected boolean usesDefaultTitle() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventCenter pCenter) {
        if (pCenter != null) {
            handleEvent(pCenter);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityUtils.setupActivity(this);
        // setupActivity runs on every resume as well as in onCreate.
        GlobalState.activityResumed = true;
    }
}
