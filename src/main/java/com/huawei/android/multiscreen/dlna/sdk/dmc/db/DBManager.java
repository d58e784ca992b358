/*
 * Reads DLNA media records from the audio, image, video, tuner and folder tables through
 * SqliteDao.query and turns each resulting cursor into a typed list with the static converter of
 * the matching info class. Each table gets a family of lookups: every row, one device, one page,
 * one folder's children, a single row by _id, and a title search, plus count queries that read one
 * aggregate value. Image and video listings are merged with a UNION whose two selects are padded
 * with NULL columns so that both sides line up. Every member is static and the only shared state
 * is the log tag, so calls need no set order.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc.db;

import android.database.Cursor;
import android.util.Log;

import com.huawei.android.multiscreen.dlna.sdk.dmc.dbinfo.DlnaAudioInfo;
import com.huawei.android.multiscreen.dlna.sdk.dmc.dbinfo.DlnaFolderInfo;
import com.huawei.android.multiscreen.dlna.sdk.dmc.dbinfo.DlnaImageInfo;
import com.huawei.android.multiscreen.dlna.sdk.dmc.dbinfo.DlnaMediaInfo;
import com.huawei.android.multiscreen.dlna.sdk.dmc.dbinfo.DlnaTunerInfo;
import com.huawei.android.multiscreen.dlna.sdk.dmc.dbinfo.DlnaVideoInfo;
import com.huawei.android.multiscreen.dlna.sdk.util.DebugLog;

import java.util.List;

/**
 * Database Manager
 *
 */
public class DBManager {

    /**
     * Constant
     */
    private static final String LOG_TAG = "DBManager";

    /**
     * Get all audios in database
     * 
     * @return List<DlnaAudioInfo>
     */
    public static List<DlnaAudioInfo> getAllAudios() {
        // The whole audio table is read with no filter and no ORDER BY, so rows from every device
        // come back in whatever order SQLite yields.
        Cursor cursor = null;

        cursor = SqliteDao.query("select * from audio", null);
        // Turning the rows into objects is left entirely to DlnaAudioInfo.getAudios, which
        // receives the cursor exactly as the query returned it.
        return DlnaAudioInfo.getAudios(cursor);
    }

    /**
     * get all images
     * 
     * @return List<DlnaImageInfo>
     */
    public static List<DlnaImageInfo> getAllImages() {
        Cursor cursor = null;

        // As with audio, no WHERE or ORDER BY clause is applied, so every stored image of every
        // device is returned in unspecified order.
        cursor = SqliteDao.query("select * from image", null);
        return DlnaImageInfo.getImages(cursor);
    }
    
    /**
     * Merges every video and image row across all devices into one DlnaMediaInfo list sorted
     * newest first by date_created, and logs the method name and the built SQL at info level
     * before querying.
     */
    public static List<DlnaMediaInfo> getAllImagesAndVideos(){
        Cursor cursor = null;
        StringBuffer sqlBuffer = new StringBuffer();
        Log.i(LOG_TAG, "getAllImagesAndVideos");
        // Both selects must yield the same number of columns in the same positions. The video side
        // fills the image-only picasa_id and orientation with NULL, and the image side fills the
        // nine video-only columns from duration through bookmark with NULL, so a column added to
        // one side needs a matching NULL on the other. The trailing order by sorts the combined
        // result, not just the image select, and UNION drops rows that are identical in every
        // selected column.
        sqlBuffer.append("select item_id, _data, _size, _display_name, mime_type, title, date_created,")
               .append("date_added, date_modified, description,parent_id,device_id,ref_id,albumart_uri,upnp_class,")
               .append("isprivate,latitude,longitude,datetaken,bucket_id,bucket_display_name,mini_thumb_magic,duration,")
               .append("artist,album,resolution,tags,category,language,mini_thumb_data,bookmark,NULL as picasa_id, ")
               .append("NULL as orientation ")
               .append("from video ")
               .append("union ")
               .append("select item_id, _data, _size, _display_name, mime_type, title, date_created,")
               .append("date_added, date_modified, description,parent_id,device_id,ref_id,albumart_uri,upnp_class,")
               .append("isprivate,latitude,longitude,datetaken,bucket_id,bucket_display_name,mini_thumb_magic,")
               .append("NULL as duration,NULL as artist,NULL as album,NULL as resolution,NULL as tags,NULL as category,")
               .append("NULL as language,NULL as mini_thumb_data,NULL as bookmark, picasa_id,orientation ")
               .append("from image ")
               .append("order by date_created desc");
          
        Log.i(LOG_TAG, sqlBuffer.toString());
        // The statement has no placeholders, so no bind arguments are passed.
        cursor = SqliteDao.query(sqlBuffer.toString(), null);
        return DlnaMediaInfo.getImagesAndVideos(cursor);
    }

    /**
     * To get all the provided tuners.
     * 
     * @return List<DlnaTunerInfo>
     */
    public static List<DlnaTunerInfo> getAllTuners() {
        Cursor cursor = null;

        // Reads every tuner row of every device with no ordering; the paged and per-device tuner
        // methods sort by channel_nr instead.
        cursor = SqliteDao.query("select * from tuner", null);
        return DlnaTunerInfo.getTuners(cursor);
    }

