/*
 * Callback with one method per kind of player change; each method takes the matching holder
 * object.
 */
package com.huawei.android.multiscreen.dlna.sdk.common;

public interface PlayerStateChangedListener
{
    void onMediaChanged(MediaInfo media);
    void onPositionChanged(PositionInfo position);
    void onTransportStateChanged(TransportStateInfo state);
    void onVolumeChanged(VolumeInfo volume);
}
