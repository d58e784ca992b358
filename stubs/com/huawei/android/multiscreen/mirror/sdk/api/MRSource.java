package com.huawei.android.multiscreen.mirror.sdk.api;

import com.huawei.android.multiscreen.mirror.sdk.structs.SDeviceDescription;

/**
 * Stand-in for the mirror (screen-casting) SDK, not obtainable: the phone's mirror source, a state
 * machine of one connection to a sink. Sinks that refuse a connection are set with setReachable.
 */
public class MRSource
{
    private SDeviceDescription connected;

    private final java.util.Set<String> unreachable = new java.util.HashSet<String>();

    public synchronized EMirrorStatus getMirrorStatus()
    {
        return connected == null ? EMirrorStatus.DISCONNECTED : EMirrorStatus.CONNECTED;
    }

    public synchronized SDeviceDescription getConnectedDevice()
    {
        return connected;
    }

    /** 0 on success; -1 for no sink or an unreachable one. */
    public synchronized int connect(SDeviceDescription sink)
    {
        if (sink == null || unreachable.contains(sink.getUdn()))
        {
            return -1;
        }
        connected = sink;
        return 0;
    }

    public synchronized int disconnect()
    {
        if (connected == null)
        {
            return -1;
        }
        connected = null;
        return 0;
    }

    public synchronized void setReachable(String udn, boolean reachable)
    {
        if (reachable)
        {
            unreachable.remove(udn);
        }
        else
        {
            unreachable.add(udn);
        }
    }
}