    /**
     * get all videos
     * 
     * @return List<DlnaVideoInfo>
     */
    public static List<DlnaVideoInfo> getAllVideos() {
        Cursor cursor = null;

        // The whole video table is read with no filter and no ordering.
        cursor = SqliteDao.query("select * from video", null);
        return DlnaVideoInfo.getVideos(cursor);
    }

    /**
     * fetch audios by deviceId, newest first
     * 
     * @param deviceId
     * @return List<DlnaAudioInfo>
     */
    public static List<DlnaAudioInfo> getAudioByDeviceId(int deviceId) {

        Cursor cursor = null;
        StringBuffer sql = new StringBuffer();

        // The device id is bound to the placeholder rather than spliced into the text, and
        // date_created desc puts the newest audio first.
        sql.append("select * from audio where device_id=?");
        sql.append(" order by date_created desc");

        cursor = SqliteDao.query(sql.toString(), new String[]{String.valueOf(deviceId)});

        return DlnaAudioInfo.getAudios(cursor);
    }

    /**
     * get all audios by deviceId
     * 
     * @param deviceId
     * @param from
     * @param count
     * @return List<DlnaAudioInfo>
     */
    public static List<DlnaAudioInfo> getAudioByDeviceIdWithPagination(int deviceId, int from, int count) {
        Cursor cursor = null;

        // SQLite reads LIMIT a,b as offset a and row count b, so from=20 and count=10 returns the
        // 21st to 30th audio of the device. Ordering by _id asc keeps pages from overlapping while
        // the table is unchanged between calls. The paging numbers are appended as text, while
        // deviceId stays a bound argument.
        cursor = SqliteDao.query("select * from audio where device_id=?" + " order by _id asc" + " LIMIT " + from
                + "," + count, new String[]{String.valueOf(deviceId)});

        return DlnaAudioInfo.getAudios(cursor);
    }

    /**
     * @param deviceId
     * @param query
     * @return List<DlnaAudioInfo>
     */
    public static List<DlnaAudioInfo> getAudioBySearchQuery(int deviceId, String query) {
        // Runs a title search on the Audio table for one device; getMediasBySearchQuery builds the
        // pattern and treats -1 as all devices.
        return DlnaAudioInfo.getAudios(getMediasBySearchQuery(deviceId, "Audio", query));
    }

    /**
     * get all audios included by search query
     * 
     * @param query
     * @return List<DlnaAudioInfo>
     */
    public static List<DlnaAudioInfo> getAudioBySearchQuery(String query) {
        // Same title search on the Audio table, without any device condition.
        return DlnaAudioInfo.getAudios(getMediasBySearchQuery("Audio", query));
    }

    /**
     * get the children of a folder(audioes) by devcieId
     * 
     * @param deviceId
     * @param folderId
     * @return List<DlnaAudioInfo>
     */
    public static List<DlnaAudioInfo> getAudioChildrenByDeviceIdAndFolderId(int deviceId, String folderId) {
        Cursor cursor = null;

        // Both values are bound as strings; parent_id is compared with folderId exactly as passed,
        // and the result has no set order.
        cursor = SqliteDao.query("select * from audio where device_id=? and parent_id=?",
                new String[]{String.valueOf(deviceId), folderId});

        return DlnaAudioInfo.getAudios(cursor);
    }

    /**
     * fetch audio by deviceId and id
     * 
     * @param deviceId
     * @param id
     * @return DlnaAudioInfo
     */
    public static DlnaAudioInfo getAudioInfoById(int deviceId, int id) {

        Cursor cursor = null;
        DlnaAudioInfo resultInfo = null;
        List<DlnaAudioInfo> audios = null;

        // Both the device and the row _id must match, so an _id that belongs to another device
        // finds nothing.
        cursor = SqliteDao.query("select * from audio where device_id=? and _id=?", new String[]{String
                .valueOf(deviceId), String.valueOf(id)});

        audios = DlnaAudioInfo.getAudios(cursor);

        // There is only one audioInfo object at most
        if (!audios.isEmpty()) {
            resultInfo = audios.get(0);
        }

        // Null is returned when no row matches, so callers must check it before use.
        return resultInfo;
    }

    /**
     * get audios with pagination from database
     * 
     * @param from
     * @param count
     * @return List<DlnaAudioInfo>
     */
    public static List<DlnaAudioInfo> getAudioWithPagination(int from, int count) {
        Cursor cursor = null;

        // Paging across all devices uses the same offset,count form: from=0 and count=50 return
        // the first fifty audio rows by _id.
        cursor = SqliteDao.query("select * from audio" + " order by _id asc" + " LIMIT " + from + "," + count, null);

        return DlnaAudioInfo.getAudios(cursor);
    }

