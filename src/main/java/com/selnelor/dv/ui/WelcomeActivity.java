/*
 * Shows a welcome layout and sets up the shared G state, local preferences and the DLNA library.
 * After 600 ms it opens DeviceManageActivity and finishes itself.
 */
package com.selnelor.dv.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.app.res.AppResource;
import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.DlnaManager;
import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.EDlnaInitMode;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.devicemanage.DeviceManageActivity;

public class WelcomeActivity extends Activity {
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResource.Layout.welcome);
        // The delayed start is posted first, but the setup below runs synchronously on the main
        // thread, so that work overlaps the 600 ms wait.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(WelcomeActivity.this,
                        DeviceManageActivity.class);
                startActivity(intent);
                WelcomeActivity.this.finish();
            }
        }, 600);
        G.init(this);
        G.dv.loadLocalPreferences(this);
        // The DLNA library runs as a control point from here on: the file browser pushes to the
        // renderers it finds.
        DlnaManager.getInstance().init(this);
        DlnaManager.getInstance().start(EDlnaInitMode.DMC);
        DlnaManager.getInstance().getDmcManager().searchDevice();
    }

    @Override
    protected void onDestroy() {
        // Dropping the pending runnable means that leaving this screen within 600 ms does not open
        // the device screen afterwards.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
