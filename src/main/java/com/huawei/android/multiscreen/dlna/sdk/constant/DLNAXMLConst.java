/*
 * Lists the exact upnp:class strings that belong to each cached table, as fixed read-only lists.
 * No string appears in two lists. Any class name not listed here, such as a deeper subclass, is in
 * none of them.
 */
package com.huawei.android.multiscreen.dlna.sdk.constant;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The UPnP-AV upnp:class names of each cached table. */
public final class DLNAXMLConst
{
    /**
     * Arrays.asList wrapped in unmodifiableList, so add, remove or set on any of these lists
     * throws UnsupportedOperationException.
     */
    public static final List<String> IMAGE_CLASS = Collections.unmodifiableList(Arrays.asList(
            "object.item.imageItem", "object.item.imageItem.photo"));

    public static final List<String> AUDIO_CLASS = Collections.unmodifiableList(Arrays.asList(
            "object.item.audioItem", "object.item.audioItem.musicTrack",
            "object.item.audioItem.audioBroadcast", "object.item.audioItem.audioBook"));

    public static final List<String> VIDEO_CLASS = Collections.unmodifiableList(Arrays.asList(
            "object.item.videoItem", "object.item.videoItem.movie",
            "object.item.videoItem.musicVideoClip"));

    /**
     * Holds only the broadcast subclass of videoItem, which VIDEO_CLASS leaves out.
     */
    public static final List<String> TUNER_CLASS = Collections.unmodifiableList(Arrays.asList(
            "object.item.videoItem.videoBroadcast"));

    /**
     * Containers of several kinds, all under object.container, including albums, artists, genres
     * and playlists.
     */
    public static final List<String> FOLDER_CLASS = Collections.unmodifiableList(Arrays.asList(
            "object.container", "object.container.storageFolder", "object.container.album.musicAlbum",
            "object.container.album.photoAlbum", "object.container.person.musicArtist",
            "object.container.genre.musicGenre", "object.container.playlistContainer"));

    private DLNAXMLConst()
    {
    }
}
