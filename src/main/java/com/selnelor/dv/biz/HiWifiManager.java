package com.selnelor.dv.biz;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The phone's Wi-Fi (over WifiManager) and the saved camera passwords. A password is kept in the
 * default SharedPreferences under the camera's SSID (wifi/HiWifiScrollView reads it there too);
 * the set of saved SSIDs and the last one saved are kept beside them.
 */
public class HiWifiManager {
    private static final String TAG = "HiWifiManager";
    private static final String KEY_DEVICES = "hi_device_ssids";
    private static final String KEY_LAST_DEVICE = "hi_last_device";

    private final WifiManager mWifiManager;
    private final SharedPreferences mPrefs;
    private List<ScanResult> mScanResults = new ArrayList<ScanResult>();

    public HiWifiManager(Context context) {
        this(context, false);
    }

    /** enable: switch Wi-Fi on if it is off. */
    public HiWifiManager(Context context, boolean enable) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (enable && !mWifiManager.isWifiEnabled())
            mWifiManager.setWifiEnabled(true);
    }

    public boolean isWifiEnabled() {
        return mWifiManager.isWifiEnabled();
    }

    public void startScan() {
        mWifiManager.startScan();
        List<ScanResult> results = mWifiManager.getScanResults();
        mScanResults = results == null ? new ArrayList<ScanResult>() : results;
    }

    public List<ScanResult> getWifiScanResult() {
        return mScanResults;
    }

    /** Index of ssid in the last scan result, below 0 if absent. */
    public int findScanResult(String ssid) {
        String s = Utility.removeDoubleQuote(ssid);
        for (int i = 0; i < mScanResults.size(); i++) {
            if (mScanResults.get(i).SSID != null && mScanResults.get(i).SSID.equals(s))
                return i;
        }
        return -1;
    }

    public WifiInfo getConnectWifiInfo() {
        return mWifiManager.getConnectionInfo();
    }

    /** The connected network's SSID without quotes, null when not connected. */
    public String getConnectWifiName() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null || info.getNetworkId() == -1 && info.getIpAddress() == 0)
            return null;
        String ssid = Utility.removeDoubleQuote(info.getSSID());
        if (ssid.length() == 0 || WifiManager.UNKNOWN_SSID.equals(ssid) || "<unknown ssid>".equals(ssid))
            return null;
        return ssid;
    }

    public void disconnectWifi() {
        mWifiManager.disconnect();
    }

    public void disconnectCurWifi(int netId) {
        mWifiManager.disableNetwork(netId);
        mWifiManager.disconnect();
    }

    /** Leaves the camera's network for another saved one (the Internet). */
    public void connectStartInternet() {
        mWifiManager.reconnect();
    }

    /** Adds (or replaces) the network and joins it; the network id, below 0 on failure. */
    public int connectNetwork(String quotedSsid, String quotedKey) {
        clearConfigure(quotedSsid);
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = Utility.doubleQuote(quotedSsid);
        if (quotedKey == null || Utility.removeDoubleQuote(quotedKey).length() == 0) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = Utility.doubleQuote(quotedKey);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        int netId = mWifiManager.addNetwork(config);
        if (netId < 0) {
            Log.d(TAG, "addNetwork failed " + quotedSsid);
            return -1;
        }
        if (!mWifiManager.enableNetwork(netId, true))
            return -1;
        mWifiManager.reconnect();
        return netId;
    }

    /** Forgets the phone's configuration of ssid. */
    public void clearConfigure(String ssid) {
        if (ssid == null)
            return;
        String quoted = Utility.doubleQuote(ssid);
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        if (configs == null)
            return;
        for (WifiConfiguration c : configs) {
            if (quoted.equals(c.SSID))
                mWifiManager.removeNetwork(c.networkId);
        }
    }

    public String getDevicePassword(String ssid) {
        if (ssid == null)
            return null;
        return mPrefs.getString(Utility.removeDoubleQuote(ssid), null);
    }

    public void saveDeviceInfo(String ssid, String password) {
        String s = Utility.removeDoubleQuote(ssid);
        Set<String> all = new HashSet<String>(mPrefs.getStringSet(KEY_DEVICES, new HashSet<String>()));
        all.add(s);
        mPrefs.edit().putString(s, password).putStringSet(KEY_DEVICES, all).putString(KEY_LAST_DEVICE, s).apply();
    }

    public void removeDeviceInfo(String ssid) {
        if (ssid == null)
            return;
        String s = Utility.removeDoubleQuote(ssid);
        Set<String> all = new HashSet<String>(mPrefs.getStringSet(KEY_DEVICES, new HashSet<String>()));
        all.remove(s);
        SharedPreferences.Editor e = mPrefs.edit().remove(s).putStringSet(KEY_DEVICES, all);
        if (s.equals(mPrefs.getString(KEY_LAST_DEVICE, null)))
            e.remove(KEY_LAST_DEVICE);
        e.apply();
    }

    /** SSIDs of the cameras with a saved password. */
    public String[] getAllSSID() {
        Set<String> all = mPrefs.getStringSet(KEY_DEVICES, new HashSet<String>());
        return all.toArray(new String[all.size()]);
    }

    /** SSID of the camera saved last, null if none. */
    public String getLastConnectDeviceInfo() {
        return mPrefs.getString(KEY_LAST_DEVICE, null);
    }
}
