/*
 * Checks three update rules under Robolectric, with no camera. It checks how APK and firmware
 * names split into version, build date and hardware fields, when a server APK counts as newer than
 * the installed app, and which .sw files in the upgrade folder match a given camera. The firmware
 * tests build a Common.DeviceAttr by hand, and the matching test also hands it to G.dv, so code
 * that reads the global device sees the same values.
 */
package com.selnelor.dv.updateapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.selnelor.dv.biz.Common;
import com.selnelor.dv.biz.G;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Name parsing, the "newer version" rule of the firmware server's APKs, and firmware matching. */
@RunWith(RobolectricTestRunner.class)
public class UpdateRulesTest {

    @Test
    public void apkAndFirmwareNamesAreParsed() {
        // The APK name is dash-separated into product, version, build date and chip, in that
        // order.
        ApkInfo apk = ApkInfo.getApkInfoFromName("ActionCam-2.1.0-20240301-hi3516a.apk");
        assertEquals("2.1.0", apk.version);
        assertEquals("20240301", apk.buildDate);
        assertEquals("hi3516a", apk.chip);

        Common.DeviceAttr da = new Common.DeviceAttr();
        // The device name carries chip, sensor, OS and hardware feature after two leading fields.
        // softVersion V1.0.3.20240105 is expected to give version V1.0.3 and build date 20240105.
        da.name = "himc-dv-hi3516a-imx117-liteos-wifi";
        da.softVersion = "V1.0.3.20240105";
        FirmwareInfo fw = FirmwareInfo.getInstanceFromDeviceAttr(da);
        assertEquals("hi3516a", fw.chip);
        assertEquals("imx117", fw.sensor);
        assertEquals("liteos", fw.OS);
        assertEquals("wifi", fw.hardwareFeature);
        assertEquals("V1.0.3", fw.firmwareVersion);
        assertEquals("20240105", fw.buildDate);
        // no "_" between name and version: nothing is parsed
        da.name = null;
        da.softVersion = "V1";
        // When nothing parses, the chip is an empty string, not null.
        assertEquals("", FirmwareInfo.getInstanceFromDeviceAttr(da).chip);
    }

    @Test
    public void serverApkIsNewerOnlyWithALaterBuildDate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The installed app's versionName is set through the shadow package manager, so
        // serverHaveLatestAPK compares against 2.0.0-20240301.
        PackageInfo own = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        own.versionName = "2.0.0-20240301";
        // 20240302 is later than 20240301 and counts as newer. An equal date does not count, and
        // neither does an earlier one.
        assertTrue(UpgradeManager.serverHaveLatestAPK(app, "ActionCam-2.1.0-20240302-hi3516a.apk"));
        assertFalse(UpgradeManager.serverHaveLatestAPK(app, "ActionCam-2.0.0-20240301-hi3516a.apk"));
        assertFalse(UpgradeManager.serverHaveLatestAPK(app, "ActionCam-1.9.0-20231231-hi3516a.apk"));
    }

    @Test
    public void localFirmwareIsMatchedToTheCamera() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String dir = UpgradeManager.getUpgradePath(app);
        // Empties the upgrade folder so that only the five files created below are there.
        for (File f : new File(dir).listFiles()) {
            f.delete();
        }
        String mine = "himc-dv-hi3516a-imx117-liteos-wifi_V1.0.4.20240301.sw";
        String older = "himc-dv-hi3516a-imx117-liteos-wifi_V1.0.2.20231101.sw";
        String other = "himc-dv-hi3559-imx377-linux-wifi_V2.0.0.20240301.sw";
        String legacy = "HiCam3516V2_V1.0.1_T240101.sw";
        // notes.txt is not a .sw package and is never expected in any result below.
        for (String n : new String[] {mine, older, other, legacy, "notes.txt"}) {
            assertTrue(new File(dir, n).createNewFile());
        }
        Common.DeviceAttr da = new Common.DeviceAttr();
        da.name = "himc-dv-hi3516a-imx117-liteos-wifi";
        da.softVersion = "V1.0.3.20240105";
        // G.dv gets the same DeviceAttr object, so a matcher that reads the global device sees
        // these values as well.
        G.dv.deviceAttr = da;
        // Full-name matching returns the two packages named for this device, older first. The
        // other device's package and the legacy name are left out.
        assertArrayEquals(new String[] {older, mine}, UpgradeManager.getMatchedFirmware(app, da));

        da.name = "cam";
        da.softVersion = "HiCam3516V2";
        // the chip from the version ("3516") picks every 3516 package, not the 3559 one
        assertArrayEquals(new String[] {legacy, older, mine}, UpgradeManager.getMatchedFirmware(app, da));

        // A version that names no chip narrows nothing, so all four .sw files come back and only
        // notes.txt is left out.
        da.softVersion = "V9";
        assertEquals(4, UpgradeManager.getMatchedFirmware(app, da).length);
    }
}
