/*
 * One shared instance keeps a list of volume listeners for each device id, in a map guarded by the
 * instance lock. Adding and removing take the lock. Notifying copies the device's list under the
 * lock and calls the listeners outside it, so a listener may add or remove listeners during the
 * call without a ConcurrentModificationException. All listeners of one event receive the same
 * VolumeInfo object.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc;

import com.huawei.android.multiscreen.dlna.sdk.common.VolumeInfo;
import com.huawei.android.multiscreen.dlna.sdk.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Holds the per-renderer volume listeners; the host tells it a renderer's volume event. */
public class DmcListenerManager
{
    private static final String TAG = "DmcListenerManager";

    private static final DmcListenerManager INSTANCE = new DmcListenerManager();

    private final Map<Integer, List<VolumeChangedListener>> volumeListeners = new HashMap<Integer, List<VolumeChangedListener>>();

    public static DmcListenerManager getInstance()
    {
        return INSTANCE;
    }

    public synchronized void addVolumeChangedListener(int deviceId, VolumeChangedListener listener)
    {
        // The list is created on the first add for a device; a listener added twice is called
        // twice.
        List<VolumeChangedListener> list = volumeListeners.get(deviceId);
        if (list == null)
        {
            list = new ArrayList<VolumeChangedListener>();
            volumeListeners.put(deviceId, list);
        }
        list.add(listener);
    }

    public synchronized void removeVolumeChangedListener(int deviceId, VolumeChangedListener listener)
    {
        List<VolumeChangedListener> list = volumeListeners.get(deviceId);
        if (list != null)
        {
            // Removes one occurrence; emptied lists stay in the map.
            list.remove(listener);
        }
    }

    /** A renderer reported a new volume: each of its listeners hears it. */
    public void notifyVolumeChanged(int deviceId, int volume)
    {
        List<VolumeChangedListener> copy;
        synchronized (this)
        {
            List<VolumeChangedListener> list = volumeListeners.get(deviceId);
            if (list == null)
            {
                return;
            }
            copy = new ArrayList<VolumeChangedListener>(list);
        }
        VolumeInfo info = new VolumeInfo();
        info.setCurrentVolume(volume);
        for (VolumeChangedListener l : copy)
        {
            // A listener that throws a RuntimeException is logged and skipped, so the remaining
            // listeners still hear the change.
            try
            {
                l.onVolumeChange(info);
            }
            catch (RuntimeException e)
            {
                DebugLog.e(TAG, "onVolumeChange", e);
            }
        }
    }
}
