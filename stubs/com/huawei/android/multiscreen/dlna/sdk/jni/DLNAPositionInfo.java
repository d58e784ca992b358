package com.huawei.android.multiscreen.dlna.sdk.jni;

/** Stand-in for the native DLNA stack (not obtainable): AVTransport GetPositionInfo result. */
public class DLNAPositionInfo
{
    private int returnValue;
    private String relTime;
    private String trackDur;
    private String trackURI;
    private String trackMetaData;

    public int getReturnValue()
    {
        return returnValue;
    }

    public void setReturnValue(int returnValue)
    {
        this.returnValue = returnValue;
    }

    public String getRelTime()
    {
        return relTime;
    }

    public void setRelTime(String relTime)
    {
        this.relTime = relTime;
    }

    public String getTrackDur()
    {
        return trackDur;
    }

    public void setTrackDur(String trackDur)
    {
        this.trackDur = trackDur;
    }

    public String getTrackURI()
    {
        return trackURI;
    }

    public void setTrackURI(String trackURI)
    {
        this.trackURI = trackURI;
    }

    public String getTrackMetaData()
    {
        return trackMetaData;
    }

    public void setTrackMetaData(String trackMetaData)
    {
        this.trackMetaData = trackMetaData;
    }
}
