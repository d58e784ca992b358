/*
 * Lists the networks from the phone's latest Wi-Fi scan as buttons, each opening the password page
 * for that SSID, followed by an Other button for manual entry. The list is read once when the
 * items are built and is not refreshed here.
 */
package com.zennevio.drone.fragment.devicefagment;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.View;

import com.zennevio.drone.R;
import com.zennevio.drone.fragment.SettingsPageFragment;

import java.util.List;

/**
 * 遥控器 Wi-Fi 列表：手机扫描到的 Wi-Fi，点一个进入输入密码页；「其他」进入手动连接页
 */
public class SettingsWifiListFragment extends SettingsPageFragment {

    @Override
    protected int getTitleRes() {
        return R.string.setting_connect_rc_wifi;
    }

    @Override
    protected void addItems() {
        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // With no WifiManager or no results, only the Other button appears.
        List<ScanResult> results = wifiManager == null ? null : wifiManager.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                final String ssid = result.SSID;
                // Hidden networks report an empty SSID and are skipped; an SSID seen from several
                // access points gets one button per result.
                if (TextUtils.isEmpty(ssid)) {
                    continue;
                }
                addButton(ssid, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getSettingsActivity().showInputPwFragment(ssid, ssid);
                    }
                });
            }
        }
        addButton(R.string.Setting_wifi_other2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSettingsActivity().showConnectWifi();
            }
        });
    }
}
