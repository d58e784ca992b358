/*
 * Bundles the four inputs of a tuner-availability query: the medium's id, whether it is a channel
 * or a programme, live or recording use, and the signal type. The fields are plain and mutable,
 * and each enum field is null until set, so a caller should fill all four before handing the
 * object on.
 */
package com.huawei.android.multiscreen.dlna.sdk.common;

/** A TV medium (channel or programme) whose tuner availability is asked for. */
public class DmsTVMediaInfo
{
    private String mediaId;
    /**
     * The enum's getValue gives the int code: 0 for CHANNEL, 1 for PROGRAM.
     */
    private ETVMediaType mediaType;
    private EStreamOperationType streamOperationType;
    private ESignalType signalType;

    public String getMediaId()
    {
        return mediaId;
    }

    public void setMediaId(String mediaId)
    {
        this.mediaId = mediaId;
    }

    public ETVMediaType getMediaType()
    {
        return mediaType;
    }

    public void setMediaType(ETVMediaType mediaType)
    {
        this.mediaType = mediaType;
    }

    public EStreamOperationType getStreamOperationType()
    {
        return streamOperationType;
    }

    public void setStreamOperationType(EStreamOperationType streamOperationType)
    {
        this.streamOperationType = streamOperationType;
    }

    public ESignalType getSignalType()
    {
        return signalType;
    }

    public void setSignalType(ESignalType signalType)
    {
        this.signalType = signalType;
    }
}
