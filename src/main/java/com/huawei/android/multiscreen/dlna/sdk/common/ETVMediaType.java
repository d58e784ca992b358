/*
 * TV media kinds with int codes: CHANNEL is 0, PROGRAM is 1.
 */
package com.huawei.android.multiscreen.dlna.sdk.common;

public enum ETVMediaType
{
    CHANNEL(0), PROGRAM(1);

    private final int value;

    private ETVMediaType(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
