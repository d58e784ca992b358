/*
 * Told that a scheduled recording changed, with the stack's record id and size.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc;

public interface ScheduleRecordChangedListener
{
    void onScheduleRecordChanged(int recordId, int size);
}
