/*
 * Runs UpdateManager.checkUpdate(true) against UpdateServer, which serves two store pages and the
 * APKs. It checks the dialog's message for each network type and version, the download to the
 * local data path, and the install intent. setUp points both store-page URL fields at the server
 * and copies UpdateManager's package marker onto the server. It also starts on a Wi-Fi network and
 * sets the app's own signature. check returns the dialog once it has left the checking state;
 * downloaded gives the path a version's APK must land at.
 */
package com.selnelor.dv.updateapp;

import static com.selnelor.dv.CameraRule.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.app.res.AppResource;
import com.selnelor.dv.biz.Utility;
import com.selnelor.dv.stub.UpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

/** UpdateManager.checkUpdate against the store-page stand-in: check, dialog states, download, install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private UpdateServer server;
    private Activity activity;
    private final byte[] apk = new byte[3000];

    @Before
    public void setUp() throws Exception {
        server = new UpdateServer(tmp.newFolder("fw"));
        server.start();
        // the package marker the second store page carries is the one UpdateManager looks for
        java.lang.reflect.Field f = UpdateManager.class.getDeclaredField("ONLINE_BAIDU_GET_VERSION_KEY");
        f.setAccessible(true);
        // Takes the text between the first pair of double quotes in the private constant; for a
        // value a"b"c that is b.
        server.listedPackage = ((String) f.get(null)).split("\"")[1];
        UpdateManager.ONLINE_360_GET_APP_INFO_URL = server.baseUrl() + "/detail/index/soft_id/1";
        UpdateManager.ONLINE_BAIDU_GET_APP_INFO_URL = server.baseUrl() + "/soft/item?docid=1";
        activity = Robolectric.setupActivity(Activity.class);
        setNetwork(ConnectivityManager.TYPE_WIFI);
        PackageInfo own = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        // The app's own signature; an archive is accepted for install only where the test
        // registers the same signature for it.
        own.signatures = new Signature[] {new Signature("0a0b0c")};
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs a check and returns the dialog once it leaves the "checking" state. */
    private Dialog check() throws Exception {
        // The dialog shows the checking text at once; only idleUntil lets the check run and change
        // the message.
        new UpdateManager(activity).checkUpdate(true);
        final Dialog d = ShadowDialog.getLatestDialog();
        final TextView msg = (TextView) d.findViewById(AppResource.Id.txtDialogUpdateMessage);
        final String checking = activity.getString(AppResource.IdRes.soft_update_checking);
        assertTrue(d.isShowing());
        assertEquals(checking, msg.getText().toString());
        idleUntil(() -> !checking.contentEquals(msg.getText()));
        return d;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Where the APK of a version lands (the app's own base name + "_" + version). */
    private File downloaded(int version) throws Exception {
        java.lang.reflect.Field f = UpdateManager.class.getDeclaredField("APK_ORIGINA_NAME");
        f.setAccessible(true);
        // For example downloaded(7) is the local data path plus "download/apk/", the name
        // constant, "_7.apk".
        return new File(Utility.getLocalDataPath(activity), "download/apk/" + f.get(null) + "_" + version + ".apk");
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        server.publishApk("ActionCam_7.apk", apk);
        final Dialog d = check();
        // On Wi-Fi a newer version gives the Wi-Fi wording of the offer, with the OK button
        // visible.
        assertEquals(activity.getString(AppResource.IdRes.soft_update_info_wifi), text(d, AppResource.Id.txtDialogUpdateMessage));
        assertEquals(View.VISIBLE, d.findViewById(AppResource.Id.btnDialogOK).getVisibility());

        File file = downloaded(7);
        PackageInfo archive = new PackageInfo();
        archive.signatures = new Signature[] {new Signature("0a0b0c")};
        // The archive at the download path is given the app's own signature, so the installer is
        // started.
        shadowOf(activity.getPackageManager()).setPackageArchiveInfo(file.getAbsolutePath(), archive);
        d.findViewById(AppResource.Id.btnDialogOK).performClick();
        // The percent row appears as soon as OK is pressed, before the download finishes.
        assertEquals(View.VISIBLE, d.findViewById(AppResource.Id.relDownloadPercent).getVisibility());
        idleUntil(() -> !d.isShowing());

        assertTrue(text(d, AppResource.Id.txtDialogUpdatePercent).endsWith("%"));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent is ACTION_VIEW with the package-archive MIME type and points at the
        // downloaded file.
        assertEquals(file.getAbsolutePath(), install.getData().getPath());
    }

    @Test
    public void storePagesAndTheNewerVersionRule() throws Exception {
        // same version code as the app (1): nothing newer
        server.publishApk("ActionCam_1.apk", apk);
        // An APK with version 1, the same as the app, is not newer and yields soft_update_no.
        assertEquals(activity.getString(AppResource.IdRes.soft_update_no), text(check(), AppResource.Id.txtDialogUpdateMessage));

        // only the second store lists it; on mobile data the offer says so
        server.publishApk("ActionCam_2.apk", apk);
        server.onFirstStore = false;
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        Dialog d = check();
        // Version 2 is still found through the second store page, and on mobile data the message
        // is the gprs wording.
        assertEquals(activity.getString(AppResource.IdRes.soft_update_info_gprs), text(d, AppResource.Id.txtDialogUpdateMessage));
        d.dismiss();

        // listed nowhere: nothing newer
        server.onSecondStore = false;
        // With neither store page listing the package, no update is offered even though version 2
        // is published.
        assertEquals(activity.getString(AppResource.IdRes.soft_update_no), text(check(), AppResource.Id.txtDialogUpdateMessage));
    }

    @Test
    public void noActiveNetworkOnAHomeWifiStillOffersTheUpdate() throws Exception {
        server.publishApk("ActionCam_3.apk", apk);
        com.selnelor.dv.devicemanage.DeviceStartTest.onCameraWifi(activity, "HomeNet");
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network while connected to a non-camera SSID; the offer still appears, with
        // the gprs wording.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(activity.getString(AppResource.IdRes.soft_update_info_gprs), text(check(), AppResource.Id.txtDialogUpdateMessage));
    }

    @Test
    public void failedDownloadAndForeignSignatureInstallNothing() throws Exception {
        server.publishApk("ActionCam_8.apk", apk);
        Dialog d = check();
        server.publishApk("ActionCam_9.apk", apk); // the checked file is gone from the server
        d.findViewById(AppResource.Id.btnDialogOK).performClick();
        final TextView msg = (TextView) d.findViewById(AppResource.Id.txtDialogUpdateMessage);
        // The failure message becomes visible only once the download has been tried and failed.
        idleUntil(() -> msg.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(AppResource.IdRes.soft_update_download_fail), msg.getText().toString());
        // A failed download leaves no version 8 file behind.
        assertFalse(downloaded(8).exists());
        d.dismiss();

        // signed by someone else: refused and deleted
        final Dialog d2 = check();
        // This check finds version 9, but no archive info with the app's signature is registered
        // for its path. The file must be deleted and no install intent started.
        d2.findViewById(AppResource.Id.btnDialogOK).performClick();
        idleUntil(() -> !d2.isShowing());
        assertFalse(downloaded(9).exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
