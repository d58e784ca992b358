/*
 * Holds one cached tuner channel row: the media columns plus channel, price, rating and content
 * fields, built for each cursor row by getTuners through readAll. Unlike the other media classes
 * its fields are private. Every column it adds falls back to null, 0 or false when the row lacks
 * it.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc.dbinfo;

import android.database.Cursor;

import java.util.List;

/** A cached TV channel of a tuner (object.item.videoItem.videoBroadcast). */
public class DlnaTunerInfo extends DlnaMediaInfo
{
    private String duration;

    private int channelNr;

    private String channelId;

    private String channelIdType;

    private String price;

    private boolean recordable;

    private int contentSource;

    private String programRating;

    private String iptvUserId;

    private String iptvContentId;

    public static List<DlnaTunerInfo> getTuners(Cursor c)
    {
        return readAll(c, new RowFactory<DlnaTunerInfo>()
        {
            @Override
            public DlnaTunerInfo create(Cursor c)
            {
                return new DlnaTunerInfo();
            }
        });
    }

    @Override
    protected void read(Cursor c)
    {
        super.read(c);
        duration = getString(c, "duration");
        // A missing or NULL channel_nr reads as 0, so channel 0 and no channel look the same.
        channelNr = getInt(c, "channel_nr");
        channelId = getString(c, "channel_id");
        channelIdType = getString(c, "channel_id_type");
        price = getString(c, "price");
        // upnp:recordable is "1" or "true" when the channel can be recorded.
        String r = getString(c, "recordable");
        // Only "1" or any case of "true" counts: "TRUE" gives true, while "0", "yes" or a missing
        // column give false.
        recordable = "1".equals(r) || "true".equalsIgnoreCase(r);
        // Same fallback to 0 as channel_nr.
        contentSource = getInt(c, "content_source");
        programRating = getString(c, "program_rating");
        iptvUserId = getString(c, "iptv_user_id");
        iptvContentId = getString(c, "iptv_content_id");
    }

    public String getDuration() { return duration; }
    public int getChannelNr() { return channelNr; }
    public String getChannelId() { return channelId; }
    public String getChannelIdType() { return channelIdType; }
    public String getPrice() { return price; }
    public boolean getRecordable() { return recordable; }
    public int getContentSource() { return contentSource; }
    public String getProgramRating() { return programRating; }
    public String getIPTVUserID() { return iptvUserId; }
    public String getIPTVContentID() { return iptvContentId; }
}
