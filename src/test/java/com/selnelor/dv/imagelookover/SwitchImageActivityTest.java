/*
 * Drives one end-to-end path through the photo viewer. Two camera pictures are listed in the
 * camera's grid, and the first cell opens SwitchImageActivity. A paged move then fetches the full
 * picture into the per-network cache, and the viewer's menu deletes it from the camera. The
 * viewer's back result is handed to the grid, which must drop the deleted name. Private fields
 * such as the page handler, the download flag and the menu rows are read by reflection, so
 * renaming them in the activity breaks this test.
 */
package com.selnelor.dv.imagelookover;

import static com.selnelor.dv.filebrowser.FileBrowserTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.GridView;

import com.app.res.AppResource;
import com.selnelor.dv.CameraRule;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiDefine;
import com.selnelor.dv.dlg.ConfirmForActivity;
import com.selnelor.dv.dlg.DlgForProcessActivity;
import com.selnelor.dv.dlg.FileInfoActivity;
import com.selnelor.dv.filebrowser.FileBrowserTest;
import com.selnelor.dv.filebrowser.PriviewImageActvity;
import com.selnelor.widget.SegmentControl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Callable;

/** The image viewer opened from the camera's photo grid. */
@RunWith(RobolectricTestRunner.class)
public class SwitchImageActivityTest {
    @Rule public CameraRule camera = new CameraRule();

    @Test
    public void swipesFetchesTheFullImageAndDeletesFromItsMenu() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Cache and download files land under the app's files directory, so the existence checks
        // below look in a place the test can read.
        G.localDataPath = new File(ctx.getFilesDir(), "ActionCam");
        FileBrowserTest.joinWifi(ctx, FileBrowserTest.SSID);
        camera.cam.addFile(false, 0);
        camera.cam.addFile(false, 0);
        final PriviewImageActvity grid = FileBrowserTest.open(HiDefine.FILEBROESER_TYPE_DV);
        ((SegmentControl) grid.findViewById(AppResource.Id.segment_control)).getChildAt(1).performClick();
        // Names are expected newest first, so cell 0 is IMG_0002.JPG and the picture reached after
        // the move is IMG_0001.JPG.
        FileBrowserTest.waitNames(grid, "IMG_0002.JPG", "IMG_0001.JPG");
        final File cache = new File(G.localDataPath, "cache/" + FileBrowserTest.SSID);
        // Waiting for the thumbnail in cache/<SSID> and for the second cell to be built means the
        // grid has finished loading before a cell is clicked.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return new File(cache, "IMG_0001.THM").exists() && FileBrowserTest.cell(grid, 1) != null;
            }
        });
        GridView g = (GridView) grid.findViewById(AppResource.Id.ibImgGridView);
        g.performItemClick(FileBrowserTest.cell(grid, 0), 0, 0);
        Intent it = shadowOf(grid).getNextStartedActivity();
        assertEquals(SwitchImageActivity.class.getName(), it.getComponent().getClassName());
        final SwitchImageActivity v = Robolectric.buildActivity(SwitchImageActivity.class, it).setup().get();

        // a swipe to the next picture; once it has settled the view asks for the full image
        Handler pages = ReflectionHelpers.getField(v, "Pagehandler");
        pages.sendEmptyMessage(2);
        pages.sendEmptyMessage(3);
        // The wait ends only when the full IMG_0001.JPG is in the cache and bDownload has gone
        // back to false, so the download has both written the file and finished.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return new File(cache, "IMG_0001.JPG").exists()
                        && !(Boolean) ReflectionHelpers.getField(v, "bDownload");
            }
        });
        // Index 1 confirms the viewer moved from the tapped picture at index 0 to the next one.
        assertEquals(1, (int) (Integer) ReflectionHelpers.getField(v, "CurFileIndex"));

        // the menu of a camera picture: download and info, no share
        View menu = ReflectionHelpers.getField(v, "lineShare");
        assertEquals(View.GONE, menu.getVisibility());
        ((View) ReflectionHelpers.getField(v, "lineFileInfo")).performClick();
        assertEquals(FileInfoActivity.class.getName(),
                shadowOf(v).getNextStartedActivity().getComponent().getClassName());
        ((View) ReflectionHelpers.getField(v, "lineDelete")).performClick();
        // The delete needs two answers in order before the camera's list is checked: OK in the
        // confirm dialog, then 0 to the progress dialog.
        FileBrowserTest.answer(v, ConfirmForActivity.class, AppResource.Id.btnDialogOK);
        FileBrowserTest.answer(v, DlgForProcessActivity.class, 0);
        assertFalse(camera.cam.getFileNames().contains("IMG_0001.JPG"));
        assertEquals("File deleted", ShadowToast.getTextOfLatestToast());

        // back: the grid drops the deleted picture
        v.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
        // The back key sets the result the grid reads, and isDeletefile true tells it that a file
        // went away.
        Intent result = shadowOf(v).getResultIntent();
        assertTrue(result.getBooleanExtra("isDeletefile", false));
        // Feeding the result back with the original intent lets the grid reload, leaving only
        // IMG_0002.JPG.
        shadowOf(grid).receiveResult(it, Activity.RESULT_OK, result);
        FileBrowserTest.waitNames(grid, "IMG_0002.JPG");
    }
}
