/*
 * Controls playback on a remote renderer: pushing media, optionally with a start position,
 * queueing the next URI, play, pause, stop, text-based seek and volume, and reading transport
 * state, position and volume. Two start and stop pairs switch syncing on and off; one of them
 * takes listeners for state changes and sync failures.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc;

public interface IDmcTransportController
{
    boolean push(com.huawei.android.multiscreen.dlna.sdk.common.MediaInfo media);
    boolean push(com.huawei.android.multiscreen.dlna.sdk.common.MediaInfo media, String position);
    boolean play();
    boolean stop();
    boolean pause();
    boolean setNextUri(com.huawei.android.multiscreen.dlna.sdk.common.MediaInfo media);
    boolean seek(String target);
    com.huawei.android.multiscreen.dlna.sdk.common.TransportStateInfo getTransportStateInfo();
    com.huawei.android.multiscreen.dlna.sdk.common.PositionInfo getPositionInfo();
    boolean setVolume(int volume);
    com.huawei.android.multiscreen.dlna.sdk.common.VolumeInfo getVolume();
    void startProcessSync();
    void stopProcessSync();
    void startSync(com.huawei.android.multiscreen.dlna.sdk.common.PlayerStateChangedListener stateListener, com.huawei.android.multiscreen.dlna.sdk.common.SyncFailedListener failedListener);
    void stopSync();
}