    /**
     * get the children of a folder(folders) by devcieId
     * 
     * @param deviceId
     * @param folderId
     * @return List<DlnaFolderInfo>
     */
    public static List<DlnaFolderInfo> getFolderChildrenByDeviceIdAndFolderId(int deviceId, String folderId) {
        Cursor cursor = null;

        // Only sub-folders are read here; the media items in the same folder come from the
        // per-type children methods.
        cursor = SqliteDao.query("select * from folder where device_id=? and parent_id=?",
                new String[]{String.valueOf(deviceId), folderId});

        return DlnaFolderInfo.getFolders(cursor);
    }

    /**
     * fetch folder by deviceId and folderId
     * 
     * @param deviceId
     * @param folderId
     * @return DlnaFolderInfo
     */
    public static DlnaFolderInfo getFolderInfoByFolderId(int deviceId, String folderId) {

        Cursor cursor = null;
        DlnaFolderInfo dlnaFolderInfo = null;
        List<DlnaFolderInfo> folders = null;

        // Matches the string folder_id column, whereas getFolderInfoById matches the integer _id.
        cursor = SqliteDao.query("select * from folder where device_id=? and folder_id=?", new String[]{String
                .valueOf(deviceId), folderId});

        folders = DlnaFolderInfo.getFolders(cursor);

        // Only the first matching folder is returned
        if (!folders.isEmpty()) {
            dlnaFolderInfo = folders.get(0);
        }

        // Null when no folder matches.
        return dlnaFolderInfo;
    }

    /**
     * fetch folder by deviceID and id
     * 
     * @param deviceId
     * @param id
     * @return DlnaFolderInfo
     */
    public static DlnaFolderInfo getFolderInfoById(int deviceId, int id) {
        Cursor cursor = null;
        DlnaFolderInfo result = null;
        List<DlnaFolderInfo> folders = null;

        // The integer id is turned into text so that it can be bound beside the device id.
        cursor = SqliteDao.query("select * from folder where device_id=? and _id=?", new String[]{String
                .valueOf(deviceId), String.valueOf(id)});

        folders = DlnaFolderInfo.getFolders(cursor);

        // There is only one folder object at most
        if (!folders.isEmpty()) {
            result = folders.get(0);
        }

        // Null when no folder with that _id exists on the device.
        return result;
    }

    /**
     * Escapes a search term for a LIKE pattern that declares backslash as its escape character, so
     * that the user's text matches literally; null passes through unchanged.
     */
    private static String getFormatLike(String str) {
        if (str == null) {
            return null;
        }
        // The backslash must be doubled first. Done after the other two replacements, it would
        // also double the escapes they add, so 50% would become 50\\%, which LIKE reads as a
        // literal backslash followed by a wildcard.
        str = str.replace("\\", "\\\\");
        // Example: 50%_a\b becomes 50%_a\\b, then 50\%_a\\b, then 50\%\_a\\b, which the LIKE
        // clause reads as the literal text 50%_a\b.
        str = str.replace("%", "\\%");
        str = str.replace("_", "\\_");
        return str;
    }

    /**
     * get the images&videos by deviceID
     * 
     * @param deviceId
     * @return List<DlnaMediaInfo>
     */
    public static List<DlnaMediaInfo> getImageAndVideoByDeviceId(int deviceId) {

        // Uses the same UNION shape as getAllImagesAndVideos, limited to one device and without
        // logging.
        Cursor cursor = null;
        
        StringBuffer sqlBuffer = new StringBuffer();
        
        // Each select carries its own device_id=? filter, so the statement has two placeholders,
        // one per side of the UNION.
        sqlBuffer.append("select item_id, _data, _size, _display_name, mime_type, title, date_created,")
               .append("date_added, date_modified, description,parent_id,device_id,ref_id,albumart_uri,upnp_class,")
               .append("isprivate,latitude,longitude,datetaken,bucket_id,bucket_display_name,mini_thumb_magic,duration,")
               .append("artist,album,resolution,tags,category,language,mini_thumb_data,bookmark,NULL as picasa_id, ")
               .append("NULL as orientation ")
               .append("from video ")
               .append("where device_id=? ")
               .append("union ")
               .append("select item_id, _data, _size, _display_name, mime_type, title, date_created,")
               .append("date_added, date_modified, description,parent_id,device_id,ref_id,albumart_uri,upnp_class,")
               .append("isprivate,latitude,longitude,datetaken,bucket_id,bucket_display_name,mini_thumb_magic,")
               .append("NULL as duration,NULL as artist,NULL as album,NULL as resolution,NULL as tags,NULL as category,")
               .append("NULL as language,NULL as mini_thumb_data,NULL as bookmark, picasa_id,orientation ")
               .append("from image ")
               .append("where device_id=? ")
               .append("order by date_created desc");
          
        // deviceId is bound twice, once for each placeholder in the order they appear: the video
        // side first, then the image side.
        cursor = SqliteDao.query(sqlBuffer.toString(),
                new String[]{String.valueOf(deviceId), String.valueOf(deviceId)});

        return DlnaMediaInfo.getImagesAndVideos(cursor);
    }

