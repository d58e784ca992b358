/*
 * Declares a worker that reads and sets VolumeInfo for two int arguments, runs a sync and keeps
 * its last value.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc.sync;

public interface IVolumeSyncWorker
{
    com.huawei.android.multiscreen.dlna.sdk.common.VolumeInfo getLastValue();
    com.huawei.android.multiscreen.dlna.sdk.common.VolumeInfo getVolumeInfo(int i, int c);
    void runSync(int i);
    boolean setVolume(int i, int c, int v);
}
