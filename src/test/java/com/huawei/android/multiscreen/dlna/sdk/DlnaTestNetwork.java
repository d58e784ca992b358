/*
 * Shared setup for DLNA tests: start resets the library and the DlnaUniswitch network, server and
 * addSongs publish devices and tracks, and await polls a condition with a time limit. STACK is the
 * one singleton all helpers act on.
 */
package com.huawei.android.multiscreen.dlna.sdk;

import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.DlnaManager;
import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.EDlnaInitMode;
import com.huawei.android.multiscreen.dlna.sdk.dmc.DmcManager;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch.CdsObject;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch.NetworkDevice;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/** Test aid: starts the library on the stand-in stack and fills its network. */
public final class DlnaTestNetwork
{
    public static final DlnaUniswitch STACK = DlnaUniswitch.getInstance();

    private DlnaTestNetwork()
    {
    }

    public static DmcManager start()
    {
        // Stopping and clearing before init gives each call an empty network, whatever an earlier
        // test left running.
        DlnaManager.getInstance().stop();
        STACK.clearNetwork();
        DlnaManager.getInstance().init(RuntimeEnvironment.getApplication());
        DlnaManager.getInstance().start(EDlnaInitMode.DMS_DMR_DMC);
        return (DmcManager) DlnaManager.getInstance().getDmcManager();
    }

    public static NetworkDevice server(int id, String name, String productType)
    {
        // The UDN is derived from the id, so id 3 gives uuid:dms-3.
        return STACK.addNetworkDevice(new NetworkDevice(id, DlnaUniswitch.DEVICE_TYPE_DMS, name, "uuid:dms-" + id,
                "Example Media", productType));
    }

    /** Adds count audio tracks "Song i" in folder "music" of the server. */
    public static void addSongs(int deviceId, int from, int count)
    {
        // The folder is created only for a device whose type is 1, and only once; a second call
        // reuses it.
        if (STACK.getNetworkDevice(deviceId).deviceType == 1 && !has(deviceId, "music"))
        {
            STACK.addObject(deviceId, new CdsObject("music", "0", "object.container.storageFolder", "Music"));
        }
        // from and count pick the ids: from 4 with count 3 adds a4 to a6, titled Song 4 to Song 6.
        for (int i = from; i < from + count; i++)
        {
            STACK.addObject(deviceId, new CdsObject("a" + i, "music", "object.item.audioItem.musicTrack", "Song " + i)
                    .prop("upnp:artist", "Band").res("http://localhost/a" + i + ".mp3", "protocolInfo",
                            "http-get:*:audio/mpeg:*", "size", "1000", "duration", "0:03:00"));
        }
    }

    private static boolean has(int deviceId, String id)
    {
        // Runs a search from root "0" with an @id criterion and treats any result as present.
        return STACK.dlnaApiDmcSearch(deviceId, "0", 0, 0, "*", "@id = \"" + id + "\"", "").getResultCount() > 0;
    }

    /** Waits (at most 5 s) until the condition holds. */
    public static boolean await(Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end)
        {
            if (condition.call())
            {
                return true;
            }
            Thread.sleep(10);
        }
        // One last check after the deadline, so a condition that became true during the final
        // sleep still returns true.
        return condition.call();
    }
}
