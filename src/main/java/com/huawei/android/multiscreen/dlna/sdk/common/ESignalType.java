/*
 * Signal types with int codes 0 to 3 in declared order, IPTV last.
 */
package com.huawei.android.multiscreen.dlna.sdk.common;

public enum ESignalType
{
    DVB_C(0), DVB_T(1), DVB_S(2), IPTV(3);

    private final int value;

    private ESignalType(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
