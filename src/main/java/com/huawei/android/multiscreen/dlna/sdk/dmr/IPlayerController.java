/*
 * Declares the player-side calls for play, pause, stop, seek, mute, volume, position and current
 * or next URI, with the same signatures as the on-calls of IDmrTransportController.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmr;

public interface IPlayerController
{
    com.huawei.android.multiscreen.dlna.sdk.common.PositionInfo onGetPositionInfo();
    boolean onPause();
    boolean onPlay();
    boolean onSeek(String target);
    boolean onSetMute(Boolean mute);
    boolean onSetNextUri(com.huawei.android.multiscreen.dlna.sdk.common.MediaInfo media);
    boolean onSetUri(com.huawei.android.multiscreen.dlna.sdk.common.MediaInfo media);
    boolean onSetVolume(int volume);
    boolean onStop();
}
