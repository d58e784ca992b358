package com.huawei.android.multiscreen.dlna.sdk.dmc.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The cache database of the media servers' content: one table per media kind, each row keyed by
 * the server's device id and the object's item id (unique together, so a page stored twice adds
 * nothing), with the columns DLNAConst maps DIDL-Lite to and that DBManager reads.
 */
public class DlnaDBHelper extends SQLiteOpenHelper
{
    public static final String DB_NAME = "dlna_media_cache.db";

    private static final int DB_VERSION = 2;

    private static final String MEDIA_COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, item_id TEXT, "
            + "parent_id TEXT, device_id INTEGER, ref_id TEXT, _data TEXT, _size INTEGER, _display_name TEXT, "
            + "mime_type TEXT, title TEXT, date_created TEXT, date_added TEXT, date_modified TEXT, "
            + "description TEXT, albumart_uri TEXT, upnp_class TEXT";

    /** One server's item stands once in a media table. */
    private static final String MEDIA_KEY = ", UNIQUE (device_id, item_id))";

    private static final String VISUAL_COLUMNS = ", isprivate INTEGER, latitude REAL, longitude REAL, "
            + "datetaken INTEGER, bucket_id TEXT, bucket_display_name TEXT, mini_thumb_magic INTEGER";

    public DlnaDBHelper(Context context)
    {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE Device (_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT, "
                + "device_id INTEGER, device_type INTEGER, udn TEXT, device_product INTEGER)");
        db.execSQL("CREATE TABLE Folder (_id INTEGER PRIMARY KEY AUTOINCREMENT, folder_id TEXT, parent_id TEXT, "
                + "device_id INTEGER, _data TEXT, _display_name TEXT, upnp_class TEXT, child_count INTEGER)");
        db.execSQL("CREATE TABLE Image (" + MEDIA_COLUMNS + VISUAL_COLUMNS + ", picasa_id TEXT, orientation INTEGER" + MEDIA_KEY);
        db.execSQL("CREATE TABLE Video (" + MEDIA_COLUMNS + VISUAL_COLUMNS + ", duration TEXT, artist TEXT, "
                + "album TEXT, resolution TEXT, tags TEXT, category TEXT, language TEXT, mini_thumb_data TEXT, "
                + "bookmark INTEGER" + MEDIA_KEY);
        db.execSQL("CREATE TABLE Audio (" + MEDIA_COLUMNS + ", duration TEXT, artist TEXT, album TEXT" + MEDIA_KEY);
        db.execSQL("CREATE TABLE Tuner (" + MEDIA_COLUMNS + ", duration TEXT, artist TEXT, channel_nr INTEGER, "
                + "channel_id TEXT, channel_id_type TEXT, price TEXT, recordable TEXT, content_source INTEGER, "
                + "program_rating TEXT, iptv_user_id TEXT, iptv_content_id TEXT" + MEDIA_KEY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // A cache only: it is rebuilt from the servers.
        for (String t : new String[] {"Device", "Folder", "Image", "Video", "Audio", "Tuner"})
        {
            db.execSQL("DROP TABLE IF EXISTS " + t);
        }
        onCreate(db);
    }
}