    /**
     * get the images&videos by deviceID with pagination
     * 
     * @param deviceId
     * @param from
     * @param count
     * @return List<DlnaMediaInfo>
     */
    public static List<DlnaMediaInfo> getImageAndVideoByDeviceIdWithPagination(int deviceId, int from, int count) {

        Cursor cursor = null;

        StringBuffer sqlBuffer = new StringBuffer();
        
        // Unlike the unpaged versions, _id is selected first on both sides, so merged rows carry
        // their per-table _id; an image and a video may share an _id value because each comes from
        // its own table.
        sqlBuffer.append("select _id, item_id, _data, _size, _display_name, mime_type, title, date_created,")
               .append("date_added, date_modified, description,parent_id,device_id,ref_id,albumart_uri,upnp_class,")
               .append("isprivate,latitude,longitude,datetaken,bucket_id,bucket_display_name,mini_thumb_magic,duration,")
               .append("artist,album,resolution,tags,category,language,mini_thumb_data,bookmark,NULL as picasa_id, ")
               .append("NULL as orientation ")
               .append("from video ")
               .append("where device_id=? ")
               .append("union ")
               .append("select _id, item_id, _data, _size, _display_name, mime_type, title, date_created,")
               .append("date_added, date_modified, description,parent_id,device_id,ref_id,albumart_uri,upnp_class,")
               .append("isprivate,latitude,longitude,datetaken,bucket_id,bucket_display_name,mini_thumb_magic,")
               .append("NULL as duration,NULL as artist,NULL as album,NULL as resolution,NULL as tags,NULL as category,")
               .append("NULL as language,NULL as mini_thumb_data,NULL as bookmark, picasa_id,orientation ")
               .append("from image ")
               .append("where device_id=? ")
               .append("order by date_created desc LIMIT ")
               .append(from + "," + count);
               
        // LIMIT is applied after the union is sorted, so the page is cut from the combined
        // newest-first list: from=0 and count=20 yield the twenty most recent items of the device,
        // whether image or video.
        cursor = SqliteDao.query(sqlBuffer.toString(), new String[]{String.valueOf(deviceId), String.valueOf(deviceId)});

        return DlnaMediaInfo.getImagesAndVideos(cursor);
    }

    /**
     * get the images&videos included by pagination
     * 
     * @param from
     * @param count
     * @return List<DlnaMediaInfo>
     */
    public static List<DlnaMediaInfo> getImageAndVideoWithPagination(int from, int count) {

        Cursor cursor = null;

        StringBuffer sqlBuffer = new StringBuffer();
        
        // The all-device paged variant selects _id on both sides like the per-device paged
        // version, but has no device_id filter in either select.
        sqlBuffer.append("select _id, item_id, _data, _size, _display_name, mime_type, title, date_created,")
               .append("date_added, date_modified, description,parent_id,device_id,ref_id,albumart_uri,upnp_class,")
               .append("isprivate,latitude,longitude,datetaken,bucket_id,bucket_display_name,mini_thumb_magic,duration,")
               .append("artist,album,resolution,tags,category,language,mini_thumb_data,bookmark,NULL as picasa_id, ")
               .append("NULL as orientation ")
               .append("from video ")
               .append("union ")
               .append("select _id, item_id, _data, _size, _display_name, mime_type, title, date_created,")
               .append("date_added, date_modified, description,parent_id,device_id,ref_id,albumart_uri,upnp_class,")
               .append("isprivate,latitude,longitude,datetaken,bucket_id,bucket_display_name,mini_thumb_magic,")
               .append("NULL as duration,NULL as artist,NULL as album,NULL as resolution,NULL as tags,NULL as category,")
               .append("NULL as language,NULL as mini_thumb_data,NULL as bookmark, picasa_id,orientation ")
               .append("from image ")
               .append("order by date_created desc LIMIT ")
               .append(from + "," + count);
              
        // There is no device filter, so no bind arguments are passed.
        cursor = SqliteDao.query(sqlBuffer.toString(), null);

        return DlnaMediaInfo.getImagesAndVideos(cursor);
    }

    /**
     * get the images included by search query.
     * 
     * @param deviceId
     * @param query
     * @return List<DlnaImageInfo>
     */
    public static List<DlnaImageInfo> getImageBySearchQuery(int deviceId, String query) {
        // Runs a title search on the Image table for one device, with -1 meaning every device.
        return DlnaImageInfo.getImages(getMediasBySearchQuery(deviceId, "Image", query));
    }

    /**
     * @param query
     * @return List<DlnaImageInfo>
     */
    public static List<DlnaImageInfo> getImageBySearchQuery(String query) {
        // Same image title search with no device condition.
        return DlnaImageInfo.getImages(getMediasBySearchQuery("Image", query));
    }

    /**
     * get the images of a folder by deviceId
     * 
     * @param deviceId
     * @param folderId
     * @return List<DlnaImageInfo>
     */
    public static List<DlnaImageInfo> getImageChildrenByDeviceIdAndFolderId(int deviceId, String folderId) {
        Cursor cursor = null;

        // Returns only the images whose parent_id equals folderId on that device, in no set order.
        cursor = SqliteDao.query("select * from image where device_id=? and parent_id=?",
                new String[]{String.valueOf(deviceId), folderId});

        return DlnaImageInfo.getImages(cursor);
    }

