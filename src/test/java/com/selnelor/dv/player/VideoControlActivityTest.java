/*
 * Checks VideoControlActivity, which takes a list of file paths and a start index and titles each
 * file with its place in the list. It starts a PlayControlThread once the surface exists, and play
 * state is followed through its isPlaying flag and the thread's own isbPlaying. The first test
 * plays two camera .LRV files: it pauses, seeks, raises the volume with a drag and steps to the
 * next file. The second test opens a phone video through the phone file browser. Each wait idles
 * the main looper until a condition holds.
 */
package com.selnelor.dv.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.res.R;
import com.selnelor.dv.CameraRule;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiDefine;
import com.selnelor.dv.filebrowser.FileBrowserTest;
import com.selnelor.dv.filebrowser.PriviewImageActvity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** The video player plays camera .LRV files and phone videos through PlayControlThread and the player stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideoControlActivityTest {
    @Rule public CameraRule camera = new CameraRule();

    private static String text(VideoControlActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads a private Boolean field of the activity, so the named field must exist with that type.
     */
    private static boolean flag(VideoControlActivity a, String field) {
        return (Boolean) ReflectionHelpers.getField(a, field);
    }

    @Test
    public void playsPausesSeeksSetsVolumeAndGoesToTheNextFile() throws Exception {
        // The second argument matches the duration shown later: 10 and 20 seconds.
        camera.cam.addFile(true, 10);
        camera.cam.addFile(true, 20);
        ArrayList<String> list = new ArrayList<String>();
        // Paths point into the download directory, and the title shows only the name with
        // (index+1/count).
        list.add(G.dv.getDownloadPath() + "VID_0001.LRV");
        list.add(G.dv.getDownloadPath() + "VID_0002.LRV");
        Intent it = new Intent(RuntimeEnvironment.getApplication(), VideoControlActivity.class);
        // start 0 picks the first entry, giving (1/2).
        it.putExtra("start", 0).putStringArrayListExtra("list", list);
        final VideoControlActivity a = Robolectric.buildActivity(VideoControlActivity.class, it).setup().get();
        assertEquals("VID_0001.LRV (1/2)", text(a, R.id.tvTitle));

        // the surface comes up: the player is made and the file pushed (12 → 26 with 100)
        SurfaceView sv = (SurfaceView) a.findViewById(R.id.surfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(sv).getFakeSurfaceHolder();
        // A copy of the callback list is iterated, so the loop stays valid if a callback changes
        // the holder's list.
        for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks()))
            cb.surfaceCreated(holder);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Playing is confirmed both by the duration text, 10 seconds as 00:00:10, and by
                // the activity's isPlaying flag.
                return "00:00:10".equals(text(a, R.id.tvDuration)) && flag(a, "isPlaying");
            }
        });
        final PlayControlThread player = ReflectionHelpers.getField(a, "mPlayControlThread");
        assertTrue(player.isbPlaying());

        // pause (15 → 21)
        a.findViewById(R.id.ivPlay).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Pause must clear both flags, the activity's and the thread's.
                return !flag(a, "isPlaying") && !player.isbPlaying();
            }
        });

        // seek to half of the bar (16 with duration × progress → 5000 ms; 300/301/302 then 23)
        SeekBar bar = (SeekBar) a.findViewById(R.id.sbProgress);
        // With SeekBar's default max of 100, 50 is half of the 10 000 ms file, so the seek goes to
        // 5000 ms.
        bar.setProgress(50);
        // setProgress from code does not call onStopTrackingTouch, so the listener is fetched by
        // reflection and called to finish the seek as a finger lift would.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(bar, "mOnSeekBarChangeListener"),
                "onStopTrackingTouch", ReflectionHelpers.ClassParameter.from(SeekBar.class, bar));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return player.getCurrentPosition() == 5000 && flag(a, "isPlaying");
            }
        });

        // a drag up on the right half raises the volume (17 → 24)
        AudioManager am = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        // Starting from volume 2 leaves room for the drag to raise it.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        int w = a.getResources().getDisplayMetrics().widthPixels;
        int h = a.getResources().getDisplayMetrics().heightPixels;
        // x at three quarters of the width is on the right half, and the drag moves up by a third
        // of the screen height.
        drag(a, w * 3 / 4, h / 2, h / 2 - h / 3);
        assertTrue(am.getStreamVolume(AudioManager.STREAM_MUSIC) > 2);

        // next file (12 again, a fresh player on the same surface)
        a.findViewById(R.id.ivNext).performClick();
        // ivNext moves to index 1, so the title becomes (2/2) and the 20-second file shows
        // 00:00:20.
        assertEquals("VID_0002.LRV (2/2)", text(a, R.id.tvTitle));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "00:00:20".equals(text(a, R.id.tvDuration)) && player.isbPlaying();
            }
        });
        // Playback leaves the camera's files in place.
        assertFalse(camera.cam.getFileNames().isEmpty());
    }

    @Test
    public void aPhoneVideoTappedInThePhoneBrowserPlaysFromItsFile() throws Exception {
        // Files live under filesDir so the test can create them.
        G.localDataPath = RuntimeEnvironment.getApplication().getFilesDir();
        File video = new File(G.localDataPath, "download/VID_0007.mp4");
        video.getParentFile().mkdirs();
        // An empty file is enough, because the duration comes from the metadata registered for its
        // path: 4000 ms, shown as 00:00:04.
        new FileOutputStream(video).close();
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        PriviewImageActvity grid = FileBrowserTest.open(HiDefine.FILEBROESER_TYPE_PHONE);
        FileBrowserTest.waitNames(grid, "VID_0007.mp4");
        FileBrowserTest.grid(grid).performItemClick(FileBrowserTest.cell(grid, 0), 0, 0);
        // Tapping the only cell must start VideoControlActivity, and that intent is reused to
        // build it.
        Intent it = shadowOf(grid).getNextStartedActivity();
        assertEquals(VideoControlActivity.class.getName(), it.getComponent().getClassName());
        final VideoControlActivity a = Robolectric.buildActivity(VideoControlActivity.class, it).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) a.findViewById(R.id.surfaceView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks()))
            cb.surfaceCreated(holder);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "00:00:04".equals(text(a, R.id.tvDuration)) && flag(a, "isPlaying");
            }
        });
        // A single phone file gives (1/1).
        assertEquals("VID_0007.mp4 (1/1)", text(a, R.id.tvTitle));
    }

    /**
     * Sends a down, a first move of 40 px, a move to toY and an up, all at the same x and 50 ms
     * apart, so the activity sees one vertical drag.
     */
    private static void drag(VideoControlActivity a, int x, int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        a.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, fromY - 40, 0));
        a.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, toY, 0));
        a.onTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, toY, 0));
    }

    /** Idles the looper without moving the clock: the stand-in player's position follows it. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        CameraRule.idleUntil(done);
    }
}
