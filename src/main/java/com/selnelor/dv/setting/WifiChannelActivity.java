/*
 * Reads and changes the device's Wi-Fi channel. On start, a background thread asks G.dv for the
 * current channel and, when it is positive, posts it to the main-thread handler, which shows it in
 * the text view. The button parses the typed number and sets it on another thread. The result
 * comes back through the same handler, which shows the new channel on success or a toast on
 * failure. Device calls stay off the main thread, and view updates happen only in the handler.
 */
package com.selnelor.dv.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.res.AppResource;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.ToastManager;

public class WifiChannelActivity extends Activity {
    private TextView textWifiChannel;
    private EditText editWifiChannel;
    private Button btnSetWifiChannel;

    /**
     * Message codes for the handler: both success codes carry the channel in arg1, and the failure
     * code carries nothing.
     */
    private final static int MSG_GOT_WIFI_CHANNEL = 0;
    private final static int MSG_SET_OK = 1;
    private final static int MSG_SET_FAIL = 2;

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch the views.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message message) {
            switch (message.what) {
            case MSG_GOT_WIFI_CHANNEL:
            case MSG_SET_OK:
                // Turns the int in arg1 into its decimal text; for example, 6 becomes "6".
                final String encryption = message.arg1 + "";
                textWifiChannel.setText(encryption);
                break;
            case MSG_SET_FAIL:
                ToastManager.displayToast(WifiChannelActivity.this, AppResource.IdRes.operation_failed);
                break;
            default:
                break;
            }
            super.handleMessage(message);
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResource.Layout.activity_wifi_channel);
        textWifiChannel = (TextView) findViewById(AppResource.Id.textWifiChannel);
        editWifiChannel = (EditText) findViewById(AppResource.Id.editWifiChannel);
        btnSetWifiChannel = (Button) findViewById(AppResource.Id.btnSetWifiChannel);

        btnSetWifiChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final String str = editWifiChannel.getText().toString();
                // Empty input sends nothing and only sets the hint text.
                if (str == null || str.isEmpty()) {
                    editWifiChannel.setHint("请输入数字");
                } else {
                    try {
                        // Non-numeric or out-of-range text such as "6a" or "99999999999" throws
                        // here, which clears the field and sets the invalid-input hint. Any int
                        // that parses, including zero or a negative, is sent as is.
                        final int channel = Integer.parseInt(str);
                        new Thread() {
                            @Override
                            public void run() {
                                final Message message = handler.obtainMessage();
                                // A return of 0 counts as success; any other value is reported as
                                // failure.
                                if (G.dv.setWifiChannel(channel) == 0) {
                                    message.what = MSG_SET_OK;
                                    message.arg1 = channel;
                                } else {
                                    message.what = MSG_SET_FAIL;
                                }

                                handler.sendMessage(message);
                            }
                        }.start();
                    } catch (final Exception e) {
                        editWifiChannel.setText("");
                        editWifiChannel.setHint("输入数字不合法");
                    }
                }
            }
        });

        new Thread() {
            @Override
            public void run() {
                final int channel = G.dv.getWifiChannel();
                // A zero or negative result posts nothing, so the text view keeps whatever the
                // layout shows.
                if (channel > 0) {
                    final Message message = handler.obtainMessage();
                    message.what = MSG_GOT_WIFI_CHANNEL;
                    message.arg1 = channel;
                    handler.sendMessage(message);
                }
            }
        }.start();
    }
}