    /**
     * get the information of image by deviceId and id
     * 
     * @param deviceId
     * @param id
     * @return DlnaImageInfo
     */
    public static DlnaImageInfo getImageInfoById(int deviceId, int id) {
        Cursor cursor = null;
        DlnaImageInfo info = null;
        List<DlnaImageInfo> images = null;

        // Both the device and the _id must match for a row to come back.
        cursor = SqliteDao.query("select * from image where device_id=? and _id=?", new String[]{String
                .valueOf(deviceId), String.valueOf(id)});

        images = DlnaImageInfo.getImages(cursor);
        // size() > 0 serves as the same non-empty test that the other single-row lookups make with
        // isEmpty.
        if (images.size() > 0) {
            info = images.get(0);
        }

        // Null when no image matches.
        return info;
    }

    /**
     * get all images by deviceId
     * 
     * @param deviceId
     * @return List<DlnaImageInfo>
     */
    public static List<DlnaImageInfo> getImagesByDeviceId(int deviceId) {
        Cursor cursor = null;

        // Newest images of the device come first.
        cursor = SqliteDao.query("select * from image where device_id=?" + " order by date_created desc",
                new String[]{String.valueOf(deviceId)});

        return DlnaImageInfo.getImages(cursor);
    }

    /**
     * get the images included by deviceId and pagination
     * 
     * @param deviceId
     * @param from
     * @param count
     * @return List<DlnaImageInfo>
     */
    public static List<DlnaImageInfo> getImagesByDeviceIdWithPagination(int deviceId, int from, int count) {
        Cursor cursor = null;

        // Pages go by _id ascending rather than by date, so from=0 and count=30 return the thirty
        // lowest _id images of the device.
        cursor = SqliteDao.query("select * from image where device_id=?" + " order by _id asc" + " LIMIT " + from + ","
                + count, new String[]{String.valueOf(deviceId)});

        return DlnaImageInfo.getImages(cursor);
    }

    /**
     * get the images with pagination
     * 
     * @param from
     * @param count
     * @return List<DlnaImageInfo>
     */
    public static List<DlnaImageInfo> getImagesWithPagination(int from, int count) {
        Cursor cursor = null;

        // All-device image paging in _id order, with the same offset,count reading of LIMIT.
        cursor = SqliteDao.query("select * from image" + " order by _id asc" + " LIMIT " + from + "," + count, null);

        return DlnaImageInfo.getImages(cursor);
    }

    /**
     * @param deviceId -1 for all devices
     * @param tableName
     * @param query
     * @return Cursor
     */
    public static Cursor getMediasBySearchQuery(int deviceId, String tableName, String query) {
        // The statement text is built piece by piece; only the title pattern is bound, while the
        // table name and the device id are spliced in as text.
        StringBuffer sql = new StringBuffer();
        String[] args = null;

        // A statement is built only for a non-empty query; equals is called on the literal, so a
        // null query does not throw at this check.
        if (!"".equals(query)) {
            // tableName is used as given. Callers pass Audio, Image, Tuner or Video, which SQLite
            // matches to the lower-case tables because its identifiers are case-insensitive.
            sql.append("select * from " + tableName + " where ");

            // -1 means no device filter, and any other value, including 0, adds a device
            // condition. For deviceId 3 and query cat, the statement reads select * from Audio
            // where device_id=3 and title like ? escape '\' with the argument %cat%.
            if (-1 != deviceId) {
                sql.append("device_id=" + deviceId + " and ");
            }

            sql.append("title like ?");
            // The escape clause is what lets the backslashes added by getFormatLike make % and _
            // in the user's text literal.
            sql.append(" escape '\\'");
            // Percent signs on both sides make this a substring match, and SQLite's default LIKE
            // ignores case for ASCII letters, so Cat also matches cat.
            args = new String[]{"%" + getFormatLike(query) + "%"};
        }

        // The raw cursor is returned, and converting it is left to the caller, as the typed search
        // methods do by passing it to the info converters.
        return SqliteDao.query(sql.toString(), args);
    }

    /**
     * Runs the same title search as the overload above without any device condition, which gives
     * the same statement as calling that overload with deviceId -1.
     */
    public static Cursor getMediasBySearchQuery(String tableName, String query) {
        StringBuffer sql = new StringBuffer();
        String[] args = null;

        if (!"".equals(query)) {
            sql.append("select * from " + tableName + " where ");

            sql.append("title like ?");
            sql.append(" escape '\\'");
            args = new String[]{"%" + getFormatLike(query) + "%"};
        }

        return SqliteDao.query(sql.toString(), args);
    }
    
