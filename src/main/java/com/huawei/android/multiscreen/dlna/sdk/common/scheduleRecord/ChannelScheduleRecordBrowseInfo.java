/*
 * Adds channel-based scheduling fields to the common browse fields it inherits, making it the
 * channel counterpart of EPGScheduleRecordBrowseInfo. All four fields are strings kept as
 * received; the start time and duration are neither parsed nor checked, so a consumer must
 * validate them before any arithmetic.
 */
package com.huawei.android.multiscreen.dlna.sdk.common.scheduleRecord;

public class ChannelScheduleRecordBrowseInfo extends ScheduleRecordBrowseInfo
{
    private String scheduledChannelID;
    /**
     * Kept next to scheduledChannelID so the id can be read under the right type; nothing checks
     * that the two match.
     */
    private String scheduledChannelIDType;
    private String scheduledStartDateTime;
    private String scheduledDuration;

    public String getScheduledChannelID()
    {
        return scheduledChannelID;
    }

    public void setScheduledChannelID(String scheduledChannelID)
    {
        this.scheduledChannelID = scheduledChannelID;
    }

    public String getScheduledChannelIDType()
    {
        return scheduledChannelIDType;
    }

    public void setScheduledChannelIDType(String scheduledChannelIDType)
    {
        this.scheduledChannelIDType = scheduledChannelIDType;
    }

    public String getScheduledStartDateTime()
    {
        return scheduledStartDateTime;
    }

    public void setScheduledStartDateTime(String scheduledStartDateTime)
    {
        this.scheduledStartDateTime = scheduledStartDateTime;
    }

    public String getScheduledDuration()
    {
        return scheduledDuration;
    }

    public void setScheduledDuration(String scheduledDuration)
    {
        this.scheduledDuration = scheduledDuration;
    }
}
