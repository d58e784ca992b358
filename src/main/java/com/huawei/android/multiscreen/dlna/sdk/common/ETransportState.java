/*
 * Transport states carried by TransportStateInfo, with INVALID declared last.
 */
package com.huawei.android.multiscreen.dlna.sdk.common;

public enum ETransportState
{
    STOPPED, PLAYING, PAUSED_PLAYBACK, PAUSED_RECODING, NO_MEDIA_PRESENT, TRANSITIONING, INVALID
}
