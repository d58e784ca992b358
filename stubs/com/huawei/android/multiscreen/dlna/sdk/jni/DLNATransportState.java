package com.huawei.android.multiscreen.dlna.sdk.jni;

/** Stand-in for the native DLNA stack (not obtainable): the AVTransport TransportState values. */
public enum DLNATransportState
{
    STOPPED, PLAYING, PAUSED_PLAYBACK, PAUSED_RECODING, NO_MEDIA_PRESENT, TRANSITIONING
}
