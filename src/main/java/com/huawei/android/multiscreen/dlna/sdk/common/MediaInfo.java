package com.huawei.android.multiscreen.dlna.sdk.common;

/** A media item to push or play: its URI, its DIDL-Lite metadata and its type. */
public class MediaInfo
{
    private String url;
    private String metaData;
    private EMediaInfoType mediaInfoType;

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getMetaData()
    {
        return metaData;
    }

    public void setMetaData(String metaData)
    {
        this.metaData = metaData;
    }

    public EMediaInfoType getMediaInfoType()
    {
        return mediaInfoType;
    }

    public void setMediaInfoType(EMediaInfoType mediaInfoType)
    {
        this.mediaInfoType = mediaInfoType;
    }

    /** A file of this phone: a plain path or a file: URI rather than a network URI. */
    public boolean isLocalFile()
    {
        return url != null && (url.startsWith("/") || url.startsWith("file:"));
    }
}
