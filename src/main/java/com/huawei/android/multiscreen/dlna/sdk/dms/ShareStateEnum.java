/*
 * Names the three share states that getFileShareState returns (none, all or part), each with a
 * fixed int value.
 */
package com.huawei.android.multiscreen.dlna.sdk.dms;

public enum ShareStateEnum
{
    NO_SHARE_FLAG(0), ALL_SHARE_FLAG(1), PART_SHARE_FLAG(2);

    private final int value;

    private ShareStateEnum(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
