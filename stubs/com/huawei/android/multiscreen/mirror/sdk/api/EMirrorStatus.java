package com.huawei.android.multiscreen.mirror.sdk.api;

/** Stand-in for the mirror (screen-casting) SDK, not obtainable: whether the screen is mirrored to a sink. */
public enum EMirrorStatus
{
    CONNECTED, DISCONNECTED
}
