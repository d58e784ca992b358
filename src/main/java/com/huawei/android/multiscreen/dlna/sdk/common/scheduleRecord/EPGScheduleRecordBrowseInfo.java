/*
 * Extends the common browse fields with one string, the scheduled object id, which is null until
 * set.
 */
package com.huawei.android.multiscreen.dlna.sdk.common.scheduleRecord;

public class EPGScheduleRecordBrowseInfo extends ScheduleRecordBrowseInfo
{
    private String scheduledCDSObjectID;

    public String getScheduledCDSObjectID()
    {
        return scheduledCDSObjectID;
    }

    public void setScheduledCDSObjectID(String scheduledCDSObjectID)
    {
        this.scheduledCDSObjectID = scheduledCDSObjectID;
    }
}
