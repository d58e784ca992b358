/*
 * Converts the SDK's database-side media records (image, audio, video, tuner and folder info
 * objects) into the common DmsMediaInfo type that callers consume. The list-level convert walks
 * the input in order, picks a per-type converter by runtime type check, and appends each result to
 * a new list, so output order matches input order. Each per-type converter is static, returns null
 * for a null argument, and builds a fresh DmsMediaInfo by copying the shared base fields plus a
 * few type-specific ones. No state is kept between calls.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc.dbinfo;

import com.huawei.android.multiscreen.dlna.sdk.common.DmsMediaInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.EMediaInfoType;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static methods and no fields, so calls from any thread share nothing in this class.
 */
public class MediaInfoUtil {

    /**
     * 将DlnaBaseInfo列表 转化为 DmsMediaInfo列表
     */
    public static List<DmsMediaInfo> convert(List<DlnaBaseInfo> dmsMediaInfoList) {
        // A new list is built on each call and the caller's list is only read. An empty input
        // yields an empty list, while a null input list throws NullPointerException when the
        // for-each starts.
        List<DmsMediaInfo> dlnaBaseInfoList = new ArrayList<DmsMediaInfo>();
        DmsMediaInfo dmsMediaInfo = new DmsMediaInfo();
        // Dispatch is by instanceof, tested in the order image, audio, video, tuner, folder; the
        // first match wins, which matters only if one of these record classes extends another.
        for (DlnaBaseInfo dlnaBaseInfo : dmsMediaInfoList) {
            if (dlnaBaseInfo instanceof DlnaImageInfo) {
                dmsMediaInfo = convertFromImageInfo((DlnaImageInfo)dlnaBaseInfo);
            } else if (dlnaBaseInfo instanceof DlnaAudioInfo) {
                dmsMediaInfo = convertFromAudioInfo((DlnaAudioInfo)dlnaBaseInfo);
            } else if (dlnaBaseInfo instanceof DlnaVideoInfo) {
                dmsMediaInfo = convertFromVideoInfo((DlnaVideoInfo)dlnaBaseInfo);
            } else if (dlnaBaseInfo instanceof DlnaTunerInfo){
                dmsMediaInfo = convertFromTunerInfo((DlnaTunerInfo)dlnaBaseInfo);
            }else if(dlnaBaseInfo instanceof DlnaFolderInfo){
                dmsMediaInfo = convertFromFolderInfo((DlnaFolderInfo)dlnaBaseInfo);
            }
            // One entry is appended for every input element, so the result always has the same
            // size as the input.
            dlnaBaseInfoList.add(dmsMediaInfo);
        }
        return dlnaBaseInfoList;
    }

