/*
 * Tests PriviewImageActvity, the grid browser for camera and phone files, against CameraRule's
 * camera, which is filled through addFile(video flag, length in seconds). Static helpers open the
 * browser, pump the main looper until a condition holds, read the grid's file names and cells, and
 * long-press a cell to reach the single-file popup. Robolectric does not run started activities by
 * itself, so popup and answer build each dialog activity from the queued intent, click in it and
 * pass its result back with receiveResult. setUp points G.localDataPath at a fresh ActionCam
 * folder and joins the saved network SSID. FilePushTest and FileRulesTest reuse these helpers.
 */
package com.selnelor.dv.filebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.app.res.AppResource;
import com.selnelor.dv.CameraRule;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiDefine;
import com.selnelor.dv.biz.HiDefine.PathConnection;
import com.selnelor.dv.dlg.ConfirmForActivity;
import com.selnelor.dv.dlg.DlgForProcessActivity;
import com.selnelor.dv.dlg.DownloadExceptionActivity;
import com.selnelor.dv.dlg.FileInfoActivity;
import com.selnelor.dv.dlg.PopupWinforPreviewActivity;
import com.selnelor.widget.SegmentControl;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The file browser of the action camera's files (browse, select, delete, download, share) against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {
    /**
     * The SSID also names the thumbnail cache folder cache/<SSID>/ that the browse test checks.
     */
    public static final String SSID = "YUTU_cam";
    @Rule public CameraRule camera = new CameraRule();
    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // G.localDataPath is global static state; downloads and thumbnail caches are written under
        // it, so each test sets it and creates the folder first.
        G.localDataPath = new File(ctx.getFilesDir(), "ActionCam");
        G.localDataPath.mkdirs();
        joinWifi(ctx, SSID);
    }

    /** The phone is on the camera's Wi-Fi (a saved network). */
    public static void joinWifi(Context ctx, String ssid) {
        WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration c = new WifiConfiguration();
        // Saved-network SSIDs use Android's quoted form; the id from addNetwork links the
        // connection info to this saved network, which the share test later finds removed.
        c.SSID = "\"" + ssid + "\"";
        int id = wm.addNetwork(c);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(id);
        shadowOf(wm).setConnectionInfo(info);
    }

    /** Lets the main looper (and its frames) run until done, at most 10 s. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // The deadline is 10 s of wall-clock time. Each round advances the looper clock 20 ms and
        // sleeps 5 ms of real time so background threads talking to the camera can move on. done
        // is called once more at the end, so it must have no side effects.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        assertTrue(done.call());
    }

    public static PriviewImageActvity open(int type) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), PriviewImageActvity.class);
        // "filebrowserType" selects the camera's files (FILEBROESER_TYPE_DV) or the phone's
        // (FILEBROESER_TYPE_PHONE).
        it.putExtra("filebrowserType", type);
        return Robolectric.buildActivity(PriviewImageActvity.class, it).setup().get();
    }

    public static GridView grid(Activity a) {
        return (GridView) a.findViewById(AppResource.Id.ibImgGridView);
    }

    public static List<String> names(Activity a) {
        List<String> l = new ArrayList<String>();
        GridView g = grid(a);
        for (int i = 0; i < g.getAdapter().getCount(); i++) {
            String p = ((PathConnection) g.getAdapter().getItem(i)).strPath;
            // Only the part after the last '/' is kept; for example, a path ending "/VID_0004.LRV"
            // gives "VID_0004.LRV".
            l.add(p.substring(p.lastIndexOf('/') + 1));
        }
        return l;
    }

    public static void waitNames(final Activity a, final String... expected) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // and laid out: one cell per file (the lists here fit on the screen)
                return names(a).equals(Arrays.asList(expected)) && grid(a).getChildCount() == expected.length;
            }
        });
    }

    public static View cell(Activity a, int pos) {
        GridView g = grid(a);
        // getChildAt counts visible rows only, so the first visible position is subtracted; a
        // position off the screen gives null.
        return g.getChildAt(pos - g.getFirstVisiblePosition());
    }

    /** Long press on a cell: the single-file popup, answered with oprate. */
    public static Intent popup(Activity a, int pos, int oprate) {
        GridView g = grid(a);
        // The long-click listener is called directly, with the position also used as the id.
        g.getOnItemLongClickListener().onItemLongClick(g, cell(a, pos), pos, pos);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(PopupWinforPreviewActivity.class.getName(), started.getComponent().getClassName());
        PopupWinforPreviewActivity p = Robolectric.buildActivity(PopupWinforPreviewActivity.class, started).setup().get();
        // oprate 1 is delete, 2 share, 3 download and 4 file info, and any other value is the push
        // button, which FilePushTest reaches with TYPE_DLNA_PUSH.
        int id = oprate == 1 ? AppResource.Id.ibdelete : oprate == 2 ? AppResource.Id.ibshare
                : oprate == 3 ? AppResource.Id.ibdownload : oprate == 4 ? AppResource.Id.ibfileInfo : AppResource.Id.ibPush;
        assertEquals(View.VISIBLE, p.findViewById(id).getVisibility());
        p.findViewById(id).performClick();
        // The popup's result goes back to the browser as RESULT_OK; the popup's own intent is
        // returned.
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, shadowOf(p).getResultIntent());
        return started;
    }

    /** Runs the dialog activity a screen started and hands its result back. */
    public static <T extends Activity> T answer(Activity a, Class<T> cls, int clickId) throws Exception {
        // Idling first lets the browser's pending startActivity run, so the dialog intent is in
        // the queue.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        final T d = Robolectric.buildActivity(cls, started).setup().get();
        // A clickId of 0 means no click: the dialog, such as the progress dialog, must finish by
        // itself within the wait.
        if (clickId != 0)
            d.findViewById(clickId).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return d.isFinishing();
            }
        });
        // Only a dialog that set a result passes it back; the idle afterwards lets the browser act
        // on that result.
        if (shadowOf(d).getResultIntent() != null)
            shadowOf(a).receiveResult(started, Activity.RESULT_OK, shadowOf(d).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    static void touch(View v, int action, float y) {
        long t = SystemClock.uptimeMillis();
        // A single-pointer event at x 50 and the given y, recycled once dispatched.
        MotionEvent ev = MotionEvent.obtain(t, t, action, 50, y, 0);
        v.dispatchTouchEvent(ev);
        ev.recycle();
    }

    @Test
    public void browseListsTheCameraFilesNewestFirstWithThumbnailsAndReloads() throws Exception {
        camera.cam.addFile(true, 3);   // VID_0001
        camera.cam.addFile(true, 2);   // VID_0002: 2 s or less is skipped
        camera.cam.addFile(false, 0);  // IMG_0003
        camera.cam.addFile(true, 65);  // VID_0004
        final PriviewImageActvity a = open(HiDefine.FILEBROESER_TYPE_DV);
        // Only videos longer than 2 s are listed, newest first and by their .LRV names; IMG_0003
        // belongs to the photo segment.
        waitNames(a, "VID_0004.LRV", "VID_0001.LRV");
        // thumbnails come from the camera's .THM into cache/<SSID>/, with the length on the cell
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View c = cell(a, 0);
                // The 65 s video must show 00:01:05 as its length, and its thumbnail must be
                // cached under cache/YUTU_cam/.
                return c != null && new File(G.localDataPath, "cache/" + SSID + "/VID_0004.THM").exists()
                        && "00:01:05".equals(((TextView) c.findViewById(HiDefine.VIDEO_TIME_TEXT_ID)).getText().toString());
            }
        });

        // pull-to-refresh checks the camera again
        camera.cam.addFile(true, 5);
        GridView g = grid(a);
        // A downward drag of 390 px, from y 10 to y 400, with the finger lifted at the end, is the
        // pull gesture.
        touch(g, MotionEvent.ACTION_DOWN, 10);
        touch(g, MotionEvent.ACTION_MOVE, 200);
        touch(g, MotionEvent.ACTION_MOVE, 400);
        touch(g, MotionEvent.ACTION_UP, 400);
        waitNames(a, "VID_0005.LRV", "VID_0004.LRV", "VID_0001.LRV");

        // an SD card event pushed by the camera reloads the list
        camera.cam.addFile(true, 6);
        ctx.sendBroadcast(new Intent("com.gku.yutupro.MESSAGE_ACTION").putExtra("data", "type=sync&event=16"));
        waitNames(a, "VID_0006.LRV", "VID_0005.LRV", "VID_0004.LRV", "VID_0001.LRV");

        SegmentControl seg = (SegmentControl) a.findViewById(AppResource.Id.segment_control);
        // The second segment lists photos, so only IMG_0003.JPG remains.
        seg.getChildAt(1).performClick();
        waitNames(a, "IMG_0003.JPG");
    }

    @Test
    public void selectSeveralCountsThemAndLongPressOpensTheFileMenu() throws Exception {
        camera.cam.addFile(true, 5);
        camera.cam.addFile(true, 5);
        PriviewImageActvity a = open(HiDefine.FILEBROESER_TYPE_DV);
        waitNames(a, "VID_0002.LRV", "VID_0001.LRV");
        Button confirm = (Button) a.findViewById(AppResource.Id.ibConfirm);

        a.findViewById(AppResource.Id.ibPreviewMenu).performClick();
        ((View) ReflectionHelpers.getField(a, "lineDelete")).performClick();
        assertEquals(View.VISIBLE, a.findViewById(AppResource.Id.bottom_toolbar).getVisibility());
        assertFalse(confirm.isEnabled());
        grid(a).performItemClick(cell(a, 0), 0, 0);
        // The selected cell shows its children with ids 2 and 4.
        assertEquals(View.VISIBLE, cell(a, 0).findViewById(2).getVisibility());
        assertEquals(View.VISIBLE, cell(a, 0).findViewById(4).getVisibility());
        // The confirm label counts the selection: one pick gives "Delete (1)" and select-all gives
        // "Delete (2)"; undo then leaves selection mode.
        assertEquals("Delete (1)", confirm.getText().toString());
        a.findViewById(AppResource.Id.ibSelectAll).performClick();
        assertEquals("Delete (2)", confirm.getText().toString());
        a.findViewById(AppResource.Id.ibUndo).performClick();
        assertEquals(View.GONE, a.findViewById(AppResource.Id.bottom_toolbar).getVisibility());

        // long press → the single-file menu → info: the .LRV is shown with the size of its .MP4
        popup(a, 0, 4);
        Intent info = shadowOf(a).getNextStartedActivity();
        assertEquals(FileInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("Name: VID_0002.LRV", info.getStringExtra("Filename"));
        // A 5 s video's .MP4 on this camera is 4096 × 5 = 20480 bytes, which is shown as 20.00 KB.
        assertEquals("Size: 20.00 KB", info.getStringExtra("FileSize"));
        assertTrue(info.getStringExtra("ModifyTime").matches("Date: \\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        FileInfoActivity f = Robolectric.buildActivity(FileInfoActivity.class, info).setup().get();
        assertEquals("Size: 20.00 KB", ((TextView) f.findViewById(AppResource.Id.ibfilesize)).getText().toString());
    }

    @Test
    public void deleteConfirmsThenDeletesOnTheCameraAndDropsTheCell() throws Exception {
        camera.cam.addFile(true, 5);
        camera.cam.addFile(true, 5);
        PriviewImageActvity a = open(HiDefine.FILEBROESER_TYPE_DV);
        waitNames(a, "VID_0002.LRV", "VID_0001.LRV");
        popup(a, 0, 1);
        // Deleting on the camera goes through a confirm dialog (OK) and then a progress dialog
        // that closes by itself.
        answer(a, ConfirmForActivity.class, AppResource.Id.btnDialogOK);
        answer(a, DlgForProcessActivity.class, 0);
        // Both the .MP4 and the .LRV of the deleted video are gone from the camera, while the
        // other video stays.
        assertFalse(camera.cam.getFileNames().contains("VID_0002.MP4"));
        assertFalse(camera.cam.getFileNames().contains("VID_0002.LRV"));
        assertTrue(camera.cam.getFileNames().contains("VID_0001.MP4"));
        waitNames(a, "VID_0001.LRV");
        assertEquals("Files deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadFetchesTheFileAndThumbnailAndAsksWhenItIsThere() throws Exception {
        camera.cam.addFile(true, 5);
        final PriviewImageActvity a = open(HiDefine.FILEBROESER_TYPE_DV);
        waitNames(a, "VID_0001.LRV");
        File dl = new File(G.localDataPath, "download");
        popup(a, 0, 3);
        answer(a, DlgForProcessActivity.class, 0);
        // The download is saved with a lowercase .mp4 extension, and the .THM thumbnail is saved
        // beside it.
        assertEquals(5 * 1024, new File(dl, "VID_0001.mp4").length());
        assertTrue(new File(dl, "VID_0001.THM").exists());

        // again: the file is on the phone, so overwrite/rename/skip is asked; rename keeps both
        popup(a, 0, 3);
        // peek leaves the intent queued so the dialog can be built from it; getNextStartedActivity
        // then removes it so that answer finds the progress dialog next.
        Intent ask = shadowOf(a).peekNextStartedActivity();
        assertEquals(1, ask.getIntExtra("SameFileCount", 0));
        DownloadExceptionActivity d = Robolectric.buildActivity(DownloadExceptionActivity.class, ask).setup().get();
        assertEquals("1 file(s) already exist on the phone.",
                ((TextView) d.findViewById(AppResource.Id.ibContent)).getText().toString());
        shadowOf(a).getNextStartedActivity();
        // Choosing rename and confirming sets the dialog's result, which is passed back to the
        // browser by hand.
        d.findViewById(AppResource.Id.ibrename).performClick();
        d.findViewById(AppResource.Id.ibConfirm).performClick();
        shadowOf(a).receiveResult(ask, Activity.RESULT_OK, shadowOf(d).getResultIntent());
        answer(a, DlgForProcessActivity.class, 0);
        // Rename adds _1 to the base name of both the video and its thumbnail.
        assertTrue(new File(dl, "VID_0001_1.mp4").exists());
        assertTrue(new File(dl, "VID_0001_1.THM").exists());
    }

    @Test
    public void phoneFilesAreSharedAfterLeavingTheCameraWifiAndDeletedWithTheirThumbnail() throws Exception {
        File dl = new File(G.localDataPath, "download");
        dl.mkdirs();
        // Four 1536-byte files go in the phone's download folder; IMG_0001.THM is the thumbnail of
        // IMG_0001.JPG.
        for (String n : new String[] {"IMG_0001.JPG", "IMG_0001.THM", "IMG_0002.JPG", "VID_0003.mp4"}) {
            FileOutputStream out = new FileOutputStream(new File(dl, n));
            out.write(new byte[1536]);
            out.close();
        }
        final PriviewImageActvity a = open(HiDefine.FILEBROESER_TYPE_PHONE);
        // The video segment lists only the .mp4, and the photo segment lists two entries, so the
        // .THM is not shown as a file.
        waitNames(a, "VID_0003.mp4");
        ((SegmentControl) a.findViewById(AppResource.Id.segment_control)).getChildAt(1).performClick();
        assertEquals(2, grid(a).getAdapter().getCount());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cell(a, 1) != null;
            }
        });

        a.findViewById(AppResource.Id.ibPreviewMenu).performClick();
        ((View) ReflectionHelpers.getField(a, "lineShare")).performClick();
        grid(a).performItemClick(cell(a, 0), 0, 0);
        grid(a).performItemClick(cell(a, 1), 1, 1);
        Button confirm = (Button) a.findViewById(AppResource.Id.ibConfirm);
        assertEquals("Share (2)", confirm.getText().toString());
        confirm.performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // The chooser wraps the real ACTION_SEND_MULTIPLE intent in EXTRA_INTENT, with both
        // selected photos as streams.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("image/jpg", send.getType());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        assertTrue(wm.getConfiguredNetworks().isEmpty()); // the camera's network was forgotten

        // The test does not assume which photo comes first; it reads the name before deleting and
        // checks the thumbnail only when the deleted file was IMG_0001.JPG.
        String first = names(a).get(0);
        popup(a, 0, 1);
        answer(a, ConfirmForActivity.class, AppResource.Id.btnDialogOK);
        assertFalse(new File(dl, first).exists());
        // Deleting on the phone needs only the confirm dialog, with no progress dialog, and it
        // drops the cell from the adapter.
        assertEquals(1, grid(a).getAdapter().getCount());
        if (first.equals("IMG_0001.JPG"))
            assertFalse(new File(dl, "IMG_0001.THM").exists());
    }
}
