/*
 * Declares the renderer's transport controller: the same on-calls as IPlayerController, plus
 * notify calls that take a new transport state or volume, and a setter that takes an
 * IPlayerController.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmr;

public interface IDmrTransportController
{
    boolean notifyTransportStateChanged(com.huawei.android.multiscreen.dlna.sdk.common.TransportStateInfo s);
    boolean notifyVolumeChanged(com.huawei.android.multiscreen.dlna.sdk.common.VolumeInfo v);
    com.huawei.android.multiscreen.dlna.sdk.common.PositionInfo onGetPositionInfo();
    boolean onPause();
    boolean onPlay();
    boolean onSeek(String target);
    boolean onSetMute(Boolean mute);
    boolean onSetNextUri(com.huawei.android.multiscreen.dlna.sdk.common.MediaInfo media);
    boolean onSetUri(com.huawei.android.multiscreen.dlna.sdk.common.MediaInfo media);
    boolean onSetVolume(int volume);
    boolean onStop();
    void setPlayerController(IPlayerController p);
}
