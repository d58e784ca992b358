/*
 * Pairs a media id with a title for a recording request. Both are plain strings, null until set,
 * and nothing here checks that the id exists.
 */
package com.huawei.android.multiscreen.dlna.sdk.common.scheduleRecord;

/** A recording scheduled from an EPG programme. */
public class EPGScheduleRecordInfo
{
    private String mediaId;
    private String scheduleRecordTitle;

    public String getMediaId()
    {
        return mediaId;
    }

    public void setMediaId(String mediaId)
    {
        this.mediaId = mediaId;
    }

    public String getScheduleRecordTitle()
    {
        return scheduleRecordTitle;
    }

    public void setScheduleRecordTitle(String scheduleRecordTitle)
    {
        this.scheduleRecordTitle = scheduleRecordTitle;
    }
}
