/*
 * Holds one cached video row: the media columns plus a duration, built for each cursor row by
 * getVideos through readAll and also by DlnaMediaInfo.getImagesAndVideos.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc.dbinfo;

import android.database.Cursor;

import java.util.List;

/** A cached video. */
public class DlnaVideoInfo extends DlnaMediaInfo
{
    protected String duration;

    public static List<DlnaVideoInfo> getVideos(Cursor c)
    {
        return readAll(c, new RowFactory<DlnaVideoInfo>()
        {
            @Override
            public DlnaVideoInfo create(Cursor c)
            {
                return new DlnaVideoInfo();
            }
        });
    }

    @Override
    protected void read(Cursor c)
    {
        super.read(c);
        // Null when the query selected no duration column.
        duration = getString(c, "duration");
    }

    public String getDuration()
    {
        return duration;
    }
}
