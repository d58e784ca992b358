/*
 * Drives UpgradeFirmwareActivity against the camera that CameraRule runs, after writing two
 * firmware files into the upgrade folder. The list must show only the file matching the camera's
 * reported version. Tapping that row's upgrade button must upload the file byte for byte, start
 * the upgrade, show the success toast and return to DeviceManageActivity. After the camera is
 * stopped, the same tap must end in the upload-failed toast.
 */
package com.selnelor.dv.updateapp;

import static com.selnelor.dv.CameraRule.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.app.res.AppResource;
import com.selnelor.dv.CameraRule;
import com.selnelor.dv.devicemanage.DeviceManageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Firmware upgrade: the local packages matching the camera, uploaded raw to the stand-in camera, then upgrade. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeFirmwareActivityTest {
    /**
     * CameraRule provides the camera the activity talks to. connect is called before the activity
     * is built, so the list is matched against a connected camera.
     */
    @Rule public CameraRule camera = new CameraRule();

    @Test
    public void uploadsTheMatchingPackageAndUpgrades() throws Exception {
        camera.connect(); // the camera reports HiCam3516_...
        File dir = new File(UpgradeManager.getUpgradePath(org.robolectric.RuntimeEnvironment.getApplication()));
        for (File f : dir.listFiles()) f.delete();
        // Both the first and the last byte are non-zero, so the byte comparison below would catch
        // a truncated or shifted upload.
        byte[] fw = new byte[70000];
        fw[0] = 0x48;
        fw[69999] = 0x0d;
        Files.write(new File(dir, "HiCam3516_V1.0.1.sw").toPath(), fw);
        // The same content under a 3559 name must be filtered out by the chip, leaving one row.
        Files.write(new File(dir, "HiCam3559_V1.0.1.sw").toPath(), fw);

        final UpgradeFirmwareActivity a = Robolectric.setupActivity(UpgradeFirmwareActivity.class);
        ListView list = (ListView) a.findViewById(AppResource.Id.listViewPackage);
        // A ListView creates no row views until it is laid out. populateItems builds them so that
        // getChildAt returns the adapter's row.
        shadowOf(list).populateItems();
        assertEquals(1, list.getChildCount());
        assertEquals("HiCam3516_V1.0.1.sw", ((TextView) list.getChildAt(0).findViewById(AppResource.Id.textFirmwareName)).getText().toString());

        list.getChildAt(0).findViewById(AppResource.Id.btnUpgradeFirmware).performClick();
        // The upload finishes asynchronously, and the start of the next activity marks its end, so
        // the test waits for that.
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent back = shadowOf(a).getNextStartedActivity();
        assertEquals(DeviceManageActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(a.getString(AppResource.IdRes.upload_success), ShadowToast.getTextOfLatestToast());
        assertEquals("HiCam3516_V1.0.1.sw", camera.cam.getUploadedFirmware());
        assertArrayEquals(fw, camera.cam.getUploadedBytes());
        assertTrue(camera.cam.isUpgrading());

        // no camera: the upload fails and says so
        camera.cam.stop();
        // The same row is tapped again after the camera stops. The failure toast is waited for
        // rather than asserted at once, because the attempt ends off the main thread.
        list.getChildAt(0).findViewById(AppResource.Id.btnUpgradeFirmware).performClick();
        idleUntil(() -> a.getString(AppResource.IdRes.upload_failed).equals(ShadowToast.getTextOfLatestToast()));
    }
}
