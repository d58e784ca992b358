/*
 * Stream uses with int codes: LIVE is 0, RECORD is 1.
 */
package com.huawei.android.multiscreen.dlna.sdk.common;

public enum EStreamOperationType
{
    LIVE(0), RECORD(1);

    private final int value;

    private EStreamOperationType(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
