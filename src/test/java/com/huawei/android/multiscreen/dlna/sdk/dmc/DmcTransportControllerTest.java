/*
 * Builds a renderer on the test stack and drives its transport controller through push, pause,
 * seek, play, next URI, volume and stop, reading back transport state and position after each
 * step. video and renderer are package-level helpers that PlayerStateSyncTest also uses.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc;

import static com.huawei.android.multiscreen.dlna.sdk.DlnaTestNetwork.STACK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.android.multiscreen.dlna.sdk.DlnaTestNetwork;
import com.huawei.android.multiscreen.dlna.sdk.common.EMediaInfoType;
import com.huawei.android.multiscreen.dlna.sdk.common.ETransportState;
import com.huawei.android.multiscreen.dlna.sdk.common.MediaInfo;
import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.DlnaManager;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch.NetworkDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Push a medium to a renderer and control its playback and volume. */
@RunWith(RobolectricTestRunner.class)
public class DmcTransportControllerTest
{
    @After
    public void tearDown()
    {
        DlnaManager.getInstance().stop();
    }

    static MediaInfo video(String name)
    {
        MediaInfo m = new MediaInfo();
        m.setUrl("http://localhost/" + name + ".mp4");
        m.setMediaInfoType(EMediaInfoType.VIDEO);
        m.setMetaData(DlnaUniswitch.toDidl(java.util.Collections.singletonList(new DlnaUniswitch.CdsObject(name, "0",
                "object.item.videoItem", name).res(m.getUrl(), "protocolInfo", "http-get:*:video/mp4:*",
                "duration", "0:10:00"))));
        return m;
    }

    /**
     * Starts the library, adds a renderer under the given id with a fixed UDN, searches, and
     * returns that renderer's transport controller.
     */
    static IDmcTransportController renderer(int id)
    {
        DmcManager dmc = DlnaTestNetwork.start();
        STACK.addNetworkDevice(new NetworkDevice(id, DlnaUniswitch.DEVICE_TYPE_DMR, "TV", "uuid:tv", "Example TV", "TV"));
        dmc.searchDevice();
        return ((IRemoteDmrDevice) dmc.getDeviceById(id)).getTransportController();
    }

    @Test
    public void pushAndControlPlayback()
    {
        IDmcTransportController tc = renderer(2);
        // The second argument is a start position; "5 seconds" is not in H:MM:SS form and push
        // returns false, while "0:00:05" below succeeds.
        assertFalse(tc.push(video("clip"), "5 seconds"));

        assertTrue(tc.push(video("clip"), "0:00:05"));

        assertEquals(ETransportState.PLAYING, tc.getTransportStateInfo().getTransportState());
        // Only the prefix is checked because playback keeps advancing from 0:00:05.
        assertTrue(tc.getPositionInfo().getRelTime().startsWith("0:00:0"));
        assertEquals("0:10:00", tc.getPositionInfo().getTrackDur());
        // Once paused the position stays put, so the seek below reads back exactly 0:01:00.
        assertTrue(tc.pause());
        assertEquals(ETransportState.PAUSED_PLAYBACK, tc.getTransportStateInfo().getTransportState());
        assertTrue(tc.seek("0:01:00"));
        assertEquals("0:01:00", tc.getPositionInfo().getRelTime());
        assertTrue(tc.play());
        assertTrue(tc.setNextUri(video("next")));
        // 130 is accepted but read back as 100, so the volume is clamped at 100.
        assertTrue(tc.setVolume(130));
        assertEquals(100, tc.getVolume().getCurrentVolume());
        assertTrue(tc.stop());
        assertEquals(ETransportState.STOPPED, tc.getTransportStateInfo().getTransportState());
    }
}
