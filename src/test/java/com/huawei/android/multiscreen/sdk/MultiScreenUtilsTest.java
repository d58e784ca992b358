/*
 * Follows one mirror session as it is handed to DLNA playback and back. A DMR named TV with UDN
 * uuid:tv-1111-2 is added to the stack and found by searchDevice, and the mirror source connects
 * to a sink uuid:tv-3333-2. MultiScreenUtils must pair that sink with the DMR. mirrorToDlna then
 * ends the mirror and plays on the DMR, and dlnaToMirror reconnects the mirror and stops playback.
 * tearDown disconnects the source and stops DlnaManager.
 */
package com.huawei.android.multiscreen.sdk;

import static com.huawei.android.multiscreen.dlna.sdk.DlnaTestNetwork.STACK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.android.multiscreen.dlna.sdk.DlnaTestNetwork;
import com.huawei.android.multiscreen.dlna.sdk.common.EMediaInfoType;
import com.huawei.android.multiscreen.dlna.sdk.common.MediaInfo;
import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.DlnaManager;
import com.huawei.android.multiscreen.dlna.sdk.dmc.DmcManager;
import com.huawei.android.multiscreen.dlna.sdk.jni.DLNATransportState;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch.NetworkDevice;
import com.huawei.android.multiscreen.mirror.sdk.api.EMirrorStatus;
import com.huawei.android.multiscreen.mirror.sdk.api.MRComponentManager;
import com.huawei.android.multiscreen.mirror.sdk.api.MRSource;
import com.huawei.android.multiscreen.mirror.sdk.structs.SDeviceDescription;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Hand a mirrored screen over to DLNA playback on the same TV and back. */
@RunWith(RobolectricTestRunner.class)
public class MultiScreenUtilsTest
{
    @After
    public void tearDown()
    {
        MRComponentManager.getInstance().getMRSource().disconnect();
        DlnaManager.getInstance().stop();
    }

    @Test
    public void mirrorToDlnaAndBack()
    {
        DmcManager dmc = DlnaTestNetwork.start();
        // The device must be in the stack before searchDevice, or the search would not list it.
        STACK.addNetworkDevice(new NetworkDevice(2, DlnaUniswitch.DEVICE_TYPE_DMR, "TV", "uuid:tv-1111-2", "X", "TV"));
        dmc.searchDevice();
        MRSource source = MRComponentManager.getInstance().getMRSource();
        SDeviceDescription sink = new SDeviceDescription("uuid:tv-3333-2");
        // connect returns 0 when it succeeds.
        assertEquals(0, source.connect(sink));
        MediaInfo video = new MediaInfo();
        video.setUrl("http://localhost/v.mp4");
        video.setMetaData("");
        video.setMediaInfoType(EMediaInfoType.VIDEO);
        MultiScreenUtils utils = MultiScreenUtils.getInstance();
        // The UDNs differ, yet the sink is paired with the DMR. The last line shows that a sink
        // with another UDN is not.
        assertEquals("uuid:tv-1111-2", utils.findDlnaDeviceByMirrorDevice(sink).getUDN());

        assertTrue(utils.mirrorToDlna(video));

        // The handover disconnects the mirror and leaves device 2, instance 0, PLAYING.
        assertEquals(EMirrorStatus.DISCONNECTED, source.getMirrorStatus());
        assertEquals(DLNATransportState.PLAYING, STACK.dlnaApiDmcGetTransportInfo(2, 0).getTranState());
        assertTrue(utils.isTheSameDevice(sink, dmc.getRemoteDmrDeviceList().get(0)));
        // The reverse handover reconnects the mirror and stops playback on the DMR.
        assertTrue(utils.dlnaToMirror());
        assertEquals(EMirrorStatus.CONNECTED, source.getMirrorStatus());
        assertEquals(DLNATransportState.STOPPED, STACK.dlnaApiDmcGetTransportInfo(2, 0).getTranState());
        assertFalse(utils.isTheSameDevice(new SDeviceDescription("uuid:other-3333"), dmc.getRemoteDmrDeviceList().get(0)));
    }
}
