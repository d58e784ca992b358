/*
 * Tests WifiDeviceActivity, where the camera is told to join a router. setUp fakes three scan
 * results and one saved network, and phoneOn sets what the phone's WifiManager reports. cameraWifi
 * reads the camera's Wi-Fi state over HTTP, and systemJoins waits for the app to add a configured
 * network, then reports the phone as joined to it. The tests check the listed rows, connecting
 * with and without a password, disconnecting and forgetting.
 */
package com.selnelor.dv.wifi;

import static com.selnelor.dv.CameraRule.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.res.AppResource;
import com.selnelor.dv.CameraRule;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiWifiManager;
import com.selnelor.dv.net.HttpProxy;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The camera joins a router (WifiDeviceActivity): list, connect with/without password, disconnect, forget. */
@RunWith(RobolectricTestRunner.class)
public class WifiDeviceActivityTest {
    @Rule public CameraRule camera = new CameraRule();
    /**
     * Shadowed system WifiManager; setUp fills its scan results and phoneOn replaces its
     * connection info.
     */
    private WifiManager wm;
    /**
     * A separate HiWifiManager on the same context, used to seed saved networks and to read back
     * what the activity stored.
     */
    private HiWifiManager saved;
    private WifiDeviceActivity activity;

    @Before
    public void setUp() {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The first entry is the network the phone is on in setUp and is expected to be left out
        // of the list. Cafe carries no security flags and connects without a password dialog.
        shadowOf(wm).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("himc_dv", "00:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -30, 2437),
                ShadowScanResult.newInstance("HomeNet", "00:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -50, 2412),
                ShadowScanResult.newInstance("Cafe", "00:00:00:00:00:03", "[ESS]", -70, 2462)));
        saved = new HiWifiManager(app);
        // Saved but absent from the scan, so it is listed after the scanned networks with the
        // not-in-range status.
        saved.saveDeviceInfo("OfficeNet", "office-key");
        // Network id -1 means the phone is on the camera's network with no configured network id.
        phoneOn("himc_dv", -1);
    }

    /** The phone's Wi-Fi state, as the system would report it. */
    private void phoneOn(String ssid, int netId) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(netId);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        try {
            // getByName on a literal address does no lookup. The checked exception is still turned
            // into a test failure.
            shadowOf(info).setInetAddress(InetAddress.getByName("10.0.0.5"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(wm).setConnectionInfo(info);
    }

    private List<String> rows() {
        LinearLayout column = (LinearLayout) activity.findViewById(AppResource.Id.device_column);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < column.getChildCount(); i++) {
            // Rows are identified by the SSID tag, not by their text, and children without the tag
            // are skipped.
            Object name = column.getChildAt(i).getTag(AppResource.IdRes.wifi_name);
            if (name != null) names.add((String) name);
        }
        return names;
    }

    private View row(String ssid) {
        LinearLayout column = (LinearLayout) activity.findViewById(AppResource.Id.device_column);
        for (int i = 0; i < column.getChildCount(); i++) {
            if (ssid.equals(column.getChildAt(i).getTag(AppResource.IdRes.wifi_name))) return column.getChildAt(i);
        }
        throw new AssertionError(ssid + " not listed");
    }

    private View dialogView() {
        // Idles first so that a dialog fragment shown by the last click is attached. The last
        // fragment in the list is taken as the newest dialog.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<Fragment> all = activity.getFragmentManager().getFragments();
        return ((DialogFragment) all.get(all.size() - 1)).getDialog().getWindow().getDecorView();
    }

    private String cameraWifi(String key) {
        String r = HttpProxy.doHttpGetForContent("http://127.0.0.1:" + DV.httpPort + DV.CGI_PATH + "getwifi.cgi").content;
        return DV.parseReply(r).get(key);
    }

    /** Plays the system joining the network the app added. */
    private void systemJoins(String ssid) throws Exception {
        // the app adds the network once the camera has switched, off the main thread
        idleUntil(() -> !wm.getConfiguredNetworks().isEmpty() && ("\"" + ssid + "\"").equals(
                wm.getConfiguredNetworks().get(wm.getConfiguredNetworks().size() - 1).SSID));
        // Takes the id of the newest configured network, so the phone reports joining exactly the
        // network the app added.
        int id = wm.getConfiguredNetworks().get(wm.getConfiguredNetworks().size() - 1).networkId;
        phoneOn(ssid, id);
    }

    @Test
    public void listsNetworksAndConnectsWithAndWithoutPassword() throws Exception {
        activity = Robolectric.setupActivity(WifiDeviceActivity.class);
        // The camera's own network is missing from the rows. The status text view in each row has
        // id 1.
        assertEquals(Arrays.asList("HomeNet", "Cafe", "OfficeNet"), rows());
        assertEquals(activity.getString(AppResource.IdRes.verify_not_range),
                ((TextView) row("OfficeNet").findViewById(1)).getText().toString());

        row("HomeNet").performClick();
        View d = dialogView();
        ((EditText) d.findViewById(AppResource.Id.etPasswd)).setText("home-key-1");
        d.findViewById(AppResource.Id.ibConnect).performClick();
        // The camera switches to station mode first, and only then does the app add the network on
        // the phone.
        idleUntil(() -> "sta".equals(cameraWifi("mode")));
        systemJoins("HomeNet");
        idleUntil(activity::isFinishing);
        // The password typed in the dialog is stored under the SSID.
        assertEquals("home-key-1", saved.getDevicePassword("HomeNet"));

        activity = Robolectric.setupActivity(WifiDeviceActivity.class);
        // Puts the phone back on the camera's network after the first join.
        phoneOn("himc_dv", -1);
        // Cafe opens no dialog; the click connects directly.
        row("Cafe").performClick();
        systemJoins("Cafe");
        idleUntil(activity::isFinishing);
        // An open network is saved with an empty password, while a forgotten one reads back null.
        assertEquals("", saved.getDevicePassword("Cafe"));
    }

    @Test
    public void disconnectsAndForgets() throws Exception {
        saved.saveDeviceInfo("HomeNet", "home-key-1");
        // Puts the camera on the router directly through G.dv before the activity starts.
        assertEquals(0, G.dv.setWifiToSta("HomeNet", "home-key-1")); // the camera is on the router
        // The phone reports HomeNet with a real network id, so its row shows connected and its
        // dialog offers disconnect.
        phoneOn("HomeNet", 3);
        activity = Robolectric.setupActivity(WifiDeviceActivity.class);
        assertEquals(activity.getString(AppResource.IdRes.verify_connected_device),
                ((TextView) row("HomeNet").findViewById(1)).getText().toString());

        row("HomeNet").performClick();
        View d = dialogView();
        assertEquals(activity.getString(AppResource.IdRes.disconnect), ((TextView) d.findViewById(AppResource.Id.ibConnect)).getText().toString());
        d.findViewById(AppResource.Id.ibConnect).performClick();
        // Disconnecting sends the camera back to its own access-point mode.
        idleUntil(() -> "ap".equals(cameraWifi("mode")));

        row("OfficeNet").performClick();
        dialogView().findViewById(AppResource.Id.ibforget).performClick();
        // Forgetting removes both the row and the saved password.
        idleUntil(() -> !rows().contains("OfficeNet"));
        assertNull(saved.getDevicePassword("OfficeNet"));
    }
}
