/*
 * Maps a file suffix to a UPnP class and an http-get protocolInfo through one static HashMap,
 * filled once when the class loads. Each suffix is a key of its own, so several suffixes can share
 * one entry's class and MIME type.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc.upload;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** The UPnP class and DLNA protocolInfo of a file, by its suffix. */
public final class MetaDataUtil
{
    private static final Map<String, String[]> TABLE = new HashMap<String, String[]>();

    static
    {
        put("object.item.videoItem", "video/mp4", "mp4", "m4v");
        put("object.item.videoItem", "video/3gpp", "3gp");
        put("object.item.videoItem", "video/x-matroska", "mkv");
        put("object.item.videoItem", "video/x-msvideo", "avi");
        put("object.item.videoItem", "video/mpeg", "mpg", "mpeg", "ts");
        put("object.item.videoItem", "video/quicktime", "mov");
        put("object.item.audioItem.musicTrack", "audio/mpeg", "mp3");
        put("object.item.audioItem.musicTrack", "audio/mp4", "m4a", "aac");
        put("object.item.audioItem.musicTrack", "audio/x-wav", "wav");
        put("object.item.audioItem.musicTrack", "audio/x-flac", "flac");
        put("object.item.audioItem.musicTrack", "audio/ogg", "ogg");
        put("object.item.imageItem.photo", "image/jpeg", "jpg", "jpeg");
        put("object.item.imageItem.photo", "image/png", "png");
        put("object.item.imageItem.photo", "image/gif", "gif");
        put("object.item.imageItem.photo", "image/bmp", "bmp");
    }

    private static void put(String upnpClass, String mime, String... suffixes)
    {
        for (String s : suffixes)
        {
            // For example put("object.item.videoItem", "video/mp4", "mp4", "m4v") stores
            // {"object.item.videoItem", "http-get:*:video/mp4:*"} under both "mp4" and "m4v". A
            // later put of the same suffix would replace the earlier entry.
            TABLE.put(s, new String[] {upnpClass, "http-get:*:" + mime + ":*"});
        }
    }

    private MetaDataUtil()
    {
    }

    /** An unknown suffix is a plain object.item of type application/octet-stream. */
    public static FileNameConvertInfo fileNameConvertToMimeType(String suffix)
    {
        // Keys have no dot and are lower case, so "JPG" finds the jpg entry, while ".jpg" or a
        // null suffix falls back to the default below.
        String[] e = suffix == null ? null : TABLE.get(suffix.toLowerCase(Locale.US));
        FileNameConvertInfo info = new FileNameConvertInfo();
        info.setMimeClass(e == null ? "object.item" : e[0]);
        info.setMimeProtocol(e == null ? "http-get:*:application/octet-stream:*" : e[1]);
        return info;
    }
}
