/*
 * Holds one cached folder row: the base columns plus a folder_id, built for each cursor row by
 * getFolders through readAll.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc.dbinfo;

import android.database.Cursor;

import java.util.List;

/** A cached folder (DIDL-Lite container) of a media server. */
public class DlnaFolderInfo extends DlnaBaseInfo
{
    private String folderId;

    public static List<DlnaFolderInfo> getFolders(Cursor c)
    {
        return readAll(c, new RowFactory<DlnaFolderInfo>()
        {
            @Override
            public DlnaFolderInfo create(Cursor c)
            {
                return new DlnaFolderInfo();
            }
        });
    }

    @Override
    protected void read(Cursor c)
    {
        super.read(c);
        // Read after the base columns; it is null when the query did not select folder_id.
        folderId = getString(c, "folder_id");
    }

    public String getFolderId()
    {
        return folderId;
    }
}
