/*
 * Holds one cached image row; it adds no columns to DlnaMediaInfo, so getImages only chooses the
 * class that readAll builds for each row.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc.dbinfo;

import android.database.Cursor;

import java.util.List;

/** A cached image. */
public class DlnaImageInfo extends DlnaMediaInfo
{
    public static List<DlnaImageInfo> getImages(Cursor c)
    {
        return readAll(c, new RowFactory<DlnaImageInfo>()
        {
            @Override
            public DlnaImageInfo create(Cursor c)
            {
                return new DlnaImageInfo();
            }
        });
    }
}
