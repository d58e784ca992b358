/*
 * A dialog-style screen for changing the device's Wi-Fi name and password. The SSID field is
 * filled from the phone's current connection. Apply works once the password has at least eight
 * characters; it starts a background thread that sends both values through G.dv and then closes
 * the screen. One second after that call returns, the handler clears the stored network and device
 * record for the last connected device and brings DeviceManageActivity to the front, closing the
 * activities above it.
 */
package com.selnelor.dv.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.res.AppResource;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiWifiManager;
import com.selnelor.dv.devicemanage.DeviceManageActivity;

public class ModifyWifiActivity extends Activity {

    private final static String TAG = "ModifyWifiActivity";

    private TextView txtWifiStart;
    private EditText etSSID;
    private EditText etPassword;
    private Button btnApply;
    private Button btnCancel;
    /**
     * These fields are set on the main thread before the thread starts and are read by it;
     * starting the thread makes those writes visible to it.
     */
    private String ssid;
    private String pwd;
    /**
     * A single Thread object started from Apply; isAlive only tells whether it is running at that
     * moment.
     */
    private Thread threadModifyWifi = new Thread() {
        @Override
        public void run() {
            G.dv.setWifiSsidPassword(ssid, pwd);
            // The handler acts one second after the set call returns, and the result of that call
            // is not checked.
            handler.sendEmptyMessageDelayed(MSG_MODIFY_RESULT, 1000);
        }
    };

    private static final int MSG_MODIFY_RESULT = 0x00;

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_MODIFY_RESULT:
                    final HiWifiManager hiWifiManager = new HiWifiManager(ModifyWifiActivity.this);
                    // Clears both stored entries for the SSID that HiWifiManager reports as last
                    // connected.
                    final String strSSID = hiWifiManager.getLastConnectDeviceInfo();
                    hiWifiManager.clearConfigure(strSSID);
                    hiWifiManager.removeDeviceInfo(strSSID);
                    Log.d(TAG, "strSSID:" + strSSID);
                    final Intent intent = new Intent(ModifyWifiActivity.this, DeviceManageActivity.class);
                    // CLEAR_TOP reuses an existing DeviceManageActivity in the task and closes
                    // everything started on top of it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(AppResource.Layout.dialog_modify_wifi);

        txtWifiStart = (TextView) findViewById(AppResource.Id.txtWifiStart);
        etSSID = (EditText) findViewById(AppResource.Id.etSSID);
        etPassword = (EditText) findViewById(AppResource.Id.etPassword);
        btnApply = (Button) findViewById(AppResource.Id.btnDialogApply);
        btnCancel = (Button) findViewById(AppResource.Id.btnDialogCancel);

        final WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // WifiInfo returns the SSID wrapped in double quotes when it is valid UTF-8 text, so the
        // quotes are stripped before it is shown.
        etSSID.setText(wifiInfo.getSSID().replace("\"", ""));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ssid = etSSID.getText().toString().trim();
                pwd = etPassword.getText().toString();
                // Eight characters is the minimum WPA passphrase length, and shorter input does
                // nothing. This check also covers the case where the text watcher has not fired
                // yet.
                if (pwd.length() >= 8) {
                    if (!threadModifyWifi.isAlive()) {
                        threadModifyWifi.start();
                    }
                    finish();
                }
            }
        });

        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Any length under 8, for example 7 characters, disables Apply, and 8 or more
                // enables it.
                if (s.length() >= 0 && s.length() < 8) {
                    btnApply.setEnabled(false);
                } else {
                    btnApply.setEnabled(true);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
