/*
 * Takes the password for an SSID chosen elsewhere and connects through
 * SettingsConnectWifiFragment.connect. The SSID may arrive before or after the view exists:
 * setWifiSsid always stores it and, once the views are built, also updates the label.
 */
package com.zennevio.drone.fragment.devicefagment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zennevio.drone.R;
import com.zennevio.drone.fragment.SettingsPageFragment;

/**
 * 输入所选 Wi-Fi 的密码并连接
 */
public class SettingsInputPWFragment extends SettingsPageFragment {

    private String wifiSsid;
    private TextView tvSsid;
    private EditText etPassword;

    @Override
    protected int getTitleRes() {
        return R.string.please_input_wifi_pwd;
    }

    @Override
    protected void addItems() {
        tvSsid = addText(wifiSsid);
        etPassword = addEdit(R.string.please_input_wifi_pwd);
        addButton(R.string.wifi_connect, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsConnectWifiFragment.connect(getActivity(), wifiSsid, etPassword.getText().toString());
            }
        });
    }

    public void setWifiSsid(String wifiSsid) {
        this.wifiSsid = wifiSsid;
        if (tvSsid != null) {
            tvSsid.setText(wifiSsid);
            // Clears a password left over from the network shown before.
            etPassword.setText("");
        }
    }
}
