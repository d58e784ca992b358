/*
 * Holds one cached audio row: the media columns read by DlnaMediaInfo plus a duration and an
 * artist, built for each cursor row by getAudios through readAll.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc.dbinfo;

import android.database.Cursor;

import java.util.List;

/** A cached audio track. */
public class DlnaAudioInfo extends DlnaMediaInfo
{
    protected String duration;

    protected String artist;

    public static List<DlnaAudioInfo> getAudios(Cursor c)
    {
        return readAll(c, new RowFactory<DlnaAudioInfo>()
        {
            @Override
            public DlnaAudioInfo create(Cursor c)
            {
                return new DlnaAudioInfo();
            }
        });
    }

    @Override
    protected void read(Cursor c)
    {
        super.read(c);
        // Both stay null when the query selected no duration or artist column.
        duration = getString(c, "duration");
        artist = getString(c, "artist");
    }

    public String getDuration()
    {
        return duration;
    }

    public String getArtist()
    {
        return artist;
    }
}
