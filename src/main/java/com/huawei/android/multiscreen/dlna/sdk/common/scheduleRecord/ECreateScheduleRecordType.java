/*
 * Ways to create a scheduled recording, with int codes 0 to 2: guide entry, channel, then PVR.
 */
package com.huawei.android.multiscreen.dlna.sdk.common.scheduleRecord;

public enum ECreateScheduleRecordType
{
    RECORD_EPG(0), RECORD_CHANNEL(1), RECORD_PVR(2);

    private final int value;

    private ECreateScheduleRecordType(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