    /**
     * 将DlnaBaseInfo  转化为 DmsMediaInfo 实体类
     */
    public static DmsMediaInfo convertFromImageInfo(DlnaImageInfo dlnaImageInfo) {
        // Returns null rather than an empty object; the list path never reaches this with null,
        // because instanceof is false for a null element.
        if(null == dlnaImageInfo) {
            return null;
        }
        DmsMediaInfo dmsMediaInfo = new DmsMediaInfo();
        dmsMediaInfo.setAddDate(dlnaImageInfo.getAddDate());
        dmsMediaInfo.setUrl(dlnaImageInfo.getData());
        dmsMediaInfo.setDeviceId(dlnaImageInfo.getDeviceId());
        // Height and width are not read from the image record; this converter, like every other
        // one here, always sets both to 0.
        dmsMediaInfo.setHeight(0);
        dmsMediaInfo.setIconUri(dlnaImageInfo.getAlbumArtUri());
        dmsMediaInfo.setId(dlnaImageInfo.getId());
        dmsMediaInfo.setItemId(dlnaImageInfo.getItemId());
        dmsMediaInfo.setItemParentId(dlnaImageInfo.getParentId());
        // The type tag lets consumers tell images from other kinds after conversion, once the
        // source record class is no longer at hand.
        dmsMediaInfo.setMediaInfoType(EMediaInfoType.IMAGE);
        dmsMediaInfo.setMimeType(dlnaImageInfo.getMimeType());
        dmsMediaInfo.setName(dlnaImageInfo.getName());
        dmsMediaInfo.setSize(dlnaImageInfo.getSize());
        dmsMediaInfo.setTitle(dlnaImageInfo.getTitle());
        dmsMediaInfo.setUpnpClass(dlnaImageInfo.getUpnpClass());
        dmsMediaInfo.setWidth(0);
        // Images carry no duration, so a fixed zero time string in H:MM:SS.mmm form is stored
        // instead of null.
        dmsMediaInfo.setDuration("0:00:00.000");
        dmsMediaInfo.setAddDate(dlnaImageInfo.getCreatedDate());
        return dmsMediaInfo;

    }
    /**
     * 将DlnaBaseInfo  转化为 DmsMediaInfo 实体类
     */
    public static DmsMediaInfo convertFromFolderInfo(DlnaFolderInfo dlnaFolderInfo) {
        // Same null guard as the other converters: a null folder gives a null result.
        if(null == dlnaFolderInfo) {
            return null;
        }
        DmsMediaInfo dmsMediaInfo = new DmsMediaInfo();
        // Folders have no date, icon, MIME type, title, UPnP class or duration here, so those are
        // set to null explicitly; size is 0 and both dimensions are 0.
        dmsMediaInfo.setAddDate(null);
        dmsMediaInfo.setUrl(dlnaFolderInfo.getData());
        dmsMediaInfo.setDeviceId(dlnaFolderInfo.getDeviceId());
        dmsMediaInfo.setHeight(0);
        dmsMediaInfo.setIconUri(null);
        dmsMediaInfo.setId(dlnaFolderInfo.getId());
        // For folders the item id is taken from the folder id, whereas the media converters use
        // the record's item id.
        dmsMediaInfo.setItemId(dlnaFolderInfo.getFolderId());
        dmsMediaInfo.setItemParentId(dlnaFolderInfo.getParentId());
        dmsMediaInfo.setMediaInfoType(EMediaInfoType.FOLDER);
        dmsMediaInfo.setMimeType(null);
        dmsMediaInfo.setName(dlnaFolderInfo.getName());
        dmsMediaInfo.setSize(0L);
        dmsMediaInfo.setTitle(null);
        dmsMediaInfo.setUpnpClass(null);
        dmsMediaInfo.setWidth(0);
        dmsMediaInfo.setDuration(null);
        return dmsMediaInfo;
    }
    /**
     * 将DlnaBaseInfo  转化为 DmsMediaInfo 实体类
     */
    public static DmsMediaInfo convertFromAudioInfo(DlnaAudioInfo dlnaAudioInfo) {
        // A null audio record gives a null result.
        if(null == dlnaAudioInfo) {
            return null;
        }
        DmsMediaInfo dmsMediaInfo = new DmsMediaInfo();
        dmsMediaInfo.setAddDate(dlnaAudioInfo.getAddDate());
        dmsMediaInfo.setUrl(dlnaAudioInfo.getData());
        dmsMediaInfo.setDeviceId(dlnaAudioInfo.getDeviceId());
        dmsMediaInfo.setHeight(0);
        dmsMediaInfo.setIconUri(dlnaAudioInfo.getAlbumArtUri());
        dmsMediaInfo.setId(dlnaAudioInfo.getId());
        dmsMediaInfo.setItemId(dlnaAudioInfo.getItemId());
        dmsMediaInfo.setItemParentId(dlnaAudioInfo.getParentId());
        dmsMediaInfo.setMediaInfoType(EMediaInfoType.AUDIO);
        dmsMediaInfo.setMimeType(dlnaAudioInfo.getMimeType());
        dmsMediaInfo.setName(dlnaAudioInfo.getName());
        dmsMediaInfo.setSize(dlnaAudioInfo.getSize());
        dmsMediaInfo.setTitle(dlnaAudioInfo.getTitle());
        dmsMediaInfo.setUpnpClass(dlnaAudioInfo.getUpnpClass());
        dmsMediaInfo.setWidth(0);
        // Audio keeps the source duration string unchanged, unlike images, which get the fixed
        // zero string.
        dmsMediaInfo.setDuration(dlnaAudioInfo.getDuration());
        // Artist is copied only for audio; the other converters never call this setter, so it
        // keeps whatever DmsMediaInfo defaults to.
        dmsMediaInfo.setArtist(dlnaAudioInfo.getArtist());
        dmsMediaInfo.setAddDate(dlnaAudioInfo.getCreatedDate());
        return dmsMediaInfo;
    }

