/*
 * Checks that push sends a camera file to a DLNA renderer through the library's singleton stack.
 * The test registers one renderer with id 7 and starts the splash, which starts the library. It
 * then uses the FileBrowserTest helpers to list one camera video and choose push from its popup.
 * It waits until the stack reports renderer 7 playing that file's URL and recorded as the last
 * push target. tearDown stops the manager because the stack outlives each test.
 */
package com.selnelor.dv.filebrowser;

import static org.junit.Assert.assertEquals;

import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.DlnaManager;
import com.huawei.android.multiscreen.dlna.sdk.jni.DLNATransportState;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch.NetworkDevice;
import com.huawei.android.multiscreen.dlna.sdk.util.GlobalVariables;
import com.selnelor.dv.CameraRule;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiDefine;
import com.selnelor.dv.biz.HiDefine.PathConnection;
import com.selnelor.dv.ui.WelcomeActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

/** The file browser's push sends the chosen camera file to a renderer (DLNA library). */
@RunWith(RobolectricTestRunner.class)
public class FilePushTest {
    @Rule public CameraRule camera = new CameraRule();
    /**
     * The same stack instance is used by the test and by the code under test, so devices added
     * here are what the browser sees.
     */
    private static final DlnaUniswitch STACK = DlnaUniswitch.getInstance();

    @After
    public void tearDown() {
        DlnaManager.getInstance().stop();
    }

    @Test
    public void pushSendsTheLongPressedFileToTheRendererAndRemembersIt() throws Exception {
        // Clearing the network first makes device 7 the only renderer, whatever earlier tests
        // added.
        STACK.clearNetwork();
        // The id 7 and type DEVICE_TYPE_DMR mark it as a renderer; later queries use the same id.
        STACK.addNetworkDevice(new NetworkDevice(7, DlnaUniswitch.DEVICE_TYPE_DMR, "TV", "uuid:tv", "Example TV", "TV"));
        Robolectric.buildActivity(WelcomeActivity.class).setup(); // the module's start starts the library
        // This is set after the splash, which also assigns G.localDataPath during setup.
        G.localDataPath = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ActionCam");
        FileBrowserTest.joinWifi(RuntimeEnvironment.getApplication(), FileBrowserTest.SSID);
        G.DEFAULTE_IP = ""; // the camera is not the phone's Wi-Fi gateway: the push entry shows
        camera.cam.addFile(true, 5);
        final PriviewImageActvity a = FileBrowserTest.open(HiDefine.FILEBROESER_TYPE_DV);
        FileBrowserTest.waitNames(a, "VID_0001.LRV");
        // The listed item's strPath is the URL the renderer must end up playing.
        final String url = ((PathConnection) FileBrowserTest.grid(a).getAdapter().getItem(0)).strPath;

        FileBrowserTest.popup(a, 0, HiDefine.TYPE_DLNA_PUSH);
        // The toast appears as soon as push is chosen, before the asynchronous push finishes.
        assertEquals("Loading, please wait…", ShadowToast.getTextOfLatestToast());
        FileBrowserTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Position and transport info are read for device 7, instance 0.
                return url.equals(STACK.dlnaApiDmcGetPositionInfo(7, 0).getTrackURI())
                        && STACK.dlnaApiDmcGetTransportInfo(7, 0).getTranState() == DLNATransportState.PLAYING
                        && GlobalVariables.getLastPushDMR() == 7;
            }
        });
    }
}
