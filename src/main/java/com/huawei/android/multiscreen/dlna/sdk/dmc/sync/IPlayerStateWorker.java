/*
 * Declares a worker that reads a TransportStateInfo, sends play, pause, stop and push for an int
 * argument, runs a sync and returns its last value.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc.sync;

public interface IPlayerStateWorker
{
    Object getLastValue();
    com.huawei.android.multiscreen.dlna.sdk.common.TransportStateInfo getPlayerState(int i);
    boolean pause(int i);
    boolean play(int i);
    boolean push(int i, com.huawei.android.multiscreen.dlna.sdk.common.MediaInfo m, String t);
    void runSync(int i);
    boolean stop(int i);
}
