package com.huawei.android.multiscreen.dlna.sdk.jni;

/** Stand-in for the native DLNA stack (not obtainable): a recording to schedule from an EPG item. */
public class DlnaEPGScheduleRecordInfo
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
