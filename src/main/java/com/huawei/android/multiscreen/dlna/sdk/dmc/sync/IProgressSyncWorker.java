/*
 * Declares a worker for playback position. It reads PositionInfo, seeks, takes play and seek
 * notices, can start, stop or run a sync, and offers a lock and unlock pair.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc.sync;

public interface IProgressSyncWorker
{
    com.huawei.android.multiscreen.dlna.sdk.common.PositionInfo getLastValue();
    com.huawei.android.multiscreen.dlna.sdk.common.PositionInfo getPositionInfo(int i);
    boolean lockProcess();
    void notifyPlay(String r);
    void notifySeek(int p);
    void runSync(int i);
    boolean seek(int i, int u, int t, String r);
    void startProcessSync();
    void stopProcessSync();
    void unlockProcess();
}
