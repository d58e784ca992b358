package com.huawei.android.multiscreen.dlna.sdk.jni;

/** Stand-in for the native DLNA stack (not obtainable): which scheduled recordings to delete, by their state. */
public class DlnaSRDelInfo
{
    private String scheduleState;

    public String getScheduleState()
    {
        return scheduleState;
    }

    public void setScheduleState(String scheduleState)
    {
        this.scheduleState = scheduleState;
    }
}
