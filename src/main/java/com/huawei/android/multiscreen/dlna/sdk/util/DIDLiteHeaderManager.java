/*
 * Keeps one process-wide map from integer device id to a DIDL-Lite header string, reached through
 * a lazily created single instance; headers are stored, read and removed by device id.
 */
package com.huawei.android.multiscreen.dlna.sdk.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DIDLiteHeaderManager
{
    private static DIDLiteHeaderManager instance = null;

    private Map<Integer, String> deviceDIDLLiteHeaderMap = new ConcurrentHashMap<Integer, String>();

    private DIDLiteHeaderManager()
    {

    }

    public static DIDLiteHeaderManager getInstance()
    {
        if (instance == null)
        {
            instance = new DIDLiteHeaderManager();
        }
        return instance;
    }

    /**
     * Returns the live map itself, so changes made through it are seen by every other caller.
     */
    public Map<Integer, String> getDeviceDIDLLITEHeaderMap()
    {
        return deviceDIDLLiteHeaderMap;
    }

    public String getDeviceDIDLLiteHeader(int deviceId)
    {
        return deviceDIDLLiteHeaderMap.get(deviceId);
    }

    public void removeDeviceDIDLLiteHeader(int deviceId)
    {
        if (deviceDIDLLiteHeaderMap.containsKey(deviceId))
        {
            this.deviceDIDLLiteHeaderMap.remove(deviceId);
        }
    }

    /**
     * Null headers are skipped, which leaves any earlier header for that id in place.
     */
    public void setDeviceDIDLLiteHeader(int deviceId, String didlite)
    {
        if (didlite != null)
        {
            deviceDIDLLiteHeaderMap.put(deviceId, didlite);
        }
    }
}
