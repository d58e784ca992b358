/*
 * Feeds replies straight into the presenter's result handlers and calls MediaFileUtils with the
 * drone radio off, so no live replies from the drone reach the screen. shown runs one reply and
 * returns either the storage-full dialog, dismissed and tagged "dialog:", or the latest toast. The
 * error tables pair each failure code with the message expected for a photo, a record start and a
 * record stop. The other tests check how a vision rectangle is mapped onto the fitCenter video
 * view, and how flight-record files are placed, named and appended.
 */
package com.zennevio.drone.camera;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

import com.zennevio.drone.R;
import com.zennevio.drone.bean.ResultModel;
import com.zennevio.drone.bean.TargetOverlayData;
import com.zennevio.drone.common.config.AppConfig;
import com.zennevio.drone.utils.MediaFileUtils;
import com.zennevio.drone.utils.PrefsUtils;
import com.zennevio.drone.widgets.TrackOverlayView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Main-screen rules: each photo/record error reply, overlay scaling, flight-record file naming (drone out of range). */
@RunWith(RobolectricTestRunner.class)
public class CameraRulesTest extends CameraScreen {

    /** Shows the message of the failed reply, or nothing (null). */
    private String shown(Runnable reply) {
        // Resetting toasts first makes a reply that shows nothing return null rather than an older
        // toast.
        ShadowToast.reset();
        // The dialog count taken before the reply tells a new dialog from an old one. Only a new
        // storage-full dialog counts, and dismissing it keeps the next case clear.
        int dialogs = org.robolectric.shadows.ShadowDialog.getShownDialogs().size();
        reply.run();
        idle(0);
        if (org.robolectric.shadows.ShadowDialog.getShownDialogs().size() > dialogs && dialog(R.string.storage_full) != null) {
            dialog(R.string.storage_full).dismiss();
            return "dialog:" + activity.getString(R.string.storage_full);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * A failed ResultModel carries its error code as a byte.
     */
    private static ResultModel fail(int code) {
        return new ResultModel(false, (byte) code);
    }

    @Test
    public void photoAndRecordErrorReplies() {
        drone.setRadioOn(false);
        String full = "dialog:" + activity.getString(R.string.storage_full);
        // For photos, codes 2, 4 and 9 show nothing, 3 shows the storage-full dialog, and the
        // other codes show a toast. Every case clears isTakingPhoto, which is set to true just
        // before.
        Object[][] photo = {{1, R.string.photo_timeout}, {2, null}, {3, full}, {4, null}, {5, R.string.photo_hw_erro}, {6, R.string.photo_device_erro}, {9, null}};
        for (Object[] c : photo) {
            AppConfig.isTakingPhoto = true;
            String s = shown(() -> presenter.onTakePhotoResult(fail((Integer) c[0])));
            assertEquals("photo " + c[0], expected(c[1]), s);
            assertFalse(AppConfig.isTakingPhoto);
        }
        Object[][] start = {{2, R.string.io_error}, {3, full}, {4, R.string.in_video_progress}, {5, R.string.photo_hw_erro}, {6, R.string.photo_device_erro}};
        for (Object[] c : start) {
            // startVideo before each failed start puts the screen into recording, so each failure
            // has a started state to undo.
            presenter.startVideo();
            assertEquals("start " + c[0], expected(c[1]), shown(() -> presenter.onVideoStartResult(fail((Integer) c[0]))));
            assertFalse(AppConfig.isRecording);            // the record view is stopped with the flag
        }
        // Stop failures with code 2 show nothing and code 3 shows the dialog; codes 5, 7 and 8
        // each show their own toast.
        Object[][] stop = {{2, null}, {3, full}, {5, R.string.photo_hw_erro}, {7, R.string.video_not_start}, {8, R.string.gcsfc_recording}};
        for (Object[] c : stop) {
            assertEquals("stop " + c[0], expected(c[1]), shown(() -> presenter.onVideoStopResult(fail((Integer) c[0]))));
        }
        // A successful start maps the camera's /DCIM/VID_0001.mp4 to the same file name under
        // AppConfig.VIDEO_DIR on the status line.
        presenter.onVideoStartResult(new ResultModel(true, "/DCIM/VID_0001.mp4"));
        assertEquals(AppConfig.VIDEO_DIR + "VID_0001.mp4", text(R.id.tv_status));
    }

    private String expected(Object o) {
        // null stays null, a String is kept as the full expected text, and an Integer is read as a
        // string resource id.
        return o == null ? null : o instanceof String ? (String) o : activity.getString((Integer) o);
    }

    @Test
    public void targetOverlayIsScaledToTheVideoOnScreen() {
        drone.setRadioOn(false);
        ImageView fpv = (ImageView) activity.findViewById(R.id.iv_fpv);
        fpv.setImageBitmap(Bitmap.createBitmap(176, 144, Bitmap.Config.ARGB_8888));
        // A 176×144 frame in a 704×288 view scales by 288/144 = 2 to 352×288, leaving (704 − 352)
        // / 2 = 176 px on the left.
        fpv.layout(0, 0, 704, 288);                         // fitCenter: video ×2, centred
        TrackOverlayView overlay = (TrackOverlayView) activity.findViewById(R.id.overlay);
        TargetOverlayData d = new TargetOverlayData();
        d.frameId = 7;
        // Each coordinate is multiplied by 4 (2 for half size, 2 for the view scale), then moved
        // right by 176. For example, left 10 → 40 + 176, top 24 → 96, right 34 → 136 + 176, bottom
        // 48 → 192.
        d.rect = new Rect(10, 24, 34, 48);                  // vision coordinates: half the video's size
        d.targetFlag = 1;

        presenter.onZdOverlayResult(d, false);              // not for this screen's tracking: ignored
        assertTrue(overlay.getRects().isEmpty());
        presenter.onZdOverlayResult(d, true);
        assertEquals(Collections.singletonList(new RectF(176 + 40, 96, 176 + 136, 192)), overlay.getRects());
        // A box marked with targetFlag 1 also sets isTargetSelected.
        assertTrue(AppConfig.isTargetSelected);

        d.targetFlag = 0;                                   // a box with "lost": drawn, then cleared at once
        presenter.onZdOverlayResult(d, true);
        assertTrue(overlay.getRects().isEmpty());
        AppConfig.recognizeState = 2;                       // lost while following it: recognition ends
        d.rect = null;
        ShadowToast.reset();
        presenter.onZdOverlayResult(d, true);
        // With recognizeState 2 and no rect, the lost reply resets the state to 0 and shows the
        // target-lost tip.
        assertEquals(0, AppConfig.recognizeState);
        assertEquals(activity.getString(R.string.target_lost_tips), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void flightRecordIsNamedByTimeUnderTheUsersDroneFolder() throws Exception {
        drone.setRadioOn(false);
        Thread.sleep(100);
        // scanAndReset marks a new flight, so the record file name below is chosen anew.
        MediaFileUtils.scanAndReset();                      // a new flight
        PrefsUtils.put(app, "UserID", "u7");
        String[] kinds = {"take", "hesper", "mark"};
        // Drone types 1 to 3 choose the take, hesper and mark folders under the user's ID, and
        // getDirByType gives the same path for each.
        for (int type = 1; type <= 3; type++) {
            AppConfig.droneType = type;
            assertTrue(MediaFileUtils.getUserDir().endsWith("/HJ/u7/" + kinds[type - 1] + "/"));
            assertEquals(MediaFileUtils.getUserDir(), MediaFileUtils.getDirByType(type));
        }
        // Any other type, such as 5, still uses mark for getUserDir, but getDirByType returns
        // null.
        AppConfig.droneType = 5;
        assertTrue(MediaFileUtils.getUserDir().endsWith("/HJ/u7/mark/"));
        assertNull(MediaFileUtils.getDirByType(5));

        AppConfig.droneType = 2;
        File dir = new File(MediaFileUtils.getUserDir());
        AppConfig.droneConnected = false;                   // no drone: nothing written
        MediaFileUtils.writeRecordBytes(app, new byte[]{1});
        assertFalse(dir.exists() && dir.list().length > 0);
        AppConfig.droneConnected = true;
        // Two writes in the same flight go to one file of 2 + 1 = 3 bytes, named by date and time
        // as 14 digits starting with 20.
        MediaFileUtils.writeRecordBytes(app, new byte[]{1, 2});
        MediaFileUtils.writeRecordBytes(app, new byte[]{3});  // the same flight: appended
        File[] files = dir.listFiles();
        assertNotNull(files);
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("20\\d{6}[0-2]\\d[0-5]\\d[0-5]\\d\\.hj"));
        assertEquals(3, files[0].length());
        // Clearing droneConnected and resetting the flight keeps the next test from appending to
        // this file.
        AppConfig.droneConnected = false;
        MediaFileUtils.scanAndReset();
    }
}
