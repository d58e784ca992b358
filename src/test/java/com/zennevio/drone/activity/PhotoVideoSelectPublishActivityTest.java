/*
 * Checks the media picker that lists files for its media_type extra, lets one be selected, and
 * hands it to preview, playback or the release screen. setUp marks external storage as mounted,
 * runs StorageInitializer and sets G.localDataPath to a dv folder under the app's files directory.
 * touch creates files with fixed modification times to control their order. open builds the
 * activity and waits for its background scan. names reads the listed file names back from the grid
 * adapter. Types 1 and 2 read the app's photo and video folders; types 5 and 6 read the download
 * folder under G.localDataPath.
 */
package com.zennevio.drone.activity;

import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.selnelor.dv.biz.G;
import com.zennevio.drone.StandInReplySupport;
import com.zennevio.drone.R;
import com.zennevio.drone.bean.MediaModel;
import com.zennevio.drone.common.config.AppConfig;
import com.zennevio.drone.utils.StorageInitializer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoVideoSelectPublishActivityTest {

    @Before
    public void setUp() {
        // Storage is reported as mounted, so StorageInitializer and the scan can use the app's
        // media folders.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StorageInitializer.init(RuntimeEnvironment.getApplication());
        G.localDataPath = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dv");
    }

    /**
     * Makes any missing parent folders, creates an empty file and sets its modification time in
     * milliseconds. It returns the file so a test can later check whether the scan deleted it.
     */
    private static File touch(String dir, String name, long time) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        f.createNewFile();
        f.setLastModified(time);
        return f;
    }

    private static PhotoVideoSelectPublishActivity open(int type) throws Exception {
        PhotoVideoSelectPublishActivity a = Robolectric.buildActivity(PhotoVideoSelectPublishActivity.class,
                new Intent().putExtra("media_type", type)).setup().get();
        // The scan finishes asynchronously. It is done either when the grid has an adapter or when
        // the bottom bar is no longer visible, which is what an empty folder produces.
        StandInReplySupport.until(() -> a.mGirdView.getAdapter() != null || a.rl_bottom.getVisibility() != android.view.View.VISIBLE);
        return a;
    }

    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = grid.getAdapter();
        // Checking adapter != null inside the loop makes a grid with no adapter give an empty list
        // instead of throwing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            names.add(new File(((MediaModel) adapter.getItem(i)).getPath()).getName());
        }
        return names;
    }

    @Test
    public void appPhotosNewestFirstSelectedOneIsPreviewedAndUsed() throws Exception {
        // Only the jpg files are listed, newest first: NEW.JPG at 5000000 comes before old.jpg at
        // 1000000. other.png is skipped, and the half.temp file is deleted by the scan.
        touch(AppConfig.PHOTO_DIR, "old.jpg", 1000000L);
        touch(AppConfig.PHOTO_DIR, "NEW.JPG", 5000000L);
        File temp = touch(AppConfig.PHOTO_DIR, "half.temp", 3000000L);
        touch(AppConfig.PHOTO_DIR, "other.png", 4000000L);
        PhotoVideoSelectPublishActivity activity = open(1);
        assertEquals(Arrays.asList("NEW.JPG", "old.jpg"), names(activity.mGirdView));
        assertFalse(temp.exists());

        // Index 1 is old.jpg. getView builds that cell, and clicking it selects the item before
        // preview and use are pressed.
        activity.mGirdView.getAdapter().getView(1, null, activity.mGirdView).performClick();
        activity.txt_preview.performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // Preview gets the selected index, 1, and an array holding both listed paths.
        assertEquals(1, preview.getIntExtra("position", -1));
        assertEquals(2, preview.getStringArrayExtra("array").length);
        activity.txt_use.performClick();
        Intent use = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReleaseActivity.class.getName(), use.getComponent().getClassName());
        assertEquals(new File(AppConfig.PHOTO_DIR, "old.jpg").getAbsolutePath(), use.getStringExtra("path"));
        // The release screen gets the absolute path of the selected file and the type as the
        // string "1".
        assertEquals("1", use.getStringExtra("type"));
    }

    @Test
    public void nothingChosenAsksForAPicture() throws Exception {
        touch(AppConfig.PHOTO_DIR, "a.jpg", 1000000L);
        PhotoVideoSelectPublishActivity activity = open(1);
        // Pressing use with nothing selected only shows the please-select toast.
        activity.txt_use.performClick();
        assertEquals(activity.getString(R.string.str_please_select_image), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appVideosPlayTheChosenOneAndAnEmptyFolderHidesTheBar() throws Exception {
        // A video folder with nothing in it hides the bottom bar.
        PhotoVideoSelectPublishActivity empty = open(2);
        assertEquals(android.view.View.GONE, empty.rl_bottom.getVisibility());

        StorageInitializer.init(RuntimeEnvironment.getApplication());
        touch(AppConfig.VIDEO_DIR, "fly.mp4", 2000000L);
        touch(AppConfig.VIDEO_DIR, "fly.jpg", 3000000L);
        PhotoVideoSelectPublishActivity activity = open(2);
        // For type 2 only fly.mp4 is listed; the jpg in the video folder is left out even though
        // it is newer.
        assertEquals(Arrays.asList("fly.mp4"), names(activity.mGirdView));
        activity.mGirdView.getAdapter().getView(0, null, activity.mGirdView).performClick();
        activity.txt_preview.performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        // Previewing a video starts ZOPlayVideoActivity with the file's absolute path rather than
        // PreviewActivity.
        assertEquals(ZOPlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(new File(AppConfig.VIDEO_DIR, "fly.mp4").getAbsolutePath(), play.getStringExtra("path"));
    }

    @Test
    public void cameraVideoScanDropsDownloadTempsAndKeepsRecordedVideos() throws Exception {
        // The type-6 scan deletes a .temp file in the download folder and leaves a finished video
        // in VIDEO_DIR alone.
        File temp = touch(G.localDataPath + "/download", "V2.MP4.temp", 1000000L);
        File recorded = touch(AppConfig.VIDEO_DIR, "fly.mp4", 2000000L);
        open(6);
        assertFalse(temp.exists());
        assertTrue(recorded.exists());
    }

    @Test
    public void cameraDownloadsAreListedPerType() throws Exception {
        String download = G.localDataPath + "/download";
        touch(download, "P1.JPG", 1000000L);
        touch(download, "V1.MP4", 2000000L);
        touch(download, "P1.THM", 3000000L);
        // From one download folder, type 5 lists only the JPG and type 6 only the MP4; the THM
        // file appears in neither.
        assertEquals(Arrays.asList("P1.JPG"), names(open(5).mGirdView));
        assertEquals(Arrays.asList("V1.MP4"), names(open(6).mGirdView));
        // Each open builds a new activity, and its centre title is the camera photo or camera
        // video string for its type.
        String[] titles = {open(5).text_center.getText().toString(), open(6).text_center.getText().toString()};
        assertArrayEquals(new String[]{RuntimeEnvironment.getApplication().getString(R.string.camera_photo),
                RuntimeEnvironment.getApplication().getString(R.string.camera_video)}, titles);
    }
}
