/*
 * Walks through the DLNA library end to end. It starts DlnaManager in server, renderer and
 * controller mode and puts one media server with 40 audio tracks and one renderer on the
 * DlnaUniswitch network. It then discovers both devices, caches the server's audio and prints the
 * count and a page of titles. It prints rather than asserts, so it fails only on an exception.
 */
package com.huawei.android.multiscreen.dlna.sdk;

import com.huawei.android.multiscreen.dlna.sdk.common.DmsMediaInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.EMediaInfoType;
import com.huawei.android.multiscreen.dlna.sdk.common.ESearchState;
import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.DlnaManager;
import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.EDlnaInitMode;
import com.huawei.android.multiscreen.dlna.sdk.dmc.DmcManager;
import com.huawei.android.multiscreen.dlna.sdk.dmc.IMediaManager;
import com.huawei.android.multiscreen.dlna.sdk.dmc.IRemoteDevice;
import com.huawei.android.multiscreen.dlna.sdk.dmc.IRemoteDmrDevice;
import com.huawei.android.multiscreen.dlna.sdk.dmc.IRemoteDmsDevice;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch.CdsObject;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch.NetworkDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The DLNA library's example (README): start DlnaManager on the stand-in stack, put a media server
 * and a renderer on its network, discover them, cache the server's music and list it. Run with
 * {@code mvn -q -B test -Dtest=DlnaExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class DlnaExample
{
    @Test
    public void run() throws Exception
    {
        DlnaManager dlna = DlnaManager.getInstance();
        dlna.init(RuntimeEnvironment.getApplication());
        dlna.start(EDlnaInitMode.DMS_DMR_DMC);

        DlnaUniswitch network = DlnaUniswitch.getInstance();
        // Device id 1 is the key used later by addObject, getDeviceById and the search-state
        // check.
        network.addNetworkDevice(new NetworkDevice(1, DlnaUniswitch.DEVICE_TYPE_DMS, "Home NAS", "uuid:nas-1",
                "Example Media", "PC"));
        // The music container hangs under root "0", and each track names music as its parent, so
        // the 40 tracks form that folder's content.
        network.addObject(1, new CdsObject("music", "0", "object.container.storageFolder", "Music"));
        for (int i = 1; i <= 40; i++)
        {
            network.addObject(1, new CdsObject("t" + i, "music", "object.item.audioItem.musicTrack", "Track " + i)
                    .prop("upnp:artist", "The Band").res("http://localhost/t" + i + ".mp3", "protocolInfo",
                            "http-get:*:audio/mpeg:*", "duration", "0:03:30"));
        }
        network.addNetworkDevice(new NetworkDevice(2, DlnaUniswitch.DEVICE_TYPE_DMR, "Living room TV", "uuid:tv-2",
                "Example TV", "TV"));

        DmcManager dmc = (DmcManager) dlna.getDmcManager();
        // Discovery runs only after both devices are on the network, so it has them to find.
        dmc.searchDevice();
        for (IRemoteDmsDevice d : dmc.getRemoteDmsDeviceList())
        {
            System.out.println("server:   " + d.getName() + " " + d.getUDN());
        }
        for (IRemoteDmrDevice d : dmc.getRemoteDmrDeviceList())
        {
            System.out.println("renderer: " + d.getName() + " " + d.getUDN());
        }

        IRemoteDevice nas = dmc.getDeviceById(1);
        IMediaManager media = ((IRemoteDmsDevice) nas).getMediaManager();
        media.cacheAllMedia(EMediaInfoType.AUDIO);
        // The count and list are read only after the audio search state reaches COMPLETED or the
        // wait runs out.
        waitFor(dmc, ESearchState.COMPLETED);
        System.out.println("cached tracks: " + media.getMediaTotalCount(EMediaInfoType.AUDIO, 1));
        for (DmsMediaInfo m : media.getMediaInfoWithPagination(EMediaInfoType.AUDIO, 0, 5))
        {
            System.out.println("  " + m.getTitle() + "  " + m.getUrl());
        }
        // Stopping and clearing last leaves no devices behind for later tests.
        dlna.stop();
        network.clearNetwork();
    }

    private static void waitFor(DmcManager dmc, ESearchState state) throws InterruptedException
    {
        // Polls every 10 ms, at most 500 times, about 5 seconds. On timeout it returns without
        // error, and the prints that follow show whatever was cached.
        for (int i = 0; i < 500 && dmc.getDmsDeviceDataStateManager().getAudioSearchState(1) != state; i++)
        {
            Thread.sleep(10);
        }
    }
}
