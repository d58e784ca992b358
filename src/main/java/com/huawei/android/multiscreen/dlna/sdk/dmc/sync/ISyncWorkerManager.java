/*
 * Declares the player-sync manager: transport commands (play, pause, stop, push, seek, volume,
 * next URI), reads of position, transport state and volume, a start and close pair, and control of
 * progress sync. Its perform methods take a new value or a failure. Add and remove pairs for
 * SyncFailedListener and PlayerStateChangedListener sit beside them.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc.sync;

public interface ISyncWorkerManager
{
    void addFaildListener(com.huawei.android.multiscreen.dlna.sdk.common.SyncFailedListener l);
    void addStateChangedListener(com.huawei.android.multiscreen.dlna.sdk.common.PlayerStateChangedListener l);
    void close();
    String getCurrentMedia();
    com.huawei.android.multiscreen.dlna.sdk.common.PositionInfo getPositionInfo();
    com.huawei.android.multiscreen.dlna.sdk.common.TransportStateInfo getTransportInfo();
    com.huawei.android.multiscreen.dlna.sdk.common.VolumeInfo getVolume();
    boolean pause();
    void performFaild(com.huawei.android.multiscreen.dlna.sdk.common.ESyncFailedType t, com.huawei.android.multiscreen.dlna.sdk.common.SyncFaildMessage m);
    void performMediaChanged(com.huawei.android.multiscreen.dlna.sdk.common.MediaInfo i);
    void performPositionChanged(com.huawei.android.multiscreen.dlna.sdk.common.PositionInfo i);
    void performTransportStateChanged(com.huawei.android.multiscreen.dlna.sdk.common.TransportStateInfo i);
    void performVolumeChanged(com.huawei.android.multiscreen.dlna.sdk.common.VolumeInfo i);
    boolean play();
    boolean push(com.huawei.android.multiscreen.dlna.sdk.common.MediaInfo m, String s);
    void removeFaildListener(com.huawei.android.multiscreen.dlna.sdk.common.SyncFailedListener l);
    void removeStateChangedListener(com.huawei.android.multiscreen.dlna.sdk.common.PlayerStateChangedListener l);
    /**
     * The seek target is a String here, while IProgressSyncWorker.seek takes ints.
     */
    boolean seek(String t);
    void setCurrentMedia(String c);
    /**
     * Takes a plain String, where setNextUri takes a MediaInfo.
     */
    boolean setLocalNextUri(String u);
    boolean setNextUri(com.huawei.android.multiscreen.dlna.sdk.common.MediaInfo m);
    boolean setVolume(int v);
    void start();
    void startProcessSync();
    boolean stop();
    void stopProcessSync();
}
