/*
 * Lists the update server's files in DownloadActivity and downloads one while a progress dialog is
 * shown. setUp starts UpdateServer in a temporary folder with three files and points
 * UpgradeManager.SERVER_BASE_URL at it. The Downloads shadow answers DownloadManager.query from
 * the requests the shadow manager holds. The test acts as the download system: it copies the file
 * and updates the request's size, bytes and status. After each step it idles the main looper for
 * 300 ms so the activity sees the change.
 */
package com.selnelor.dv.updateapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.app.res.AppResource;
import com.selnelor.dv.stub.UpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/** DownloadActivity with the info.json of the firmware-server stand-in; the test plays the download system. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadActivityTest.Downloads.class)
public class DownloadActivityTest {
    /** The platform's cursor also answers getInt for the byte counts; Robolectric's answers only getLong. */
    @Implements(DownloadManager.class)
    public static class Downloads extends ShadowDownloadManager {
        /**
         * Builds one cursor row per id in the query, holding id, status, total size and bytes so
         * far from the matching shadow request; a query with no ids yields an empty cursor.
         */
        @Implementation
        protected Cursor query(DownloadManager.Query q) {
            MatrixCursor c = new MatrixCursor(new String[] {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
                    DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR});
            for (long id : ((ShadowDownloadManager.ShadowQuery) Shadow.extract(q)).getIds()) {
                ShadowDownloadManager.ShadowRequest r = shadowOf(getRequest(id));
                c.addRow(new Object[] {id, r.getStatus(), r.getTotalSize(), r.getBytesSoFar()});
            }
            return c;
        }
    }

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private UpdateServer server;
    /**
     * NEW_FW is missing locally and so can be downloaded; HAVE_FW is placed in the upgrade folder
     * and must show as already downloaded.
     */
    private static final String NEW_FW = "himc-dv-hi3516a-imx117-liteos-wifi_V1.0.4.20240301.sw";
    private static final String HAVE_FW = "himc-dv-hi3516a-imx117-liteos-wifi_V1.0.3.20240105.sw";
    private static final String SAME_APK = "ActionCam-1.0-20261217-hi3516a.apk";   // the manifest's build

    @Before
    public void setUp() throws Exception {
        server = new UpdateServer(tmp.newFolder("fw"));
        server.start();
        // 5000 zero bytes; the end of the test compares the downloaded file against exactly this
        // content.
        server.addFirmwareFile(NEW_FW, new byte[5000]);
        server.addFirmwareFile(HAVE_FW, new byte[10]);
        server.addFirmwareFile(SAME_APK, new byte[10]);
        // A static field, so every setUp reassigns it to the server started for that test.
        UpgradeManager.SERVER_BASE_URL = server.baseUrl() + "/firmware/";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Button button(ListView lv, String name) {
        // populateItems lays out the adapter's rows as children, so getChildAt can reach each
        // row's name and button.
        shadowOf(lv).populateItems();
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (name.contentEquals(((TextView) lv.getChildAt(i).findViewById(AppResource.Id.textFileName)).getText()))
                return (Button) lv.getChildAt(i).findViewById(AppResource.Id.btnDownloadFile);
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void listsServerFilesAndDownloadsOneWithProgress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File upgrade = new File(UpgradeManager.getUpgradePath(app));
        // NEW_FW is deleted and HAVE_FW created, so the list shows one file to fetch and one
        // already present; the assertion passes whether HAVE_FW was new or already there.
        new File(upgrade, NEW_FW).delete();
        assertTrue(new File(upgrade, HAVE_FW).createNewFile() || new File(upgrade, HAVE_FW).exists());

        String info = UpgradeManager.getServerInfo();
        Intent intent = new Intent(app, DownloadActivity.class).putExtra("ServerInfo", info);
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
        ListView lv = (ListView) activity.findViewById(AppResource.Id.listViewPackage);
        // One row per file on the server, three in all.
        assertEquals(3, lv.getAdapter().getCount());
        assertFalse(button(lv, SAME_APK).isEnabled());
        assertEquals(app.getString(AppResource.IdRes.already_latest), button(lv, SAME_APK).getText().toString());
        assertFalse(button(lv, HAVE_FW).isEnabled());
        assertEquals(app.getString(AppResource.IdRes.downloaded), button(lv, HAVE_FW).getText().toString());

        button(lv, NEW_FW).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        ShadowDownloadManager dm = Shadow.extract(app.getSystemService(Context.DOWNLOAD_SERVICE));
        // downloadId is read straight from the activity to find the request that the click
        // enqueued.
        DownloadManager.Request req = dm.getRequest(activity.downloadId);
        assertEquals(server.baseUrl() + "/firmware/" + NEW_FW, shadowOf(req).getUri().toString());
        File target = new File(shadowOf(req).getDestination().getPath());
        // The destination must be the upgrade folder plus the file's own name.
        assertEquals(new File(upgrade, NEW_FW).getAbsolutePath(), target.getAbsolutePath());

        // the download system: fetch the file, report half, then all
        try (InputStream in = new URL(shadowOf(req).getUri().toString()).openStream()) {
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        shadowOf(req).setTotalSize(5000);
        shadowOf(req).setBytesSoFar(2500);
        // With 2500 of 5000 bytes reported, the dialog's progress and max follow these numbers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(2500, progress.getProgress());
        assertEquals(5000, progress.getMax());

        shadowOf(req).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        shadowOf(req).setBytesSoFar(5000);
        // A successful status closes the dialog, and the row's button changes to the downloaded
        // text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(progress.isShowing());
        assertArrayEquals(new byte[5000], Files.readAllBytes(target.toPath()));
        assertEquals(app.getString(AppResource.IdRes.downloaded), button(lv, NEW_FW).getText().toString());
    }
}
