/*
 * Holds one page of scheduled recordings as a list plus two counts. The list starts empty, and
 * setListScheduleRecord stores the given reference itself, so later changes the caller makes to
 * that list show up here too.
 */
package com.huawei.android.multiscreen.dlna.sdk.common.scheduleRecord;

public class ScheduleRecordBrowseResult
{
    private java.util.List<ScheduleRecordBrowseInfo> listScheduleRecord = new java.util.ArrayList<ScheduleRecordBrowseInfo>();
    /**
     * resultCount and mediaTotalCount are set separately, and nothing here keeps either in line
     * with the list's size.
     */
    private int resultCount;
    private int mediaTotalCount;

    public java.util.List<ScheduleRecordBrowseInfo> getListScheduleRecord()
    {
        return listScheduleRecord;
    }

    public void setListScheduleRecord(java.util.List<ScheduleRecordBrowseInfo> listScheduleRecord)
    {
        this.listScheduleRecord = listScheduleRecord;
    }

    public int getResultCount()
    {
        return resultCount;
    }

    public void setResultCount(int resultCount)
    {
        this.resultCount = resultCount;
    }

    public int getMediaTotalCount()
    {
        return mediaTotalCount;
    }

    public void setMediaTotalCount(int mediaTotalCount)
    {
        this.mediaTotalCount = mediaTotalCount;
    }
}
