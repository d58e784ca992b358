/*
 * Shows nearby Wi-Fi networks and scans again when the device connects or disconnects. onCreate
 * registers a network-state receiver, and findView then wires the scroll view to a HiWifiManager
 * and the refresh handler before running the first scan. Each scan clears the scroll view and
 * fills it again. It first marks the connected network when a device password is known for it and
 * it is not a camera network. The scroll view's enable callback switches both the refresh button
 * and mBfreshWifiList, and that flag decides whether broadcast-driven rescans happen.
 */
package com.selnelor.dv.wifi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.app.res.AppResource;
import com.selnelor.dv.biz.HiWifiManager;
import com.selnelor.dv.biz.Utility;
import com.selnelor.dv.wifi.HiWifiScrollView.OnSetActivity;

import java.util.List;

public class WifiDeviceActivity extends Activity {

    private final String TAG = "WifiDeviceActivity";

    private HiWifiManager mWifiManager;

    private ImageView imgScanRefresh;
    private ImageView imgBack;

    private HiWifiScrollView mWifiScrollView;

    private List<ScanResult> mListScanResult;

    private wifiStateBrodcast mWifiStateBrodcast;

    /**
     * When this is false, broadcasts still arrive but the handler skips the rescan. Only the
     * scroll view's setEnable callback changes it; manual refresh clicks call startScan directly.
     */
    private boolean mBfreshWifiList = true;

    /**
     * Gets the empty messages posted by the receiver and by the scroll view, which is given this
     * handler in findView.
     */
    private Handler hanRefresh = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mBfreshWifiList) {
                startScan();
            }
        }
    };

    private void findView() {
        mWifiScrollView = (HiWifiScrollView) findViewById(AppResource.Id.wifi_scroll_view);
        mWifiScrollView.setActivity(this);
        // The manager has to exist before startScan below runs and before the receiver's onReceive
        // reads the connected name.
        mWifiManager = new HiWifiManager(this);

        mWifiScrollView.setHandler(hanRefresh, mWifiManager);
        imgScanRefresh = (ImageView) findViewById(AppResource.Id.ibScanWifi);
        imgBack = (ImageView) findViewById(AppResource.Id.ibback);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        startScan();
    }

    private void startScan() {
        mWifiManager.startScan();
        mListScanResult = mWifiManager.getWifiScanResult();
        // Because the list is cleared first, a scan that returns null or nothing leaves only what
        // setListScanWifi is given.
        mWifiScrollView.clearList();

        if (mListScanResult != null && mListScanResult.size() > 0) {
            String strConnect = mWifiManager.getConnectWifiName();

            String strDevicePwd = null;
            // The connected entry is marked only if the name is non-empty, getDevicePassword
            // returns non-null, and findScanResult finds that name in the results (index 0 or
            // higher).
            if (strConnect != null && !strConnect.equals("")) {
                strDevicePwd = mWifiManager.getDevicePassword(strConnect);
            }
            if (strDevicePwd != null) {
                int iIndexScan = mWifiManager.findScanResult(strConnect);
                Log.d(TAG, "startScan " + strConnect);
                if (iIndexScan >= 0) {
                    ScanResult scanResult = mListScanResult.get(iIndexScan);

                    if (!Utility.isCameraWifi(scanResult.SSID)) {
                        mWifiScrollView.setScanWifi(scanResult);
                    }
                }
            }
        }

        mWifiScrollView.setListScanWifi(mListScanResult);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(AppResource.Layout.wifi_device_list);

        mWifiStateBrodcast = new wifiStateBrodcast();
        registerReceiver(mWifiStateBrodcast, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));

        findView();

        imgScanRefresh.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                startScan();
            }
        });

        // Calling setEnable(false) greys out the refresh button and stops broadcast-triggered
        // rescans together, and setEnable(true) turns both back on.
        mWifiScrollView.setActivity(new OnSetActivity() {
            @Override
            public void setEnable(boolean bEnable) {
                imgScanRefresh.setEnabled(bEnable);
                mBfreshWifiList = bEnable;
            }

        });
        imgBack.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // The field is checked and then set to null, so the receiver is unregistered at most once.
        if (mWifiStateBrodcast != null) {
            unregisterReceiver(mWifiStateBrodcast);
            mWifiStateBrodcast = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    class wifiStateBrodcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                NetworkInfo.DetailedState state = info.getDetailedState();

                Log.d(TAG, "info.state = " + state + ":" + mWifiManager.getConnectWifiName());
                switch (state) {
                // Only these two states post a rescan, so intermediate states such as connecting
                // are ignored.
                case CONNECTED:
                case DISCONNECTED:
                    hanRefresh.sendEmptyMessage(0);
                    break;
                default:
                    break;
                }
            }
        }

    }

}
