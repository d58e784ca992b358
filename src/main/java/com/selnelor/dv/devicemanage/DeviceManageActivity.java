/*
 * Device-selection screen that shows the phone's current Wi-Fi network as a single pager page. It
 * opens MainActivity when that page is tapped while connected, or when a connection attempt
 * started here succeeds. onStart registers ScanResultReceiver and starts a scan loop on handler
 * every two seconds, and each scan or network broadcast rebuilds the page list through loadData. A
 * connection attempt disconnects and reconnects on a background thread, registers
 * NetworkStateReceiver, arms a 13-second timeout and shows a wait dialog. The timeout, an
 * authentication error or a matching connected broadcast then clears bConnecting and closes the
 * dialog, and onPause unregisters the receivers and drops all handler messages.
 */
package com.selnelor.dv.devicemanage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.res.AppResource;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiDefine;
import com.selnelor.dv.biz.HiWifiManager;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.biz.Utility;
import com.selnelor.dv.dlg.Wifipasswdinputfrag;
import com.selnelor.dv.filebrowser.PriviewImageActvity;
import com.selnelor.dv.indicator.CircleIndicator;
import com.selnelor.dv.live.MainActivity;
import com.selnelor.dv.setting.PhonePreferActivity;
import com.selnelor.dv.ui.CustomDialog_Progress;

import java.util.ArrayList;
import java.util.List;

public class DeviceManageActivity extends Activity {
    public static final String TAG = "DeviceManageActivity";

    private ViewPager viewPager;
    private CircleIndicator circleIndicator;
    private View imgSetting;
    private Button img_devicetype;
    private TextView tv_show;
    private ImageView imgBack;
    private List<View> datas;
    private DeviceViewPagerAdapter devViewPagerAdapter;
    private List<ScanResult> wifiScanList;
    private ScanResultReceiver scanResultReceiver;
    private CustomDialog_Progress mProgressdlg;
    private Wifipasswdinputfrag mWifi_passwdInput;
    private HiWifiManager mHiWifiManager;

    private NetworkStateReceiver networkStateReceiver;

    /**
     * Per-page record holding the page view and the network it stands for. loadData fills ssid,
     * bssid and view.
     */
    static class PagerItem {
        View view;
        String ipaddr;
        String ssid;
        String bssid;
        String capabilities;

        PagerItem() {
            // start from the device's default IP
            ipaddr = G.dv.getDefaultIP();
        }
    }

    /**
     * Adapter actually attached to the ViewPager. Each item's view doubles as the key object
     * returned by instantiateItem, which is why isViewFromObject compares by identity.
     */
    class DevViewPagerAdapter extends PagerAdapter {
        public List<PagerItem> data = new ArrayList<PagerItem>();

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView(data.get(position).view);
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            container.addView(data.get(position).view);
            // The listener captures position, so a tap reads whatever item sits at that index in
            // data at tap time. That may be a newer item if loadData has rebuilt the list since.
            data.get(position).view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final PagerItem item = data.get(position);

                    // Recomputes the device address from the phone's current IP before any device
                    // call made below.
                    guessDeviceIP();

                    connectingSSID = item.ssid;
                    // Looks up the password saved for this SSID. If it is null, saveKey and
                    // cleanKey later do nothing.
                    connectingKey = mHiWifiManager.getDevicePassword(connectingSSID);
                    final WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
                    final WifiInfo currentInfo = wifiManager.getConnectionInfo();

                    // Connection state is sampled here on the UI thread, so the background check
                    // below works on this snapshot rather than on live state.
                    NetworkInfo.DetailedState detailState = WifiInfo.getDetailedStateOf(currentInfo.getSupplicantState());
                    Log.d(TAG, "detailState=" + detailState.toString());

