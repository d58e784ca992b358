/*
 * Starts sync on a renderer's transport controller with listeners that append each report to heard
 * as short text, then drives the renderer and waits for matching reports. heard(prefix) polls
 * until some entry starts with the prefix. One test follows state, volume and position through
 * push, setVolume and pause; the other lets a second controller take over the renderer and then
 * removes it, expecting two failure reports. Each test calls stopSync before tearDown stops the
 * library.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc;

import static com.huawei.android.multiscreen.dlna.sdk.DlnaTestNetwork.STACK;
import static com.huawei.android.multiscreen.dlna.sdk.DlnaTestNetwork.await;
import static org.junit.Assert.assertTrue;

import com.huawei.android.multiscreen.dlna.sdk.common.ESyncFailedType;
import com.huawei.android.multiscreen.dlna.sdk.common.ETransportState;
import com.huawei.android.multiscreen.dlna.sdk.common.MediaInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.PlayerStateChangedListener;
import com.huawei.android.multiscreen.dlna.sdk.common.PositionInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.SyncFaildMessage;
import com.huawei.android.multiscreen.dlna.sdk.common.SyncFailedListener;
import com.huawei.android.multiscreen.dlna.sdk.common.TransportStateInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.VolumeInfo;
import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.DlnaManager;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sync workers report the renderer's state, position and volume, and its failures. */
@RunWith(RobolectricTestRunner.class)
public class PlayerStateSyncTest
{
    /**
     * A copy-on-write list lets listeners append while heard's callable iterates a snapshot
     * without a ConcurrentModificationException.
     */
    private final List<String> heard = new CopyOnWriteArrayList<String>();

    @After
    public void tearDown()
    {
        DlnaManager.getInstance().stop();
    }

    /**
     * Matches by prefix because position reports keep changing; true once any entry matches, false
     * if await never sees one.
     */
    private boolean heard(final String prefix) throws Exception
    {
        return await(new Callable<Boolean>()
        {
            public Boolean call()
            {
                for (String h : heard)
                {
                    if (h.startsWith(prefix))
                    {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * DmcTransportControllerTest.renderer(2) starts the library and makes device 2 the renderer;
     * the failure listener records only the message text, not the failure type.
     */
    private IDmcTransportController startSync()
    {
        IDmcTransportController tc = DmcTransportControllerTest.renderer(2);
        tc.startSync(new PlayerStateChangedListener()
        {
            public void onMediaChanged(MediaInfo m)
            {
                heard.add("media " + m.getUrl());
            }

            public void onPositionChanged(PositionInfo p)
            {
                heard.add("position " + p.getRelTime());
            }

            public void onTransportStateChanged(TransportStateInfo s)
            {
                heard.add("state " + s.getTransportState());
            }

            public void onVolumeChanged(VolumeInfo v)
            {
                heard.add("volume " + v.getCurrentVolume());
            }
        }, new SyncFailedListener()
        {
            public void OnFaild(ESyncFailedType type, SyncFaildMessage message)
            {
                heard.add("failed " + message.getMessage());
            }
        });
        return tc;
    }

    @Test
    public void listenerHearsStatePositionAndVolume() throws Exception
    {
        IDmcTransportController tc = startSync();
        tc.push(DmcTransportControllerTest.video("clip"), "0:02:00");

        assertTrue(heard("state " + ETransportState.PLAYING));
        // 20 is the volume the renderer reports before any setVolume call.
        assertTrue(heard("volume 20"));
        // The push started at 0:02:00, so any report from 0:02:00 to 0:02:09 matches.
        assertTrue(heard("position 0:02:0"));
        tc.setVolume(35);
        assertTrue(heard("volume 35"));
        tc.pause();
        assertTrue(heard("state " + ETransportState.PAUSED_PLAYBACK));
        tc.stopSync();
    }

    @Test
    public void takeOverAndLostRendererAreFailures() throws Exception
    {
        IDmcTransportController tc = startSync();
        tc.push(DmcTransportControllerTest.video("clip"), "0:00:00");
        assertTrue(heard("state " + ETransportState.PLAYING));
        // Another controller plays its own medium on the renderer.
        MediaInfo other = DmcTransportControllerTest.video("other");
        // These calls go straight to the stack for renderer 2, not through tc, so the sync sees a
        // medium it did not push.
        STACK.dlnaApiDMCSendSetTransportUri(2, 0, other.getUrl(), other.getMetaData());
        STACK.dlnaApiDMCSendPlay(2, 0, "1");
        assertTrue(heard("media http://localhost/other.mp4"));
        // The takeover is reported twice: as a media change to other.mp4 and as a failure whose
        // message names DeviceSteal.
        assertTrue(heard("failed call JNI->DeviceSteal"));
        // The renderer leaves: after three unanswered polls the sync reports the failure.
        STACK.removeNetworkDevice(2);
        // This failure message names getPlayStateInfo, the poll that went unanswered.
        assertTrue(heard("failed call JNI->getPlayStateInfo"));
        tc.stopSync();
    }
}
