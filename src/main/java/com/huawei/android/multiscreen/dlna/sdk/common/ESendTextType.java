/*
 * Text send modes with int codes: TEXT gives 0, APPEND gives 1.
 */
package com.huawei.android.multiscreen.dlna.sdk.common;

public enum ESendTextType
{
    TEXT(0), APPEND(1);

    private final int value;

    private ESendTextType(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
