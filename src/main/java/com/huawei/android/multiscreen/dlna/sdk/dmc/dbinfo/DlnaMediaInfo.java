/*
 * Holds the columns shared by every cached media item on top of the base row, and builds lists of
 * images and videos from one mixed query. Subclasses call super.read first and then read their own
 * columns, so every field here is filled before theirs.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc.dbinfo;

import android.database.Cursor;

import com.huawei.android.multiscreen.dlna.sdk.dmc.db.BrowseResultDao;

import java.util.List;

/** A cached media item (image, video, audio or tuner channel). */
public class DlnaMediaInfo extends DlnaBaseInfo
{
    protected String itemId;

    protected String title;

    protected String upnpClass;

    protected String mimeType;

    protected long size;

    protected String createdDate;

    protected String addDate;

    protected String albumArtUri;

    /**
     * Rows of the image/video union: each row becomes a DlnaImageInfo or a DlnaVideoInfo by its
     * upnp:class.
     */
    public static List<DlnaMediaInfo> getImagesAndVideos(Cursor c)
    {
        return readAll(c, new RowFactory<DlnaMediaInfo>()
        {
            @Override
            public DlnaMediaInfo create(Cursor c)
            {
                // Any result other than IMAGE, including a missing or unknown upnp_class, gives a
                // DlnaVideoInfo. The choice is made before read, from the same cursor row that
                // read then fills.
                return BrowseResultDao.getTableType(getString(c, "upnp_class")) == BrowseResultDao.IMAGE
                        ? new DlnaImageInfo() : new DlnaVideoInfo();
            }
        });
    }

    @Override
    protected void read(Cursor c)
    {
        super.read(c);
        itemId = getString(c, "item_id");
        title = getString(c, "title");
        upnpClass = getString(c, "upnp_class");
        mimeType = getString(c, "mime_type");
        // A missing or SQL NULL _size gives 0 rather than an error, so 0 also covers an unknown
        // size.
        size = getLong(c, "_size");
        createdDate = getString(c, "date_created");
        addDate = getString(c, "date_added");
        albumArtUri = getString(c, "albumart_uri");
    }

    public String getItemId()
    {
        return itemId;
    }

    public String getTitle()
    {
        return title;
    }

    public String getUpnpClass()
    {
        return upnpClass;
    }

    public String getMimeType()
    {
        return mimeType;
    }

    public long getSize()
    {
        return size;
    }

    public String getCreatedDate()
    {
        return createdDate;
    }

    public String getAddDate()
    {
        return addDate;
    }

    public String getAlbumArtUri()
    {
        return albumArtUri;
    }
}
