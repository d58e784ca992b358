/*
 * Holds the fields shared by every scheduled-recording entry read from a server; the channel and
 * guide variants extend it with their own keys. Two record destinations are stored as parallel
 * triples of destination, media type and preference, so whoever fills them must keep index 1 and
 * index 2 in step. All text stays as received; only the abnormal-task value and the running task
 * count are ints.
 */
package com.huawei.android.multiscreen.dlna.sdk.common.scheduleRecord;

/** One scheduled recording as browsed from the server. */
public class ScheduleRecordBrowseInfo
{
    private String itemId;
    private String title;
    /**
     * The class text as received, compared by string value.
     */
    private String classType;
    /**
     * Stored as text, so comparing two priorities as strings orders "10" before "9"; parse them
     * before ranking.
     */
    private String priority;
    /**
     * First destination triple: destination, media type and preference.
     */
    private String recordDestination1;
    private String recordDestination1mediaType;
    private String recordDestination1preference;
    /**
     * Second triple; a record that fills only one destination leaves all three of these null.
     */
    private String recordDestination2;
    private String recordDestination2mediaType;
    private String recordDestination2preference;
    /**
     * Free text with no enum behind it, so compare it by string value.
     */
    private String scheduleState;
    /**
     * An int rather than a boolean; 0 until set, and nothing here limits it to 0 or 1.
     */
    private int abnormalTasksExist;
    /**
     * 0 until set; nothing ties it to the abnormal-task value.
     */
    private int currentRecordTaskCount;

    public String getItemId()
    {
        return itemId;
    }

    public void setItemId(String itemId)
    {
        this.itemId = itemId;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getClassType()
    {
        return classType;
    }

    public void setClassType(String classType)
    {
        this.classType = classType;
    }

    public String getPriority()
    {
        return priority;
    }

    public void setPriority(String priority)
    {
        this.priority = priority;
    }

    public String getRecordDestination1()
    {
        return recordDestination1;
    }

    public void setRecordDestination1(String recordDestination1)
    {
        this.recordDestination1 = recordDestination1;
    }

    public String getRecordDestination1mediaType()
    {
        return recordDestination1mediaType;
    }

    public void setRecordDestination1mediaType(String recordDestination1mediaType)
    {
        this.recordDestination1mediaType = recordDestination1mediaType;
    }

    public String getRecordDestination1preference()
    {
        return recordDestination1preference;
    }

    public void setRecordDestination1preference(String recordDestination1preference)
    {
        this.recordDestination1preference = recordDestination1preference;
    }

    public String getRecordDestination2()
    {
        return recordDestination2;
    }

    public void setRecordDestination2(String recordDestination2)
    {
        this.recordDestination2 = recordDestination2;
    }

    public String getRecordDestination2mediaType()
    {
        return recordDestination2mediaType;
    }

    public void setRecordDestination2mediaType(String recordDestination2mediaType)
    {
        this.recordDestination2mediaType = recordDestination2mediaType;
    }

    public String getRecordDestination2preference()
    {
        return recordDestination2preference;
    }

    public void setRecordDestination2preference(String recordDestination2preference)
    {
        this.recordDestination2preference = recordDestination2preference;
    }

    public String getScheduleState()
    {
        return scheduleState;
    }

    public void setScheduleState(String scheduleState)
    {
        this.scheduleState = scheduleState;
    }

    public int getAbnormalTasksExist()
    {
        return abnormalTasksExist;
    }

    public void setAbnormalTasksExist(int abnormalTasksExist)
    {
        this.abnormalTasksExist = abnormalTasksExist;
    }

    public int getCurrentRecordTaskCount()
    {
        return currentRecordTaskCount;
    }

    public void setCurrentRecordTaskCount(int currentRecordTaskCount)
    {
        this.currentRecordTaskCount = currentRecordTaskCount;
    }
}
