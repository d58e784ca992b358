package com.selnelor.dv.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnelor.dv.CameraRule;
import com.selnelor.dv.stub.StubCamera;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** How the camera client reads the camera's answers. */
@RunWith(RobolectricTestRunner.class)
public class DVTest {
    /**
     * Gives each test a fresh server and client. after() stops the server and clears the host
     * override.
     */
    @Rule public CameraRule camera = new CameraRule();

    @Test
    public void readsStatusSettingsAndWorkModeConfigs() {
        DV dv = G.dv;
        StubCamera cam = camera.cam;
        // Returns 0 on success and fills the passed deviceAttr, whose name is checked next.
        assertEquals(0, dv.getDeviceAttr(dv.deviceAttr));
        assertEquals("himc_dv", dv.deviceAttr.name);
        assertTrue(dv.supportWorkMode() && dv.supportWakeSleep());

        // The setting must read back as capacity 15, charging, and not on AC.
        cam.setBattery(15, true);
        assertEquals(0, dv.getBatteryInfo());
        assertEquals(15, dv.batteryInfo.capactiy);
        assertTrue(dv.batteryInfo.bCharging && !dv.batteryInfo.bAC);
        // A full card reads as state 1, with used equal to total.
        cam.fillSdCard();
        assertEquals(0, dv.getSdCardInfo());
        assertEquals(1, dv.sdCardInfo.sdState);
        assertEquals(dv.sdCardInfo.total, dv.sdCardInfo.used);

        // After the mode switch the settings have to be reloaded. The reload reports mode 11 and
        // the values the camera holds for it.
        cam.switchMode(11);
        assertEquals(0, dv.loadRemotePreferences());
        assertEquals(11, dv.mode);
        assertEquals(1, dv.slaveWorkMode[1]);
        assertEquals(10, dv.prefer.timerCountDown);
        assertEquals(5, dv.prefer.timelapseInterval);
        assertEquals(3, dv.prefer.burstCount);
        assertTrue(dv.prefer.audioCodec && dv.prefer.timeTag && !dv.prefer.imageUpsidedown);
        assertEquals("3Photos,5Photos,10Photos", dv.modeConfig.multiBurstRateValues);
        assertEquals("5MIN_5", dv.modeConfig.videoLoopType);
        // The capability list for these two arguments matches the multi-burst values just read.
        assertEquals(dv.modeConfig.multiBurstRateValues, dv.getCapability(10, 1));

        // values the camera does not offer are refused
        assertEquals(-1, dv.setParameter(10, 1, "7Photos"));
        assertEquals(-1, dv.setTimerInfo(15));
        // Timer 15 is refused but 60 is accepted, and the camera stores it under its own name
        // 1MIN.
        assertEquals(0, dv.setTimerInfo(60));
        assertEquals("1MIN", cam.getParam(1, 1));
    }

    @Test
    public void commandsFilesAndErrorCodes() {
        DV dv = G.dv;
        StubCamera cam = camera.cam;
        // setWorkMode(0) must come first. After it, the same photo command succeeds.
        assertEquals(-1, dv.executeCommand(2).returnCode); // photo while the camera is in video mode
        assertEquals(0, dv.setWorkMode(0));
        assertEquals(0, dv.mode);
        assertEquals(0, dv.executeCommand(2).returnCode);
        // Adds a video whose time field reads 3, which brings the count to two files.
        cam.addFile(true, 3);

        assertEquals(2, dv.getFileCount());
        ArrayList<String> names = new ArrayList<String>();
        // Returns a count of 1 and fills names with the added file.
        assertEquals(1, dv.getFileList(2, 2, names));
        assertEquals("VID_0002.MP4", names.get(0));
        Map<String, String> info = new HashMap<String, String>();
        dv.getFileInfo("VID_0002.MP4", info);
        assertEquals("3", info.get("time"));
        // The create field is a 14-character string.
        assertEquals(14, info.get("create").length());
        assertTrue(dv.getDownloadPath().startsWith("http") && dv.getDownloadPath().endsWith("/"));
        assertEquals(0, dv.deleteFile("VID_0002.MP4"));
        assertEquals(1, dv.getFileCount());

        cam.removeSdCard();
        Common.Result r = dv.executeCommand(2);
        assertEquals(-1, r.returnCode);
        assertEquals(-1560182784, r.errorCode); // 0xA3018000: the live view's "no SD card"
        // Once the card is gone, the file count reads -1 instead of 0.
        assertEquals(-1, dv.getFileCount());
    }

    @Test
    public void sleepingCameraAnswersOnlyTheWakePacket() throws Exception {
        DV dv = G.dv;
        assertNotNull(dv.getLedState());
        // While the camera is asleep, the LED reads null and the device-attribute read fails with
        // -1.
        assertEquals(0, dv.sleep());
        assertNull(dv.getLedState());
        assertEquals(-1, dv.getDeviceAttr(new Common.DeviceAttr()));
        // wakeup returns before the camera answers again, so the test polls the LED for up to 5 s.
        assertEquals(0, dv.wakeup());
        long end = System.currentTimeMillis() + 5000;
        while (dv.getLedState() == null && System.currentTimeMillis() < end)
            Thread.sleep(20);
        assertNotNull(dv.getLedState());

        camera.cam.stop();
        assertNull(dv.getLedState());
        // With the server stopped, a command fails with returnCode -1 and errorCode 0, unlike the
        // camera's own code for a missing card.
        Common.Result r = dv.executeCommand(10);
        assertEquals(-1, r.returnCode);
        assertEquals(0, r.errorCode);
    }
}
