/*
 * Holds the five inputs for scheduling a recording on a channel, all as strings with no checks.
 * The field and accessor names keep their spellings, so callers must use getChannleId and
 * getScheduelRecordDuration exactly as written. The signal type is free text here rather than an
 * ESignalType.
 */
package com.huawei.android.multiscreen.dlna.sdk.common.scheduleRecord;

/** A recording scheduled on a channel at a time. */
public class ChannelScheduleRecordInfo
{
    private String channleId;
    private String scheduelRecordDuration;
    private String scheduleRecordStartedTime;
    private String scheduleRecordTitle;
    /**
     * A string, so an ESignalType code from getValue must be turned into text before it is stored.
     */
    private String singalType;

    public String getChannleId()
    {
        return channleId;
    }

    public void setChannleId(String channleId)
    {
        this.channleId = channleId;
    }

    public String getScheduelRecordDuration()
    {
        return scheduelRecordDuration;
    }

    public void setScheduelRecordDuration(String scheduelRecordDuration)
    {
        this.scheduelRecordDuration = scheduelRecordDuration;
    }

    public String getScheduleRecordStartedTime()
    {
        return scheduleRecordStartedTime;
    }

    public void setScheduleRecordStartedTime(String scheduleRecordStartedTime)
    {
        this.scheduleRecordStartedTime = scheduleRecordStartedTime;
    }

    public String getScheduleRecordTitle()
    {
        return scheduleRecordTitle;
    }

    public void setScheduleRecordTitle(String scheduleRecordTitle)
    {
        this.scheduleRecordTitle = scheduleRecordTitle;
    }

    public String getSingalType()
    {
        return singalType;
    }

    public void setSingalType(String singalType)
    {
        this.singalType = singalType;
    }
}
