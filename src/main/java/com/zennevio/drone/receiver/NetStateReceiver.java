/*
 * Reacts only to loss of network, by calling onLinkLost, which does nothing if the link is already
 * down. Regaining network changes nothing here.
 */
package com.zennevio.drone.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zennevio.drone.MyApplication;
import com.zennevio.drone.utils.NetworkUtils;

/**
 * 网络变化：手机断网时控制链路判为断开（事件 8，主界面交给 presenter.onNetDisconnected）；
 * 链路恢复由控制链路收到飞机的包时发事件 2（presenter.onNetConnected）
 */
public class NetStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Skipped while the application has no connection manager yet.
        if (!NetworkUtils.isNetworkConnected(context) && MyApplication.getInstance().connectionManager != null) {
            MyApplication.getInstance().connectionManager.onLinkLost();
        }
    }
}
