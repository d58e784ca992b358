/*
 * Carries one guide programme as a flat mutable bean: its identity and class, the channel it runs
 * on, its schedule, descriptive text, pricing and recording flags, and IPTV ids. Each member is a
 * private field with a direct getter and setter, and nothing is validated. Strings stay null,
 * channelNr and contentSource stay 0, and recordable stays false until set.
 */
package com.huawei.android.multiscreen.dlna.sdk.common;

/** One programme of the electronic programme guide. */
public class EPGMediaInfo
{
    private String itemId;
    private String parentId;
    private String title;
    private String upnpClass;
    private String programTitle;
    private String programId;
    private String channelName;
    /**
     * An int, 0 until set, kept beside the string channelId and channelIdType with no check that
     * they agree.
     */
    private int channelNr;
    private String channelId;
    private String channelIdType;
    /**
     * Start and end times are kept as strings as received; nothing parses them or checks that the
     * end falls after the start.
     */
    private String scheduledStartTime;
    private String scheduledEndTime;
    /**
     * Free text, not an ETransportState, so comparisons must use string equality.
     */
    private String playstate;
    /**
     * Description, actor, director, genre, language and publisher are each a single string, so
     * several names arrive joined in one value.
     */
    private String description;
    private String actor;
    private String director;
    private String genre;
    private String language;
    private String publisher;
    /**
     * The getter capitalises the first letter, so JavaBeans introspection names the property
     * EPGProviderName.
     */
    private String ePGProviderName;
    private String price;
    /**
     * Defaults to false, so a programme whose flag was never set reads as not recordable.
     */
    private boolean recordable;
    /**
     * An int code with no mapping here; 0 until set.
     */
    private int contentSource;
    private String programRating;
    /**
     * Held as an opaque string; nothing here splits it into parts.
     */
    private String protocolInfo;
    /**
     * An opaque string payload with no format checked here.
     */
    private String data;
    private String iPTVUserID;
    private String iPTVContentID;

    public String getItemId()
    {
        return itemId;
    }

    public void setItemId(String itemId)
    {
        this.itemId = itemId;
    }

    public String getParentId()
    {
        return parentId;
    }

    public void setParentId(String parentId)
    {
        this.parentId = parentId;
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

    public String getProgramTitle()
    {
        return programTitle;
    }

    public void setProgramTitle(String programTitle)
    {
        this.programTitle = programTitle;
    }

    public String getProgramId()
    {
        return programId;
    }

    public void setProgramId(String programId)
    {
        this.programId = programId;
    }

    public String getChannelName()
    {
        return channelName;
    }

    public void setChannelName(String channelName)
    {
        this.channelName = channelName;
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

    public String getScheduledStartTime()
    {
        return scheduledStartTime;
    }

    public void setScheduledStartTime(String scheduledStartTime)
    {
        this.scheduledStartTime = scheduledStartTime;
    }

    public String getScheduledEndTime()
    {
        return scheduledEndTime;
    }

    public void setScheduledEndTime(String scheduledEndTime)
    {
        this.scheduledEndTime = scheduledEndTime;
    }

    public String getPlaystate()
    {
        return playstate;
    }

    public void setPlaystate(String playstate)
    {
        this.playstate = playstate;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getActor()
    {
        return actor;
    }

    public void setActor(String actor)
    {
        this.actor = actor;
    }

    public String getDirector()
    {
        return director;
    }

    public void setDirector(String director)
    {
        this.director = director;
    }

    public String getGenre()
    {
        return genre;
    }

    public void setGenre(String genre)
    {
        this.genre = genre;
    }

    public String getLanguage()
    {
        return language;
    }

    public void setLanguage(String language)
    {
        this.language = language;
    }

    public String getPublisher()
    {
        return publisher;
    }

    public void setPublisher(String publisher)
    {
        this.publisher = publisher;
    }

    public String getEPGProviderName()
    {
        return ePGProviderName;
    }

    public void setEPGProviderName(String ePGProviderName)
    {
        this.ePGProviderName = ePGProviderName;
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

    public String getProtocolInfo()
    {
        return protocolInfo;
    }

    public void setProtocolInfo(String protocolInfo)
    {
        this.protocolInfo = protocolInfo;
    }

    public String getData()
    {
        return data;
    }

    public void setData(String data)
    {
        this.data = data;
    }

    /**
     * As in DmsMediaInfo, the derived JavaBeans property names are IPTVUserID and IPTVContentID.
     */
    public String getIPTVUserID()
    {
        return iPTVUserID;
    }

    public void setIPTVUserID(String iPTVUserID)
    {
        this.iPTVUserID = iPTVUserID;
    }

    public String getIPTVContentID()
    {
        return iPTVContentID;
    }

    public void setIPTVContentID(String iPTVContentID)
    {
        this.iPTVContentID = iPTVContentID;
    }
}