    /**
     * 将DlnaBaseInfo  转化为 DmsMediaInfo 实体类
     */
    public static DmsMediaInfo convertFromVideoInfo(DlnaVideoInfo dlnaVideoInfo) {
        // A null video record gives a null result.
        if(null == dlnaVideoInfo) {
            return null;
        }
        DmsMediaInfo dmsMediaInfo = new DmsMediaInfo();
        dmsMediaInfo.setAddDate(dlnaVideoInfo.getAddDate());
        dmsMediaInfo.setUrl(dlnaVideoInfo.getData());
        dmsMediaInfo.setDeviceId(dlnaVideoInfo.getDeviceId());
        dmsMediaInfo.setHeight(0);
        dmsMediaInfo.setIconUri(dlnaVideoInfo.getAlbumArtUri());
        dmsMediaInfo.setId(dlnaVideoInfo.getId());
        dmsMediaInfo.setItemId(dlnaVideoInfo.getItemId());
        dmsMediaInfo.setItemParentId(dlnaVideoInfo.getParentId());
        // Video follows the audio mapping except that no artist is copied and the type tag is
        // VIDEO.
        dmsMediaInfo.setMediaInfoType(EMediaInfoType.VIDEO);
        dmsMediaInfo.setMimeType(dlnaVideoInfo.getMimeType());
        dmsMediaInfo.setName(dlnaVideoInfo.getName());
        dmsMediaInfo.setSize(dlnaVideoInfo.getSize());
        dmsMediaInfo.setTitle(dlnaVideoInfo.getTitle());
        dmsMediaInfo.setUpnpClass(dlnaVideoInfo.getUpnpClass());
        dmsMediaInfo.setWidth(0);
        // Duration is copied as-is from the video record, in whatever string form that record
        // holds.
        dmsMediaInfo.setDuration(dlnaVideoInfo.getDuration());
        dmsMediaInfo.setAddDate(dlnaVideoInfo.getCreatedDate());
        return dmsMediaInfo;

    }

    /**
     * 将DlnaBaseInfo  转化为 DmsMediaInfo 实体类
     */
    public static DmsMediaInfo convertFromTunerInfo(DlnaTunerInfo dlnaTunerInfo) {
        // A null tuner record gives a null result.
        if(null == dlnaTunerInfo) {
            return null;
        }
        DmsMediaInfo dmsMediaInfo = new DmsMediaInfo();
        dmsMediaInfo.setAddDate(dlnaTunerInfo.getAddDate());
        dmsMediaInfo.setUrl(dlnaTunerInfo.getData());
        dmsMediaInfo.setDeviceId(dlnaTunerInfo.getDeviceId());
        dmsMediaInfo.setHeight(0);
        dmsMediaInfo.setIconUri(dlnaTunerInfo.getAlbumArtUri());
        dmsMediaInfo.setId(dlnaTunerInfo.getId());
        dmsMediaInfo.setItemId(dlnaTunerInfo.getItemId());
        dmsMediaInfo.setItemParentId(dlnaTunerInfo.getParentId());
        // Tuner records get the shared media fields first and then the channel and IPTV fields
        // below.
        dmsMediaInfo.setMediaInfoType(EMediaInfoType.TUNER);
        dmsMediaInfo.setMimeType(dlnaTunerInfo.getMimeType());
        dmsMediaInfo.setName(dlnaTunerInfo.getName());
        dmsMediaInfo.setSize(dlnaTunerInfo.getSize());
        dmsMediaInfo.setTitle(dlnaTunerInfo.getTitle());
        dmsMediaInfo.setUpnpClass(dlnaTunerInfo.getUpnpClass());
        dmsMediaInfo.setWidth(0);
        dmsMediaInfo.setDuration(dlnaTunerInfo.getDuration());
        dmsMediaInfo.setAddDate(dlnaTunerInfo.getCreatedDate());
        // Channel number, channel id, id type, price, recordability, content source, rating and
        // the IPTV user and content ids are copied as-is; only tuner entries fill these fields.
        dmsMediaInfo.setChannelNr(dlnaTunerInfo.getChannelNr());
        dmsMediaInfo.setChannelId(dlnaTunerInfo.getChannelId());
        dmsMediaInfo.setPrice(dlnaTunerInfo.getPrice());
        dmsMediaInfo.setRecordable(dlnaTunerInfo.getRecordable());
        dmsMediaInfo.setContentSource(dlnaTunerInfo.getContentSource());
        dmsMediaInfo.setProgramRating(dlnaTunerInfo.getProgramRating());
        dmsMediaInfo.setChannelIdType(dlnaTunerInfo.getChannelIdType());
        dmsMediaInfo.setIPTVUserID(dlnaTunerInfo.getIPTVUserID());
        dmsMediaInfo.setIPTVContentID(dlnaTunerInfo.getIPTVContentID());
        // A new DmsMediaInfo is built on every call, so repeated calls never return the same
        // instance.
        return dmsMediaInfo;
    }

}
