/*
 * Renames the camera's Wi-Fi from the settings screen and checks that the phone then forgets the
 * old network. The test first prepares the phone's side: the current connection, a configured
 * network and a saved device password. It then connects the camera, taps modify_dv_name, and
 * builds ModifyWifiActivity from the intent that tap started. Apply stays disabled with a
 * five-character password and goes through with a longer one. The activity then returns to
 * DeviceManageActivity with CLEAR_TOP, the configuration and password are gone, and the camera
 * reports the new SSID.
 */
package com.selnelor.dv.ui;

import static com.selnelor.dv.CameraRule.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceFragment;
import android.widget.EditText;
import android.widget.ListView;

import com.app.res.AppResource;
import com.selnelor.dv.CameraRule;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.HiWifiManager;
import com.selnelor.dv.devicemanage.DeviceManageActivity;
import com.selnelor.dv.net.HttpProxy;
import com.selnelor.dv.setting.PreferActivity;
import com.selnelor.dv.setting.PreferActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;


/** Renaming the camera's Wi-Fi from the camera settings' modify_dv_name entry. */
@RunWith(RobolectricTestRunner.class)
public class ModifyWifiActivityTest {
    @Rule public CameraRule camera = new CameraRule();

    @Test
    public void renamesTheCameraAndForgetsTheOldNetwork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The phone reports this SSID as its current connection, so the rename screen starts with
        // it filled in.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("himc_dv");
        shadowOf(wm).setConnectionInfo(info);
        WifiConfiguration config = new WifiConfiguration();
        // Android stores a plain SSID wrapped in double quotes in WifiConfiguration.
        config.SSID = "\"himc_dv\"";
        wm.addNetwork(config);
        // This saved password must be gone after the rename.
        new HiWifiManager(app).saveDeviceInfo("himc_dv", "12345678");
        camera.connect();

        PreferActivity settings = Robolectric.setupActivity(PreferActivity.class);
        PreferenceFragment f = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        PreferActivityTest.tap((ListView) f.getView().findViewById(android.R.id.list), f.findPreference("modify_dv_name"));
        Intent open = shadowOf(settings).getNextStartedActivity();
        ModifyWifiActivity a = Robolectric.buildActivity(ModifyWifiActivity.class, open).setup().get();

        EditText ssid = (EditText) a.findViewById(AppResource.Id.etSSID);
        EditText pwd = (EditText) a.findViewById(AppResource.Id.etPassword);
        assertEquals("himc_dv", ssid.getText().toString());
        ssid.setText("himc_trail");
        pwd.setText("short");
        // With the five-character "short" the Apply button stays disabled; the ten-character
        // "longer-key" below enables it.
        assertFalse(a.findViewById(AppResource.Id.btnDialogApply).isEnabled());
        pwd.setText("longer-key");
        a.findViewById(AppResource.Id.btnDialogApply).performClick();
        // The activity finishes at once on Apply; the steps that follow finish on the looper,
        // which idleUntil runs.
        assertTrue(a.isFinishing());

        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent back = shadowOf(a).getNextStartedActivity();
        assertEquals(DeviceManageActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(wm.getConfiguredNetworks().isEmpty());
        assertNull(new HiWifiManager(app).getDevicePassword("himc_dv"));
        // The camera's side is read back over HTTP from getwifi.cgi, and the ssid key of the
        // parsed reply must hold the new name.
        String wifi = HttpProxy.doHttpGetForContent("http://127.0.0.1:" + DV.httpPort + DV.CGI_PATH + "getwifi.cgi").content;
        assertEquals("himc_trail", DV.parseReply(wifi).get("ssid"));
    }
}
