/*
 * Starts the library on the test network, registers a media server, a renderer and a
 * remote-control device on the shared STACK, and checks that DmcManager searches announce each
 * device once through a DeviceChangedListener and sort them into per-type lists. It then waits for
 * discovery's background work, which caches the server's first audio page and reads its feature
 * list. Removing the server from the stack must fire a down event, empty its list, delete its
 * cached rows from DBManager and drop it from the device map. tearDown stops the DlnaManager
 * instance after each test.
 */
package com.huawei.android.multiscreen.dlna.sdk.dlnamanager;

import static com.huawei.android.multiscreen.dlna.sdk.DlnaTestNetwork.STACK;
import static com.huawei.android.multiscreen.dlna.sdk.DlnaTestNetwork.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.android.multiscreen.dlna.sdk.DlnaTestNetwork;
import com.huawei.android.multiscreen.dlna.sdk.common.ESearchState;
import com.huawei.android.multiscreen.dlna.sdk.dmc.DeviceChangedListener;
import com.huawei.android.multiscreen.dlna.sdk.dmc.DmcManager;
import com.huawei.android.multiscreen.dlna.sdk.dmc.IRemoteDevice;
import com.huawei.android.multiscreen.dlna.sdk.dmc.RemoteDmsDevice;
import com.huawei.android.multiscreen.dlna.sdk.dmc.db.DBManager;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch.NetworkDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The library starts on the stack, discovers devices and hears them come and go. */
@RunWith(RobolectricTestRunner.class)
public class DlnaManagerTest
{
    @After
    public void tearDown()
    {
        // Every test class reaches the library through DlnaManager.getInstance, so it is stopped
        // here and the next DlnaTestNetwork.start starts it again.
        DlnaManager.getInstance().stop();
    }

    @Test
    public void startDiscoverAndLoseDevices() throws Exception
    {
        final DmcManager dmc = DlnaTestNetwork.start();
        assertTrue(DlnaManager.getInstance().isStarted());
        // The asserted mode shows DlnaTestNetwork.start brings the stack up as server, renderer
        // and controller at once.
        assertEquals(EDlnaInitMode.DMS_DMR_DMC, DlnaManager.getInstance().getStackInitMode());
        NetworkDevice nas = DlnaTestNetwork.server(1, "NAS", "PC");
        // featureList is a comma-separated string; discovery turns it into the TUNER and EPG flags
        // checked below.
        nas.featureList = "TUNER,EPG";
        // addSongs(1, 0, 3) puts three songs on server 1; both counts below expect exactly three.
        DlnaTestNetwork.addSongs(1, 0, 3);
        // Devices 2 and 3 go straight onto STACK with explicit types, so one lands in the renderer
        // list and the other in the remote-control list.
        STACK.addNetworkDevice(new NetworkDevice(2, DlnaUniswitch.DEVICE_TYPE_DMR, "Living room TV", "uuid:dmr-2",
                "Example TV", "TV"));
        STACK.addNetworkDevice(new NetworkDevice(3, DlnaUniswitch.DEVICE_TYPE_RCU, "Bedroom TV", "uuid:rcu-3",
                "Example TV", "TV"));
        final List<String> events = new ArrayList<String>();
        // The listener is added before any search, so every up event is recorded, in order.
        dmc.addDeviceListener(new DeviceChangedListener()
        {
            public void onDeviceUp(IRemoteDevice d)
            {
                events.add("up " + d.getName());
            }

            public void onDeviceDown(IRemoteDevice d)
            {
                events.add("down " + d.getName());
            }
        });

        // Two searches still give only three up events, so a repeated search does not announce a
        // known device again.
        dmc.searchDevice();
        dmc.searchDevice();

        // Events follow the order the devices were added: 1, then 2, then 3.
        assertEquals("[up NAS, up Living room TV, up Bedroom TV]", events.toString());
        assertEquals(1, dmc.getRemoteDmsDeviceList().size());
        assertEquals("uuid:dmr-2", dmc.getRemoteDmrDeviceList().get(0).getUDN());
        assertEquals(EDlnaProductType.TV, dmc.getRemoteRcuDeviceList().get(0).getProductType());
        final RemoteDmsDevice dms = (RemoteDmsDevice) dmc.getDeviceById(1);
        // Discovery caches the first page of each type and reads the feature list.
        assertTrue(await(new Callable<Boolean>()
        {
            // await's result is asserted true, so the test fails if TUNER support and the audio
            // PART_SEARCH state never both appear.
            public Boolean call()
            {
                return dms.canSupportTUNER() && dmc.getDmsDeviceDataStateManager().getAudioSearchState(1)
                        == ESearchState.PART_SEARCH;
            }
        }));
        // No wait is needed here because the same feature list that set TUNER also sets EPG.
        assertTrue(dms.canSupportEPG());
        // The cache manager and DBManager both report 3, so the whole three-song server fits in
        // discovery's first page.
        assertEquals(3, dms.getMediaManager().getMediaTotalCount(
                com.huawei.android.multiscreen.dlna.sdk.common.EMediaInfoType.AUDIO, 1));
        assertEquals(3, DBManager.getTotalAudioByDeviceId(1));

        // Only the stack changes here; no search is called, yet the down event follows.
        STACK.removeNetworkDevice(1);

        // Index 3 because the three up events fill indexes 0 to 2.
        assertEquals("down NAS", events.get(3));
        assertTrue(dmc.getRemoteDmsDeviceList().isEmpty());
        // Zero rows show that losing the server also clears its cached audio.
        assertEquals(0, DBManager.getTotalAudioByDeviceId(1));
        assertFalse(dmc.getDeviceMap().containsKey(1));
    }
}
