package com.huawei.android.multiscreen.dlna.sdk.common;

/** Why the player-state sync failed: the renderer does not answer, or another controller took it over. */
public enum ESyncFailedType
{
    System
}
