/*
 * Maps two broadcasts to one NetworkInfo.DetailedState. A Wi-Fi network state change gives its
 * detailed state, and a liveness broadcast with isAlive false gives DISCONNECTED. The receiver
 * registers nothing itself; whoever owns it registers it for those actions. After release, events
 * are still read but neither the listener nor the activity is touched.
 */
package com.selnelor.dv.wifi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.selnelor.dv.biz.HiWifiManager;
import com.selnelor.dv.net.KeepAliveService;

/**
 * Watches the phone's Wi-Fi (NETWORK_STATE_CHANGED) and the camera's liveness (DV_ISALIVE_ACTION).
 * With a listener set, the Wi-Fi state goes to it (a lost camera as DISCONNECTED); without one,
 * the screen closes when Wi-Fi drops or the camera stops answering.
 */
public class WifiDisconnectReceiver extends BroadcastReceiver {
    private static final String TAG = "WifiDisconnectReceiver";

    public interface setNetworkListener {
        void onWifiStateChanged(NetworkInfo.DetailedState detailedState);
    }

    public HiWifiManager mHiWifiManager;
    private Activity mActivity;
    private setNetworkListener mListener;

    public WifiDisconnectReceiver(Activity activity) {
        mActivity = activity;
        mHiWifiManager = new HiWifiManager(activity);
    }

    public void setOnWifilistener(setNetworkListener listener) {
        mListener = listener;
    }

    public void release() {
        mListener = null;
        mActivity = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        NetworkInfo.DetailedState state = null;
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info != null)
                state = info.getDetailedState();
        } else if (KeepAliveService.DV_ISALIVE_ACTION.equals(action)) {
            // A missing extra defaults to true, so only an explicit false counts; alive broadcasts
            // leave state null and are dropped at the check below.
            if (!intent.getBooleanExtra(KeepAliveService.EXTRA_IS_ALIVE, true))
                state = NetworkInfo.DetailedState.DISCONNECTED;
        }
        if (state == null)
            return;
        Log.d(TAG, action + " -> " + state);

        if (mListener != null) {
            mListener.onWifiStateChanged(state);
        } else if (state == NetworkInfo.DetailedState.DISCONNECTED && mActivity != null
                && !mActivity.isFinishing()) {
            // Only DISCONNECTED closes the screen; states such as CONNECTING or SCANNING do
            // nothing without a listener. isFinishing keeps a second drop from finishing the
            // activity twice.
            mActivity.finish();
        }
    }
}
