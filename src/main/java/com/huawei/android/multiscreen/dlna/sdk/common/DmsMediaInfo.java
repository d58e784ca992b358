/*
 * Describes one item or folder of a remote media server as a flat bean. It adds server, database
 * and DIDL fields to the URL, metadata and type it inherits from MediaInfo. Each field has a plain
 * accessor pair with no checks or conversion, so numbers default to 0, recordable to false and
 * strings to null until set. Size is a long, so it can hold values beyond the int range; width,
 * height and channel number are ints, and duration and the add date stay text.
 */
package com.huawei.android.multiscreen.dlna.sdk.common;

/** A media item (or folder) of a remote media server, as cached in the database. */
public class DmsMediaInfo extends MediaInfo
{
    /**
     * An int key kept separately from the string itemId; the two are different fields and must not
     * be swapped.
     */
    private int id;
    private int deviceId;
    /**
     * The item's string id; together with itemParentId it links the item to its parent by string
     * value.
     */
    private String itemId;
    private String itemParentId;
    private String name;
    private String title;
    private String upnpClass;
    private String mimeType;
    /**
     * A long, unlike the int width and height, so it can hold values above 2147483647.
     */
    private long size;
    /**
     * Stored as text as received; it is not parsed into a date here.
     */
    private String addDate;
    private String iconUri;
    private int width;
    private int height;
    /**
     * Kept as text, so a caller needing a number must parse it, for example 0:01:30 into 90
     * seconds.
     */
    private String duration;
    private String artist;
    /**
     * An int, 0 until set, kept beside the string channelId with no check that the two agree.
     */
    private int channelNr;
    private String channelId;
    private String channelIdType;
    /**
     * Stored as text, so no currency or number format is applied.
     */
    private String price;
    /**
     * Defaults to false, so an item whose flag was never set reads as not recordable.
     */
    private boolean recordable;
    /**
     * An int code with no mapping to names here; 0 until set.
     */
    private int contentSource;
    private String programRating;
    private String iPTVUserID;
    private String iPTVContentID;

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public int getDeviceId()
    {
        return deviceId;
    }

    public void setDeviceId(int deviceId)
    {
        this.deviceId = deviceId;
    }

    public String getItemId()
    {
        return itemId;
    }

    public void setItemId(String itemId)
    {
        this.itemId = itemId;
    }

    public String getItemParentId()
    {
        return itemParentId;
    }

    public void setItemParentId(String itemParentId)
    {
        this.itemParentId = itemParentId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getUpnpClass()
    {
        return upnpClass;
    }

    public void setUpnpClass(String upnpClass)
    {
        this.upnpClass = upnpClass;
    }

    public String getMimeType()
    {
        return mimeType;
    }

    public void setMimeType(String mimeType)
    {
        this.mimeType = mimeType;
    }

    public long getSize()
    {
        return size;
    }

    public void setSize(long size)
    {
        this.size = size;
    }

    public String getAddDate()
    {
        return addDate;
    }

    public void setAddDate(String addDate)
    {
        this.addDate = addDate;
    }

    public String getIconUri()
    {
        return iconUri;
    }

    public void setIconUri(String iconUri)
    {
        this.iconUri = iconUri;
    }

    public int getWidth()
    {
        return width;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public int getHeight()
    {
        return height;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public String getDuration()
    {
        return duration;
    }

    public void setDuration(String duration)
    {
        this.duration = duration;
    }

    public String getArtist()
    {
        return artist;
    }

    public void setArtist(String artist)
    {
        this.artist = artist;
    }

    public int getChannelNr()
    {
        return channelNr;
    }

    public void setChannelNr(int channelNr)
    {
        this.channelNr = channelNr;
    }

    public String getChannelId()
    {
        return channelId;
    }

    public void setChannelId(String channelId)
    {
        this.channelId = channelId;
    }

    public String getChannelIdType()
    {
        return channelIdType;
    }

    public void setChannelIdType(String channelIdType)
    {
        this.channelIdType = channelIdType;
    }

    public String getPrice()
    {
        return price;
    }

    public void setPrice(String price)
    {
        this.price = price;
    }

    public boolean getRecordable()
    {
        return recordable;
    }

    public void setRecordable(boolean recordable)
    {
        this.recordable = recordable;
    }

    public int getContentSource()
    {
        return contentSource;
    }

    public void setContentSource(int contentSource)
    {
        this.contentSource = contentSource;
    }

    public String getProgramRating()
    {
        return programRating;
    }

    public void setProgramRating(String programRating)
    {
        this.programRating = programRating;
    }

    /**
     * The getter capitalises the field's leading letter, so JavaBeans introspection derives the
     * property name IPTVUserID, not iPTVUserID.
     */
    public String getIPTVUserID()
    {
        return iPTVUserID;
    }

    public void setIPTVUserID(String iPTVUserID)
    {
        this.iPTVUserID = iPTVUserID;
    }

    /**
     * Same naming as getIPTVUserID: the derived property name is IPTVContentID.
     */
    public String getIPTVContentID()
    {
        return iPTVContentID;
    }

    public void setIPTVContentID(String iPTVContentID)
    {
        this.iPTVContentID = iPTVContentID;
    }
}
