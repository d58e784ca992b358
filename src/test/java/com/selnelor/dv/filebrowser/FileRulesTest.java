/*
 * Checks the rules behind the file jobs: FileListManager's paging and name mapping, and
 * HiFileInfo's size and date formatting. The list tests build a FileListManager, give it a
 * main-looper Handler and call getDVImageUrl(true). They then use FileBrowserTest.waitFor on the
 * handler's message or on getPathList sizes, because the list arrives in the background. The first
 * page is the newest 200 files, and the rest follows later under the same naming, with videos
 * listed by .LRV unless big videos are chosen. The last test calls HiFileInfo.fileInfoDialog and
 * reads the extras of the activity it starts.
 */
package com.selnelor.dv.filebrowser;

import static com.selnelor.dv.filebrowser.FileBrowserTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selnelor.dv.CameraRule;
import com.selnelor.dv.biz.FileListManager;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiDefine;
import com.selnelor.dv.biz.HiFileInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** The rules the file jobs rest on: paging, name mapping, size and date formatting. */
@RunWith(RobolectricTestRunner.class)
public class FileRulesTest {
    @Rule public CameraRule camera = new CameraRule();

    @Test
    public void theFirstPageIsTheNewest200AndTheRestFollowsUnderTheSameNames() throws Exception {
        // Files are numbered in the order added, so the camera holds VID_0001 and then IMG_0002
        // through IMG_0203.
        camera.cam.addFile(true, 3); // the oldest is a video: VID_0001.MP4
        for (int i = 0; i < 202; i++)
            camera.cam.addFile(false, 0);
        final FileListManager m = new FileListManager();
        final int[] what = {-1};
        m.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                what[0] = msg.what;
            }
        });
        m.getDVImageUrl(true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return what[0] == HiDefine.PREVIEW_GET_FILE_LIST;
            }
        });
        // The first page is the newest 200: IMG_0203 down to IMG_0004, since 203 − 199 = 4.
        assertEquals(200, m.mstrDVListFileForUI.size());
        assertEquals(G.dv.getDownloadPath() + "IMG_0203.JPG", m.mstrDVListFileForUI.get(0).strPath);
        assertEquals(G.dv.getDownloadPath() + "IMG_0004.JPG", m.mstrDVListFileForUI.get(199).strPath);
        // The remaining three (IMG_0003, IMG_0002, VID_0001) arrive later, for 203 entries in all.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return m.getPathList(HiDefine.FILEBROESER_TYPE_DV).size() == 203;
            }
        });
        // later pages name a video by its .LRV too
        assertEquals(G.dv.getDownloadPath() + "VID_0001.LRV", m.getPathList(HiDefine.FILEBROESER_TYPE_DV).get(202).strPath);
    }

    @Test
    public void theRestAfterAFilteredFirstPageIsNotFetchedTwice() throws Exception {
        // Photos IMG_0001 to IMG_0201 come first, then VID_0202 as the newest file.
        for (int i = 0; i < 201; i++)
            camera.cam.addFile(false, 0);
        camera.cam.addFile(true, 5); // the newest, on the first page, is no photo
        final FileListManager m = new FileListManager();
        m.setHandler(new Handler(Looper.getMainLooper()));
        m.getDVImageUrl(true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waiting for at least 201 and then stopping with exit() lets a second fetch of
                // the rest show up as a larger count.
                return m.getPathList(HiDefine.FILEBROESER_TYPE_DV).size() >= 201;
            }
        });
        m.exit();
        // The first page gives 199 photos (VID_0202 filtered out, IMG_0201 to IMG_0003) and the
        // rest gives IMG_0002 and IMG_0001: 201 in total, with IMG_0001 last at index 200.
        assertEquals(201, m.getPathList(HiDefine.FILEBROESER_TYPE_DV).size());
        assertEquals(G.dv.getDownloadPath() + "IMG_0001.JPG", m.getPathList(HiDefine.FILEBROESER_TYPE_DV).get(200).strPath);
    }

    @Test
    public void aRefreshOfAnEmptyListAnswers() throws Exception {
        camera.cam.addFile(true, 5);
        final FileListManager m = new FileListManager();
        final int[] what = {-1};
        m.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                what[0] = msg.what;
            }
        });
        m.setFileListManagerListen(new FileListManager.FileListManagerListener() {
            public void onRemoveBitmap(int nPosition) {
            }

            public void onRemoveAllBitmap() {
            }
        });
        m.getDVImageUrl(true); // only a video: no photo to show
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return what[0] == HiDefine.PREVIEW_GET_FILE_LIST;
            }
        });
        // Refreshing a list that has no photos must still answer with what 1.
        m.refresh(1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return what[0] == 1;
            }
        });
    }

    @Test
    public void lrvAndThmNamesMapToTheMp4AndBigVideosOpenInTheSystemPlayer() throws Exception {
        camera.cam.addFile(true, 7);
        Map<String, String> info = new HashMap<String, String>();
        // A .THM path maps to its video's details: time "7" and size 4096 × 7 = 28672.
        new FileListManager().getFileInfo(G.dv.getDownloadPath() + "VID_0001.THM", info);
        assertEquals("7", info.get("time"));
        assertEquals(String.valueOf(4096 * 7), info.get("size"));

        G.localDataPath = RuntimeEnvironment.getApplication().getFilesDir();
        // With downloadVideo "1" (isDownloadBigVideo), the grid lists the .MP4 itself instead of
        // the .LRV.
        G.dv.prefer.downloadVideo = "1"; // big videos: the .MP4 itself is listed and played
        PriviewImageActvity a = FileBrowserTest.open(HiDefine.FILEBROESER_TYPE_DV);
        FileBrowserTest.waitNames(a, "VID_0001.MP4");
        FileBrowserTest.grid(a).performItemClick(FileBrowserTest.cell(a, 0), 0, 0);
        // Clicking a big video starts ACTION_VIEW on the camera URL of the .MP4, with type
        // video/mp4.
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(G.dv.getDownloadPath() + "VID_0001.MP4", view.getData().toString());
        assertEquals("video/mp4", view.getType());
    }

    @Test
    public void sizesStepBy1024AndDatesReadYearFirst() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        // The timestamp is parsed in the default time zone, so the formatted date matches whatever
        // zone the test runs in.
        long when = new SimpleDateFormat("yyyyMMddHHmmss").parse("20150106155736").getTime();
        // Each unit step divides by 1024 and shows two decimals: 1000 stays in bytes, 1536 gives
        // 1.50 KB, 3 × 1024² gives 3.00 MB, and 1610612736 gives 1.50 GB.
        long[] sizes = {1000, 1536, 3L * 1024 * 1024, 3L * 1024 * 1024 * 1024 / 2};
        String[] shown = {"Size: 1000 B", "Size: 1.50 KB", "Size: 3.00 MB", "Size: 1.50 GB"};
        for (int i = 0; i < sizes.length; i++) {
            File f = new File(dir, "f" + i + ".JPG");
            RandomAccessFile raf = new RandomAccessFile(f, "rw");
            raf.setLength(sizes[i]);
            raf.close();
            // Setting the modification time before the call makes ModifyTime show that same moment
            // in year-first form.
            f.setLastModified(when);
            HiFileInfo.fileInfoDialog(a, f.getAbsolutePath());
            Intent it = shadowOf(a).getNextStartedActivity();
            assertEquals(shown[i], it.getStringExtra("FileSize"));
            assertEquals("Date: 2015/01/06 15:57:36", it.getStringExtra("ModifyTime"));
            assertEquals("Location: " + f.getAbsolutePath(), it.getStringExtra("StoragePath"));
            f.delete();
        }
    }
}
