/*
 * Holds four strings of a position report with no parsing. Because times are text, a caller that
 * needs seconds must split them itself: 0:01:30 gives 0*3600 + 1*60 + 30 = 90.
 */
package com.huawei.android.multiscreen.dlna.sdk.common;

/** Playback position of a renderer (times as H:MM:SS). */
public class PositionInfo
{
    private String relTime;
    /**
     * The track length, in the same text form as relTime; null until set.
     */
    private String trackDur;
    private String trackURI;
    private String trackMetaData;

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
