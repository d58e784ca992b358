package com.huawei.android.multiscreen.dlna.sdk.jni;

/** Stand-in for the native DLNA stack (not obtainable): the TV medium a tuner query is about. */
public class DLNADmsTVMediaInfo
{
    private String mediaId;
    private int mediaType;
    private int streamOperationType;
    private int signalType;

    public String getMediaId()
    {
        return mediaId;
    }

    public void setMediaId(String mediaId)
    {
        this.mediaId = mediaId;
    }

    public int getMediaType()
    {
        return mediaType;
    }

    public void setMediaType(int mediaType)
    {
        this.mediaType = mediaType;
    }

    public int getStreamOperationType()
    {
        return streamOperationType;
    }

    public void setStreamOperationType(int streamOperationType)
    {
        this.streamOperationType = streamOperationType;
    }

    public int getSignalType()
    {
        return signalType;
    }

    public void setSignalType(int signalType)
    {
        this.signalType = signalType;
    }
}