    /**
     * get total of audios in database
     * 
     * @return int
     */
    public static int getTotalAudio() {
        // The total starts at 0, so a null cursor or any failure reports zero instead of throwing.
        int total = 0;
        Cursor cursor = null;
        try {
            // count(_id) always yields exactly one row, even for an empty table, so moveToFirst
            // always lands on a row whose value is then 0.
            cursor = SqliteDao.query("select count(_id) from audio ", null);
            if (null == cursor) {
                return total;
            }
            cursor.moveToFirst();
            total = cursor.getInt(0);
        } catch (Exception e) {
            // Errors are logged and swallowed, and the method returns whatever the total held,
            // normally 0.
            DebugLog.e(LOG_TAG, e.toString());
        } finally {
            // The finally block closes the cursor on every path, including the early return and
            // the catch, and skips the close when the cursor is null.
            if (null != cursor) {
                cursor.close();
            }
        }

        return total;
    }

    /**
     * get total of audios by deviceId
     * 
     * @param deviceId
     * @return int
     */
    public static int getTotalAudioByDeviceId(int deviceId) {
        int total = 0;
        Cursor cursor = null;
        try {
            // Counts only the audio rows of one device, with the id bound as a string; the null,
            // error and close handling match getTotalAudio.
            cursor = SqliteDao.query("select count(_id) from audio where device_id=?", new String[]{String
                    .valueOf(deviceId)});
            if (null == cursor) {
                return total;
            }
            cursor.moveToFirst();
            total = cursor.getInt(0);
        } catch (Exception e) {
            DebugLog.e(LOG_TAG, e.toString());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return total;
    }
    
    /**
     * get total of audios,images,videos,folders by deviceId and folderId
     * 
     * @param deviceId
     * @param folderId
     * @return int
     */
    public static int getTotalFolderByDeviceIdAndFolderId(int deviceId, String folderId) {
        // Adds four separate counts for the folder on that device: sub-folders, then image, audio
        // and video children; tuner rows are not included. Example: 2 folders, 3 images, 0 audio
        // and 1 video give 6.
        int total = 0;
        Cursor cursor = null;
        try {
            cursor = SqliteDao.query(
                    "select count(_id) from folder where device_id=? and parent_id=?",
                    new String[] { String.valueOf(deviceId), folderId });
            // Each cursor is closed right after its value is read, before the variable is reused
            // for the next table; a null cursor simply adds nothing.
            if (null != cursor) {
                cursor.moveToFirst();
                total += cursor.getInt(0);
                cursor.close();
            }
            
            cursor = SqliteDao.query(
                    "select count(_id) from image where device_id=? and parent_id=?",
                    new String[] { String.valueOf(deviceId), folderId });
            if (null != cursor) {
                cursor.moveToFirst();
                total += cursor.getInt(0);
                cursor.close();
            }
            
            cursor = SqliteDao.query(
                    "select count(_id) from audio where device_id=? and parent_id=?",
                    new String[] { String.valueOf(deviceId), folderId });
            if (null != cursor) {
                cursor.moveToFirst();
                total += cursor.getInt(0);
                cursor.close();
            }
            
            cursor = SqliteDao.query(
                    "select count(_id) from video where device_id=? and parent_id=?",
                    new String[] { String.valueOf(deviceId), folderId });
            if (null != cursor) {
                cursor.moveToFirst();
                total += cursor.getInt(0);
                cursor.close();
            }
        } catch (Exception e) {
            // An exception stops the remaining queries, so the returned total holds only the
            // counts added before it.
            DebugLog.e(LOG_TAG, e.toString());
        }
        return total;
    }

    /**
     * get total of images in database
     * 
     * @return int
     */
    public static int getTotalImage() {
        int total = 0;
        Cursor cursor = null;
        try {
            // Counts every image row across all devices.
            cursor = SqliteDao.query("select count(_id) from image", null);
            if (null == cursor) {
                return total;
            }
            cursor.moveToFirst();
            total = cursor.getInt(0);
        } catch (Exception e) {
            DebugLog.e(LOG_TAG, e.toString());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return total;
    }

    /**
     * get total of images and videos in database
     * 
     * @return int
     */
    public static int getTotalImageAndVideo() {
        int totalImage = 0;
        int totalVideo = 0;

        // Each part catches its own errors and reports 0, so a failed table lowers the sum instead
        // of failing the call. With 120 images and 30 videos this returns 150.
        totalImage = getTotalImage();
        totalVideo = getTotalVideo();

        return totalImage + totalVideo;
    }

    /**
     * get total of images and videos by deviceId
     * 
     * @param deviceId
     * @return int
     */
    public static int getTotalImageAndVideoByDeviceId(int deviceId) {
        int totalImage = 0;
        int totalVideo = 0;

        // The two per-device counts are separate queries, each with its own cursor and error
        // handling, and they are simply added together.
        totalImage = getTotalImageByDeviceId(deviceId);
        totalVideo = getTotalVideoByDeviceId(deviceId);

        return totalImage + totalVideo;
    }

    /**
     * get total of images by deviceId
     * 
     * @param deviceId
     * @return int
     */
    public static int getTotalImageByDeviceId(int deviceId) {
        int total = 0;
        Cursor cursor = null;
        try {
            // Counts only the image rows of one device, with the same null, error and close
            // handling as the other counts.
            cursor = SqliteDao.query("select count(_id) from image where device_id=?", new String[]{String
                    .valueOf(deviceId)});
            if (null == cursor) {
                return total;
            }
            cursor.moveToFirst();
            total = cursor.getInt(0);
        } catch (Exception e) {
            DebugLog.e(LOG_TAG, e.toString());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return total;
    }

    /**
     * get total of tuners in database
     * 
     * @return int
     */
    public static int getTotalTuner() {

        int total = 0;
        Cursor cursor = null;
        try {
            // Counts every tuner row across all devices.
            cursor = SqliteDao.query("select count(_id) from tuner", null);
            if (null == cursor) {
                return total;
            }
            cursor.moveToFirst();
            total = cursor.getInt(0);
        } catch (Exception e) {
            DebugLog.e(LOG_TAG, e.toString());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return total;
    }

    /**
     * get total of tuners by deviceId
     * 
     * @param deviceId
     * @return int
     */
    public static int getTotalTunerByDeviceId(int deviceId) {
        int total = 0;
        Cursor cursor = null;
        try {
            // Counts only the tuner rows of one device.
            cursor = SqliteDao.query("select count(_id) from tuner where device_id=?", new String[]{String
                    .valueOf(deviceId)});
            if (null == cursor) {
                return total;
            }
            cursor.moveToFirst();
            total = cursor.getInt(0);
        } catch (Exception e) {
            DebugLog.e(LOG_TAG, e.toString());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return total;
    }

    /**
     * get total of videos in database
     * 
     * @return int
     */
    public static int getTotalVideo() {
        int total = 0;
        Cursor cursor = null;
        try {
            // Counts every video row across all devices.
            cursor = SqliteDao.query("select count(_id) from video ", null);
            if (null == cursor) {
                return total;
            }
            cursor.moveToFirst();
            total = cursor.getInt(0);
        } catch (Exception e) {
            DebugLog.e(LOG_TAG, e.toString());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return total;
    }

    /**
     * get total of videos by deviceId
     * 
     * @param deviceId
     * @return int
     */
    public static int getTotalVideoByDeviceId(int deviceId) {
        int total = 0;
        Cursor cursor = null;
        try {
            // Counts only the video rows of one device.
            cursor = SqliteDao.query("select count(_id) from video where device_id=?", new String[]{String
                    .valueOf(deviceId)});
            if (null == cursor) {
                return total;
            }
            cursor.moveToFirst();
            total = cursor.getInt(0);
        } catch (Exception e) {
            DebugLog.e(LOG_TAG, e.toString());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return total;
    }

    /**
     * To get the specific tuners by the ID of the device
     * 
     * @param deviceId
     * @return List<DlnaTunerInfo>
     */
    public static List<DlnaTunerInfo> getTunerByDeviceId(int deviceId) {
        Cursor cursor = null;

        // Tuners are listed by channel_nr ascending rather than by date, so the caller sees them
        // in channel order.
        cursor = SqliteDao.query("select * from tuner where device_id=?" + " order by channel_nr asc",
                new String[]{String.valueOf(deviceId)});

        return DlnaTunerInfo.getTuners(cursor);
    }

    /**
     * To get a page of tuners ordered by channel number, by the ID of the device
     * 
     * @param deviceId
     * @param from
     * @param count
     * @return List<DlnaTunerInfo>
     */
    public static List<DlnaTunerInfo> getTunerByDeviceIdWithPagination(int deviceId, int from, int count) {
        Cursor cursor = null;

        // Pages are cut from the channel-ordered list: from=5 and count=5 give the sixth to tenth
        // channel of the device.
        cursor = SqliteDao.query("select * from tuner where device_id=?" + " order by channel_nr asc" + " LIMIT "
                + from + "," + count, new String[]{String.valueOf(deviceId)});

        return DlnaTunerInfo.getTuners(cursor);
    }

    /**
     * get the tuners filtered by query
     * 
     * @param deviceId
     * @param query
     * @return List<DlnaTunerInfo>
     */
    public static List<DlnaTunerInfo> getTunerBySearchQuery(int deviceId, String query) {
        // Runs a title search on the Tuner table for one device, with -1 meaning every device.
        return DlnaTunerInfo.getTuners(getMediasBySearchQuery(deviceId, "Tuner", query));
    }
    
    /**
     * get the tuners filtered by query
     * 
     * @param query
     * @return List<DlnaTunerInfo>
     */
    public static List<DlnaTunerInfo> getTunerBySearchQuery(String query) {
        // Same tuner title search with no device condition.
        return DlnaTunerInfo.getTuners(getMediasBySearchQuery("Tuner", query));
    }


    /**
     * @param deviceId
     * @param folderId
     * @return List<DlnaTunerInfo>
     */
    public static List<DlnaTunerInfo> getTunerChildrenByDeviceIdAndFolderId(int deviceId, String folderId) {
        Cursor cursor = null;

        // Returns the tuners whose parent_id equals folderId on that device, in no set order.
        cursor = SqliteDao.query("select * from tuner where device_id=? and parent_id=?",
                new String[]{String.valueOf(deviceId), folderId});

        return DlnaTunerInfo.getTuners(cursor);
    }

    /**
     * Get the tuner by ID of the device and the media
     * 
     * @param deviceId
     * @param id
     * @return DlnaTunerInfo
     */
    public static DlnaTunerInfo getTunerInfoById(int deviceId, int id) {

        Cursor cursor = null;
        DlnaTunerInfo result = null;
        List<DlnaTunerInfo> tuners = null;

        // Both the device and the _id must match, so at most the row with that _id on that device
        // comes back.
        cursor = SqliteDao.query("select * from tuner where device_id=? and _id=?", new String[]{String
                .valueOf(deviceId), String.valueOf(id)});

        tuners = DlnaTunerInfo.getTuners(cursor);

        // There is only one tuner object at most
        if (!tuners.isEmpty()) {
            result = tuners.get(0);
        }

        // Null when no tuner matches.
        return result;
    }

    /**
     * get tuners from indicated position by pagination
     * 
     * @param from
     * @param count
     * @return List<DlnaTunerInfo>
     */
    public static List<DlnaTunerInfo> getTunerWithPagination(int from, int count) {
        Cursor cursor = null;

        // The table is named Tuner with a capital letter, which SQLite resolves to the tuner
        // table; unlike the other per-table pages, ordering is by channel_nr, not _id.
        cursor = SqliteDao.query("select * from Tuner" + " order by channel_nr asc" + " LIMIT " + from + "," + count,
                null);

        return DlnaTunerInfo.getTuners(cursor);
    }

    /**
     * get the videos by deviceId
     * 
     * @param deviceId
     * @return List<DlnaVideoInfo>
     */
    public static List<DlnaVideoInfo> getVideoByDeviceId(int deviceId) {
        Cursor cursor = null;

        // Newest videos of the device come first.
        cursor = SqliteDao.query("select * from video where device_id=?" + " order by date_created desc",
                new String[]{String.valueOf(deviceId)});

        return DlnaVideoInfo.getVideos(cursor);
    }

    /**
     * get the videos by deviceId with pagination
     * 
     * @param deviceId
     * @param from
     * @param count
     * @return List<DlnaVideoInfo>
     */
    public static List<DlnaVideoInfo> getVideoByDeviceIdWithPagination(int deviceId, int from, int count) {
        Cursor cursor = null;

        // Pages go by _id ascending, so they do not follow the newest-first order of
        // getVideoByDeviceId.
        cursor = SqliteDao.query("select * from video where device_id=?" + " order by _id asc" + " LIMIT " + from + ","
                + count, new String[]{String.valueOf(deviceId)});

        return DlnaVideoInfo.getVideos(cursor);
    }

    /**
     * get videos by search query
     * 
     * @param deviceId
     * @param query
     * @return List<DlnaVideoInfo>
     */
    public static List<DlnaVideoInfo> getVideoBySearchQuery(int deviceId, String query) {
        // Runs a title search on the Video table for one device, with -1 meaning every device.
        return DlnaVideoInfo.getVideos(getMediasBySearchQuery(deviceId, "Video", query));
    }
    
    /**
     * @param query
     * @return List<DlnaVideoInfo>
     */
    public static List<DlnaVideoInfo> getVideoBySearchQuery(String query) {
        // Same video title search with no device condition.
        return DlnaVideoInfo.getVideos(getMediasBySearchQuery("Video", query));
    }

    /**
     * get the videos of a folder by a deviceId
     * 
     * @param deviceId
     * @param folderId
     * @return List<DlnaVideoInfo>
     */
    public static List<DlnaVideoInfo> getVideoChildrenByDeviceIdAndFolderId(int deviceId, String folderId) {
        Cursor cursor = null;

        // Returns only the videos whose parent_id equals folderId on that device.
        cursor = SqliteDao.query("select * from video where device_id=? and parent_id=?",
                new String[]{String.valueOf(deviceId), folderId});

        return DlnaVideoInfo.getVideos(cursor);
    }

    /**
     * get video by deviceId and id
     * 
     * @param deviceId
     * @param id
     * @return DlnaVideoInfo
     */
    public static DlnaVideoInfo getVideoInfoById(int deviceId, int id) {
        Cursor cursor = null;
        DlnaVideoInfo info = null;
        List<DlnaVideoInfo> videos = null;

        // Both the device and the _id must match for the row to be found.
        cursor = SqliteDao.query("select * from video where device_id=? and _id=?", new String[]{String
                .valueOf(deviceId), String.valueOf(id)});

        videos = DlnaVideoInfo.getVideos(cursor);
        // Only the first converted row is kept, and null is returned when none matched.
        if (!videos.isEmpty()) {
            info = videos.get(0);
        }

        return info;
    }

    /**
     * get the videos with pagination
     * 
     * @param from
     * @param count
     * @return List<DlnaVideoInfo>
     */
    public static List<DlnaVideoInfo> getVideoWithPagination(int from, int count) {
        Cursor cursor = null;

        // All-device video paging in _id order, reading LIMIT as offset then count: from=100 and
        // count=25 give rows 101 to 125.
        cursor = SqliteDao.query("select * from video" + " order by _id asc" + " LIMIT " + from + "," + count, null);

        return DlnaVideoInfo.getVideos(cursor);
    }

}