                    new Thread() {
                        @Override
                        public void run() {
                            // A -1 result from the attribute query shows the do_not_find_devices
                            // toast and stops. The toast is posted to the UI thread because this
                            // code runs on a worker thread.
                            if (G.dv.getDeviceAttr(G.dv.deviceAttr) == -1) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastManager.displayToast(DeviceManageActivity.this, AppResource.IdRes.do_not_find_devices);
                                    }
                                });
                                return;
                            }

                            if (currentInfo == null)
                                return;

                            if (currentInfo.getSSID() == null)
                                return;

                            // MainActivity opens only when three conditions hold: the phone is on
                            // this page's network (SSIDs compared with quotes stripped), the state
                            // is CONNECTED or OBTAINING_IPADDR, and a non-zero IP is assigned.
                            // Otherwise the tap does nothing further.
                            if ((currentInfo.getSSID().replace("\"", "").equals(item.ssid))
                                    && ((detailState == NetworkInfo.DetailedState.CONNECTED) || (detailState == NetworkInfo.DetailedState.OBTAINING_IPADDR))
                                    && (currentInfo.getIpAddress() != 0)) {

                                Log.i(TAG, "already connected to DV:" + currentInfo.getSSID());
                                Log.i(TAG, "currentInfo.getSupplicantState():" + currentInfo.getSupplicantState());
                                Log.i(TAG, "wifiManager.getWifiState():" + wifiManager.getWifiState());

                                // Records the chosen SSID in G.dv.prefer.dvName before
                                // MainActivity starts.
                                G.dv.prefer.dvName = item.ssid;

                                Intent intent = new Intent(DeviceManageActivity.this, MainActivity.class);
                                startActivity(intent);
                            }
                        }
                    }.start();
                }
            });

            return data.get(position).view;
        }

        /**
         * Rebuilds the list from scratch with one item for the network the phone is on, inflating
         * a fresh view each time. It runs on every scan or network broadcast and in onStart and
         * onResume, and it is synchronized so rebuilds do not interleave.
         */
        public synchronized void loadData() {
            data.clear();

            WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
            WifiInfo currentInfo = wifiManager.getConnectionInfo();
            PagerItem item1 = new PagerItem();
            // Stored without the quotes that getSSID() adds, so later comparisons work on the bare
            // name.
            item1.ssid = currentInfo.getSSID().replace("\"", "");
            item1.bssid = currentInfo.getBSSID();
            item1.view = LayoutInflater.from(DeviceManageActivity.this).inflate(AppResource.Layout.viewpager_item, null);

            // If a pending target is set and equals the current SSID, MSG_CONNECT_AP is queued so
            // that connectAP runs on the handler's thread.
            if ((!waitforToConnectSSID.equals("")) && waitforToConnectSSID.equals(item1.ssid)) {
                handler.sendEmptyMessage(MSG_CONNECT_AP);
            }
            data.add(item1);
            // The indicator count follows the list, which loadData always leaves with exactly one
            // item.
            circleIndicator.setCount(data.size());
        }
    }

    private DevViewPagerAdapter adapter = new DevViewPagerAdapter();

    /**
     * Handler message codes: MSG_SCAN_WIFI re-posts itself, while the other two fire once per
     * send.
     */
    public final static int MSG_SCAN_WIFI = 5000;
    public final static int MSG_CONNECT_TIMEOUT = 5001;
    public final static int MSG_CONNECT_AP = 5002;
    /**
     * Taken in the timeout and success paths so that only one of them ends a given attempt. Other
     * writes to bConnecting do not take this lock.
     */
    public final static Object mConnectLock = new Object();
    /**
     * True from the moment an attempt shows the wait dialog until timeout, authentication failure,
     * success, onPause or onStart clears it.
     */
    private boolean bConnecting = false;
    /**
     * SSID and password of the attempt started by a page tap or by message code 2. Both are reset
     * to empty in onStart.
     */
    private String connectingSSID = "";
    private String connectingKey = "";
    /**
     * Target network for connectAP. An empty string means no pending target, which is why callers
     * test for the empty string before comparing.
     */
    private String waitforToConnectSSID = "";
    private String waitforToConnectKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(AppResource.Layout.device_main);

        viewPager = (ViewPager) findViewById(AppResource.Id.viewPager);
        circleIndicator = (CircleIndicator) findViewById(AppResource.Id.circleIndicator);
        img_devicetype = (Button) findViewById(AppResource.Id.ls_img_devicetype);
        tv_show = (TextView) findViewById(AppResource.Id.tv_show);
        tv_show.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        imgBack = (ImageView) findViewById(AppResource.Id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                circleIndicator.setPosition(position);
                // Positions 0 and 1 set the same title background, and any other position leaves
                // it unchanged.
                switch (position) {
                    case 0:
                    case 1:
                        img_devicetype.setBackgroundResource(AppResource.Drawable2.title_bg);//设置图标
                        break;

                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // Passes the scroll offset through so the indicator follows the drag between
                // pages.
                circleIndicator.setPosition(arg0, arg1);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        imgSetting = findViewById(AppResource.Id.ibsetting);
        mHiWifiManager = new HiWifiManager(this, true);
        // The tv_show label opens the image browser in phone-storage mode.
        tv_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeviceManageActivity.this, PriviewImageActvity.class);
                intent.putExtra("filebrowserType", HiDefine.FILEBROESER_TYPE_PHONE);
                startActivity(intent);
            }
        });

        imgSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DeviceManageActivity.this, PhonePreferActivity.class));//跳转到设置界面
            }
        });

        // Sets the device address from the current connection as soon as the screen is created.
        guessDeviceIP();
    }

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int code = msg.what;
            switch (code) {
                // Each scan request re-posts itself after 2000 ms, so scanning continues until
                // onPause or onBackPressed removes all handler messages.
                case MSG_SCAN_WIFI:
                    mHiWifiManager.startScan();
                    sendEmptyMessageDelayed(MSG_SCAN_WIFI, 2000);
                    break;

                case MSG_CONNECT_TIMEOUT:
                    // If no attempt is pending, the timeout is stale and is ignored. Otherwise it
                    // ends the attempt, and only then shows the connect_timeout toast.
                    synchronized (mConnectLock) {
                        if (!bConnecting)
                            return;

                        bConnecting = false;
                        closeWaitDialog();
                    }
                    ToastManager.displayToast(DeviceManageActivity.this, AppResource.IdRes.connect_timeout);
                    break;

                case MSG_CONNECT_AP:
                    connectAP();
                    break;

                // Message code 2 carries a password in obj. The connection starts only when arg1
                // is also 2; otherwise the key is just stored.
                case 2:
                    connectingKey = (String) msg.obj;
                    Log.d(TAG, "msg.arg1:" + msg.arg1);

                    if (msg.arg1 == 2) {
                        startConnectThread();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        // Receivers are unregistered and nulled here so the next onStart and the next connection
        // attempt register fresh ones instead of registering twice.
        if (networkStateReceiver != null) {
            unregisterReceiver(networkStateReceiver);
            networkStateReceiver = null;
        }
        if (scanResultReceiver != null) {
            unregisterReceiver(scanResultReceiver);
            scanResultReceiver = null;
        }

        // Dropping all messages stops the scan loop and any pending timeout, so the attempt is
        // abandoned and bConnecting is reset by hand.
        handler.removeCallbacksAndMessages(null);
        bConnecting = false;
        closeWaitDialog();
        // The password dialog is dismissed only while the activity is not finishing.
        if (mWifi_passwdInput != null && !isFinishing()) {
            mWifi_passwdInput.dismiss();
            mWifi_passwdInput = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // Refreshes the page on every return to the foreground; onStart has already done this once
        // just before.
        adapter.loadData();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Clears the in-progress attempt and its credentials. waitforToConnectSSID is kept, so the
        // rebuild below can still queue MSG_CONNECT_AP.
        bConnecting = false;
        closeWaitDialog();
        connectingSSID = "";
        connectingKey = "";
        adapter.loadData();
        adapter.notifyDataSetChanged();

        // One receiver covers scan results, supplicant state and network state, and it is
        // unregistered again in onPause.
        scanResultReceiver = new ScanResultReceiver();
        IntentFilter numfilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        numfilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        numfilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(scanResultReceiver, numfilter);

        // Starts the two-second scan loop run by handler.
        handler.sendEmptyMessage(MSG_SCAN_WIFI);
    }

    @Override
    public void onBackPressed() {
        // Clears pending scans and timeouts before finishing. The wait dialog's back key also
        // lands here.
        handler.removeCallbacksAndMessages(null);
        finish();
    }

    class ScanResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo info;
            String action = intent.getAction();
            WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
            // Network info is only present on network-state broadcasts, and a DISCONNECTED state
            // calls setWifiEnabled(true). Both broadcast types then fetch scan results and rebuild
            // the page.
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) || action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info != null) {
                    NetworkInfo.DetailedState state = info.getDetailedState();
                    Log.d(TAG, "info.state = " + state);
                    switch (state) {
                        case DISCONNECTED:
                            wifiManager.setWifiEnabled(true);
                            break;
                    }
                }
                wifiScanList = wifiManager.getScanResults();
                adapter.loadData();
                adapter.notifyDataSetChanged();
            } else if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
                int error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                // An authentication error ends the attempt: it shows the password_error toast,
                // cancels the timeout, closes the dialog, and calls cleanKey so mHiWifiManager
                // removes the stored entry for connectingSSID.
                if (error == WifiManager.ERROR_AUTHENTICATING) {
                    ToastManager.displayToast(DeviceManageActivity.this, AppResource.IdRes.password_error);
                    handler.removeMessages(MSG_CONNECT_TIMEOUT);
                    bConnecting = false;
                    closeWaitDialog();
                    cleanKey();
                    return;
                }
            }
        }
    }

    /**
     * The null guard includes connectingKey, so if no key was looked up, the stored entry is left
     * in place.
     */
    private void cleanKey() {
        if ((mHiWifiManager == null) || (connectingSSID == null) || (connectingKey == null))
            return;

        mHiWifiManager.removeDeviceInfo(connectingSSID);
    }

    /**
     * Stores the password that just produced a successful connection, keyed by connectingSSID.
     */
    private void saveKey() {
        if ((mHiWifiManager == null) || (connectingSSID == null) || (connectingKey == null))
            return;

        mHiWifiManager.saveDeviceInfo(connectingSSID, connectingKey);
    }

    /**
     * Registered from the connection threads while an attempt runs. It acts only on CONNECTED and
     * OBTAINING_IPADDR states.
     */
    class NetworkStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                NetworkInfo.DetailedState state = info.getDetailedState();

                Log.d(TAG, "NetworkInfo.DetailedState=" + state.toString());

                if ((state == NetworkInfo.DetailedState.CONNECTED) || (state == NetworkInfo.DetailedState.OBTAINING_IPADDR)) {
                    String ssid = mHiWifiManager.getConnectWifiName();
                    if (adapter.data == null)
                        return;

                    if (ssid == null)
                        return;

                    // Reaching the connectAP target clears that target and ends the wait, but does
                    // not open MainActivity.
                    if ((!waitforToConnectSSID.equals("")) && ssid.equals(Utility.removeDoubleQuote(waitforToConnectSSID))) {
                        handler.removeMessages(MSG_CONNECT_TIMEOUT);
                        waitforToConnectSSID = "";
                        waitforToConnectKey = "";
                        bConnecting = false;
                        closeWaitDialog();
                        return;
                    }

                    // For a page-tap attempt, success also needs a non-zero IP, because
                    // OBTAINING_IPADDR can be broadcast before an address is set.
                    if (((!connectingSSID.equals("")) && ssid.equals(Utility.removeDoubleQuote(connectingSSID))) &&
                            (mHiWifiManager.getConnectWifiInfo().getIpAddress() != 0)) {
                        synchronized (mConnectLock) {
                            // Only the first qualifying broadcast gets past this check.
                            // bConnecting is cleared before MainActivity starts, so a later
                            // CONNECTED broadcast for the same network returns here instead of
                            // opening MainActivity a second time.
                            if (!bConnecting)
                                return;

                            handler.removeMessages(MSG_CONNECT_TIMEOUT);
                            bConnecting = false;
                            closeWaitDialog();

                            Log.d(TAG, "startActivity MainActivity." + state.toString());

                            saveKey();

                            // Recomputes the device address from the newly obtained IP, so it ends
                            // in .1 on the new network.
                            guessDeviceIP();

                            Intent mainintent = new Intent(DeviceManageActivity.this, MainActivity.class);
                            startActivity(mainintent);
                        }
                    }
                }

            } else {
                Log.d(TAG, "NetworkStateReceiver:" + action);
            }
        }
    }

    /**
     * Joins the pending target network with its saved password. A null target or password ends the
     * attempt at once, without arming a timeout.
     */
    protected void connectAP() {
        G.dv.setIP(G.dv.getDefaultIP());
        if (waitforToConnectSSID == null) {
            Log.d(TAG, "connectAP waitforToConnectSSID is null");
            bConnecting = false;
            closeWaitDialog();
            return;
        }
        waitforToConnectKey = mHiWifiManager.getDevicePassword(waitforToConnectSSID);

        if (waitforToConnectKey == null) {
            Log.d(TAG, "connectAP waitforToConnectKey is null");
            bConnecting = false;
            closeWaitDialog();
            return;
        }

        // Disconnect and connect run off the UI thread. Both values are wrapped in quotes (MyCam
        // becomes "MyCam"), and the receiver is registered only if none is registered yet.
        new Thread() {
            public void run() {
                mHiWifiManager.disconnectWifi();
                mHiWifiManager.connectNetwork(Utility.doubleQuote(waitforToConnectSSID), Utility.doubleQuote(waitforToConnectKey));

                if (networkStateReceiver == null) {
                    networkStateReceiver = new NetworkStateReceiver();
                    IntentFilter netStateFilter = new IntentFilter();
                    netStateFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                    registerReceiver(networkStateReceiver, netStateFilter);
                }
            }
        }.start();

        // Any earlier timeout is replaced by a fresh 13000 ms one, so the attempt times out 13
        // seconds after the latest call.
        handler.removeMessages(MSG_CONNECT_TIMEOUT);
        handler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, 13 * 1000);

        // Setting this after arming the timeout is fine, because this runs on the handler's
        // thread, which is also where the timeout is handled, so the timeout cannot run in
        // between.
        bConnecting = true;
        showWaitDialog();
    }

    /**
     * Same sequence as connectAP but for connectingSSID and connectingKey, without resetting the
     * device IP and without null checks.
     */
    private void startConnectThread() {
        new Thread() {
            public void run() {
                mHiWifiManager.disconnectWifi();
                mHiWifiManager.connectNetwork(Utility.doubleQuote(connectingSSID), Utility.doubleQuote(connectingKey));

                if (networkStateReceiver == null) {
                    networkStateReceiver = new NetworkStateReceiver();
                    IntentFilter netStateFilter = new IntentFilter();
                    netStateFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                    registerReceiver(networkStateReceiver, netStateFilter);
                }
            }
        }.start();

        handler.removeMessages(MSG_CONNECT_TIMEOUT);
        handler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, 13 * 1000);

        bConnecting = true;
        showWaitDialog();
    }

    /**
     * The dialog is built once and reused until closeWaitDialog drops it. It cannot be cancelled
     * by touch or the default back handling, so its key listener sends a back-key press to
     * onBackPressed, which finishes the screen.
     */
    private void showWaitDialog() {
        if (mProgressdlg == null) {
            CustomDialog_Progress.Builder builder = new CustomDialog_Progress.Builder(this);
            builder.setTitle(getString(AppResource.IdRes.device_connect));
            builder.setMessage(getString(AppResource.IdRes.please_wait));

            mProgressdlg = builder.create();
            mProgressdlg.setCanceledOnTouchOutside(false);
            mProgressdlg.setCancelable(false);
            mProgressdlg.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            Log.d(TAG, "KeyEvent.KEYCODE_BACK4");
                            onBackPressed();
                            return true;
                        } else {
                            return false;
                        }
                    }
                    return false;
                }
            });
        }

        mProgressdlg.show();
    }

    private void closeWaitDialog() {
        // Skipped while the activity is finishing. Otherwise the dialog is dismissed and dropped,
        // so the next showWaitDialog builds a new one.
        if (mProgressdlg != null && !isFinishing()) {
            mProgressdlg.dismiss();
            mProgressdlg = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch event that no view has handled.
        return true;
    }

    private void guessDeviceIP() {
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        int exip = wifiManager.getConnectionInfo().getIpAddress();
        String ipAddress = Formatter.formatIpAddress(exip);
        String ip =  ipAddress.substring(0, ipAddress.lastIndexOf('.')) + ".1";
        G.dv.ip = ip;
        G.DEFAULTE_IP = ip;
    }
}
