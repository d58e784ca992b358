package com.huawei.android.multiscreen.dlna.sdk.dmc.dbinfo;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/** A cached row of a media server: its row id, its server, its URI, its name and its parent. */
public class DlnaBaseInfo
{
    protected int id;

    protected int deviceId;

    protected String data;

    protected String name;

    protected String parentId;

    public int getId()
    {
        return id;
    }

    public int getDeviceId()
    {
        return deviceId;
    }

    public String getData()
    {
        return data;
    }

    public String getName()
    {
        return name;
    }

    public String getParentId()
    {
        return parentId;
    }

    /** Fills the fields from the cursor's current row; columns the row lacks stay unset. */
    protected void read(Cursor c)
    {
        id = getInt(c, "_id");
        deviceId = getInt(c, "device_id");
        data = getString(c, "_data");
        name = getString(c, "_display_name");
        parentId = getString(c, "parent_id");
    }

    static String getString(Cursor c, String column)
    {
        int i = c.getColumnIndex(column);
        return i < 0 ? null : c.getString(i);
    }

    static int getInt(Cursor c, String column)
    {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? 0 : c.getInt(i);
    }

    static long getLong(Cursor c, String column)
    {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? 0L : c.getLong(i);
    }

    interface RowFactory<T extends DlnaBaseInfo>
    {
        T create(Cursor c);
    }

    /** Reads every row of the cursor and closes it; a null cursor gives an empty list. */
    static <T extends DlnaBaseInfo> List<T> readAll(Cursor c, RowFactory<T> factory)
    {
        List<T> list = new ArrayList<T>();
        if (c == null)
        {
            return list;
        }
        try
        {
            while (c.moveToNext())
            {
                T info = factory.create(c);
                info.read(c);
                list.add(info);
            }
        }
        finally
        {
            c.close();
        }
        return list;
    }
}
