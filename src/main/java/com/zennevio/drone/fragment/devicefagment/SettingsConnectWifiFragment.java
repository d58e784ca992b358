/*
 * Connects the phone to a Wi-Fi network typed in by hand. The button passes both fields to
 * connect, which SettingsInputPWFragment also calls with an SSID picked from the scan list.
 */
package com.zennevio.drone.fragment.devicefagment;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zennevio.drone.R;
import com.zennevio.drone.fragment.SettingsPageFragment;
import com.zennevio.drone.utils.ToastUtils;

/**
 * 连接其他 Wi-Fi：手动输入名称和密码
 */
public class SettingsConnectWifiFragment extends SettingsPageFragment {

    private EditText etSsid;
    private EditText etPassword;

    @Override
    protected int getTitleRes() {
        return R.string.Setting_wifi_other2;
    }

    @Override
    protected void addItems() {
        etSsid = addEdit(R.string.please_input_wifi_name);
        etPassword = addEdit(R.string.please_input_wifi_pwd);
        addButton(R.string.wifi_connect, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connect(getActivity(), etSsid.getText().toString(), etPassword.getText().toString());
            }
        });
    }

    /**
     * 手机连到指定 Wi-Fi（无密码时按开放网络）
     */
    static void connect(Context context, String ssid, String password) {
        // An empty name only shows a toast and WifiManager is never touched.
        if (TextUtils.isEmpty(ssid)) {
            ToastUtils.showToast(R.string.please_input_wifi_name);
            return;
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects a plain-text SSID and key wrapped in double quotes, e.g. home
        // becomes "home".
        config.SSID = "\"" + ssid + "\"";
        if (TextUtils.isEmpty(password)) {
            // No password means an open network with no key management.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + password + "\"";
        }
        int netId = wifiManager.addNetwork(config);
        // addNetwork returns -1 on failure and the && then skips enableNetwork; passing true asks
        // the system to connect to this network.
        boolean ok = netId != -1 && wifiManager.enableNetwork(netId, true);
        // The success toast only means the request was accepted, not that the phone has joined.
        ToastUtils.showToast(ok ? R.string.wifi_connecting : R.string.wifi_connect_fail);
    }
}
