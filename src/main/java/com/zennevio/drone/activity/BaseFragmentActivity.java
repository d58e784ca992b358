/*
 * FragmentActivity base with the same progress dialog helpers and activity-stack bookkeeping as
 * BaseActivity, but without EventBus. onCreate discards any saved fragment state before the
 * superclass can restore it, then runs ActivityUtils.setupActivity and adds the activity to
 * ActivityManager. onDestroy dismisses the dialog and removes the activity from the stack. Each
 * volume key event reads the current music stream volume and reports it to the volume listener,
 * and each content change looks up the multi-state view by id.
 */
package com.zennevio.drone.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.zennevio.common.ui.layouts.MultiStateView;
import com.zennevio.drone.R;
import com.zennevio.drone.manager.ActivityManager;
import com.zennevio.drone.utils.ActivityUtils;

public class BaseFragmentActivity extends FragmentActivity {

    protected ProgressDialog progressDialog;

    protected boolean keyEventsEnabled = true;

    private VolumeListener volumeListener;
    private MultiStateView multiStateView;

    protected void openActivity(Class<?> pClass) {
        startActivity(new Intent(this, pClass));
    }

    public void showProgressDialog(boolean cancelable, DialogInterface.OnCancelListener listener) {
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
            progressDialog = null;
        }
    }

    /**
     * 收到 按键事件，主要是音量键
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // This runs for both key-down and key-up events. It reads the volume before
        // super.dispatchKeyEvent passes the key on, and never consumes the event itself.
        final int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            AudioManager audioManager = ((AudioManager) getSystemService(AUDIO_SERVICE));
            int vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (volumeListener != null) {
                volumeListener.onVolumeChanged(vol);
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // onContentChanged runs after each setContentView, so the field follows the current
        // layout. It is null when the layout has no view with this id.
        multiStateView = (MultiStateView) findViewById(R.id.multiStateView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Drop the saved fragment state so fragments are not restored
        if (savedInstanceState != null) {
            // Nulling the support-library key before super.onCreate means FragmentActivity
            // recreates no fragments, so subclasses build them again. The rest of the saved state
            // is kept.
            savedInstanceState.putParcelable("android:support:fragments", null);
        }
        super.onCreate(savedInstanceState);
        ActivityUtils.setupActivity(this);
        ActivityManager.getInstance().addActivity(this);
    }

    public interface VolumeListener {
        /**
         * Receives the music stream volume that is read on each volume key event.
         */
        public void onVolumeChanged(int value);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        super.onDestroy();
        ActivityManager.getInstance().removeActivity(this);
    }
}
