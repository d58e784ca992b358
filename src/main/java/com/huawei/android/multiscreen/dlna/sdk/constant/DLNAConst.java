/*
 * Builds five read-only lookup tables once, when the class loads, from one item map that grows in
 * steps. The image table takes the base item keys. The audio table adds duration, artist and
 * album. The video table adds resolution and language on top of those. The tuner table drops album
 * and adds channel, price, rating, source and IPTV keys.
 */
package com.huawei.android.multiscreen.dlna.sdk.constant;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps a DIDL-Lite element or attribute name (as the item and container handlers collect them) to
 * the column of each cache table. Names without an entry are not stored.
 */
public final class DLNAConst
{
    public static final Map<String, String> FOLDER_MAP;

    public static final Map<String, String> IMAGE_MAP;

    public static final Map<String, String> VIDEO_MAP;

    public static final Map<String, String> AUDIO_MAP;

    public static final Map<String, String> TUNER_MAP;

    static
    {
        Map<String, String> folder = new HashMap<String, String>();
        folder.put("id", "folder_id");
        folder.put("parentID", "parent_id");
        folder.put("dc:title", "_display_name");
        folder.put("upnp:class", "upnp_class");
        folder.put("childCount", "child_count");
        // Each public map is wrapped unmodifiable, so calling put or remove on it throws
        // UnsupportedOperationException.
        FOLDER_MAP = Collections.unmodifiableMap(folder);

        Map<String, String> item = new HashMap<String, String>();
        item.put("id", "item_id");
        item.put("parentID", "parent_id");
        item.put("refID", "ref_id");
        item.put("dc:title", "title");
        item.put("upnp:class", "upnp_class");
        item.put("res", "_data");
        item.put("size", "_size");
        item.put("protocolInfo", "mime_type");
        item.put("dc:date", "date_created");
        item.put("dc:description", "description");
        item.put("upnp:albumArtURI", "albumart_uri");
        // The copy is taken before wrapping because item keeps changing below; wrapping item
        // directly would let the audio and video keys show through IMAGE_MAP.
        IMAGE_MAP = Collections.unmodifiableMap(new HashMap<String, String>(item));

        item.put("duration", "duration");
        item.put("upnp:artist", "artist");
        item.put("upnp:album", "album");
        AUDIO_MAP = Collections.unmodifiableMap(new HashMap<String, String>(item));

        // Starts from item after the audio keys were added, so video entries also map duration,
        // artist and album.
        Map<String, String> video = new HashMap<String, String>(item);
        video.put("resolution", "resolution");
        video.put("dc:language", "language");
        VIDEO_MAP = Collections.unmodifiableMap(video);

        Map<String, String> tuner = new HashMap<String, String>(item);
        // Album is removed for tuner entries, which matches the Tuner table: it has duration and
        // artist columns but no album column.
        tuner.remove("upnp:album");
        tuner.put("upnp:channelNr", "channel_nr");
        tuner.put("upnp:channelID", "channel_id");
        tuner.put("type", "channel_id_type");
        tuner.put("upnp:price", "price");
        tuner.put("upnp:recordable", "recordable");
        tuner.put("contentSource", "content_source");
        tuner.put("programRating", "program_rating");
        tuner.put("iptvUserID", "iptv_user_id");
        tuner.put("iptvContentID", "iptv_content_id");
        TUNER_MAP = Collections.unmodifiableMap(tuner);
    }

    private DLNAConst()
    {
    }
}
