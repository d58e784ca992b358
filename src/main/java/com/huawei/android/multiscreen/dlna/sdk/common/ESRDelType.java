/*
 * Deletion modes with fixed int codes from getValue: 0 by id, 1 by state.
 */
package com.huawei.android.multiscreen.dlna.sdk.common;

public enum ESRDelType
{
    DEL_BY_ID(0), DEL_BY_STATE(1);

    private final int value;

    private ESRDelType(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
