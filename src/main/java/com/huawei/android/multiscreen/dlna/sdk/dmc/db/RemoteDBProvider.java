package com.huawei.android.multiscreen.dlna.sdk.dmc.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.android.multiscreen.dlna.sdk.common.EMediaInfoType;
import com.huawei.android.multiscreen.dlna.sdk.dmc.dbinfo.DlnaBaseInfo;
import com.huawei.android.multiscreen.dlna.sdk.dmc.dbinfo.DlnaFolderInfo;
import com.huawei.android.multiscreen.dlna.sdk.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * RemoteDBProvider
 * Provide interface of database access to the client;
 *
 */
public class RemoteDBProvider implements Parcelable
{
    /**
     * DebugTag
     */
    private final static String TAG = "RemoteDBProvider";

    /**
     * Function: describeContents of Parcelable interface;
     * @return 0
     */
    public int describeContents()
    {
        // No file descriptors or other special objects are written to the parcel, so no content
        // flags are reported.
        return 0;
    }

    /**
     * Function: Creator of Parcelable interface;
     * creates a new RemoteDBProvider, nothing is read from the parcel;
     */
    public static final Parcelable.Creator<RemoteDBProvider> CREATOR = new Parcelable.Creator<RemoteDBProvider>()
    {
        // Nothing is read from source, which matches writeToParcel writing nothing; the class has
        // no instance fields, so a new instance carries all the state there is.
        public RemoteDBProvider createFromParcel(Parcel source)
        {
            return new RemoteDBProvider();
        }

        public RemoteDBProvider[] newArray(int size)
        {
            return new RemoteDBProvider[size];
        }

    };

    /**
     * Function: writeToParcel of Parcelable interface;
     * nothing is written.
     * @param dest
     * @param flags
     */
    public void writeToParcel(Parcel dest, int flags)
    {
    }

    /**
     * Function:
     * Used for Get the detail information of one Item data in Database.
     * @param mediaType
     * @param deviceId
     * @param mediaId
     * @return DlnaBaseInfo
     */
    public DlnaBaseInfo getBaseInfoById(EMediaInfoType mediaType,
            int deviceId, int mediaId)
    {
        // The result stays null for any type without a lookup here, such as IMAGE_VIDEO, or when
        // DBManager finds no matching item.
        DlnaBaseInfo baseInfo = null;
        // mediaType must not be null, because a switch on a null enum throws NullPointerException.
        switch (mediaType) {
            case IMAGE:
                baseInfo = 
                    DBManager.getImageInfoById(deviceId, mediaId);
                break;
            case VIDEO:
                baseInfo = 
                    DBManager.getVideoInfoById(deviceId, mediaId);
                
                break;
            case AUDIO:
                baseInfo = 
                    DBManager.getAudioInfoById(deviceId, mediaId);
                break;
            case TUNER:
                baseInfo = 
                    DBManager.getTunerInfoById(deviceId, mediaId);
                break;
            case FOLDER:
                baseInfo = 
                    DBManager.getFolderInfoById(deviceId, mediaId);
                break;
            default:
                DebugLog.w(TAG, "GetTotalMedia error, mediaType cann't distinguished!");
                break;
        }
        return baseInfo;
    }

    /**
     * Function:
     * Get all cached data in Database of one specified mediatype
     * @param mediaType
     * @return List<DlnaBaseInfo>
     */
    public List<DlnaBaseInfo> getAllMediaInfoList(EMediaInfoType mediaType)
    {
        // The result is always a new ArrayList, never DBManager's own list, so callers may modify
        // it freely.
        List<DlnaBaseInfo> mediaInfoList = new ArrayList<DlnaBaseInfo>();
        // Types without a case, FOLDER included, only log a warning and give back an empty list.
        switch (mediaType) {
            case IMAGE:
                mediaInfoList.addAll(DBManager.getAllImages());
                break;
            case VIDEO:
                mediaInfoList.addAll(DBManager.getAllVideos());
                break;
            case AUDIO:
                mediaInfoList.addAll(DBManager.getAllAudios());
                break;
            case TUNER:
                mediaInfoList.addAll(DBManager.getAllTuners());
                break;
            case IMAGE_VIDEO:
                mediaInfoList.addAll(DBManager.getAllImagesAndVideos());
                break;
            default:
                DebugLog.w(TAG, "GetAllMediaInfoList error, mediaType cann't distinguished!");
                break;
        }
        return mediaInfoList;
    }
    
    /**
     * Function: 
     * Get the dirInfo from the specified deviceID and dirId
     * This dirInfo represents the dir itself
     * 
     * @param deviceId
     * @param dirId
     * @return DlnaFolderInfo
     */
    public DlnaFolderInfo getFolderInfoByFolderId(int deviceId, String dirId)
    {
        return DBManager.getFolderInfoByFolderId(deviceId, dirId);
    }
    
    
    /**
     * Function:
     * 获取指定DMS放在某一特定文件夹下的所有文件夹与媒体文件列表
     * 
     * @param deviceId
     * @param folderId
     * @return List<DlnaBaseInfo>
     */
    public List<DlnaBaseInfo> getChildrenByDeviceIdAndFolderId_together(int deviceId, String folderId){
    	// Callers get folders first, then images, audio, video and tuners, in that order; a folder
    	// with no children gives an empty list.
    	List<DlnaBaseInfo> baseInfoList = new ArrayList<DlnaBaseInfo>();
    	baseInfoList.addAll(DBManager.getFolderChildrenByDeviceIdAndFolderId(deviceId, folderId));
    	baseInfoList.addAll(DBManager.getImageChildrenByDeviceIdAndFolderId(deviceId, folderId));
    	baseInfoList.addAll(DBManager.getAudioChildrenByDeviceIdAndFolderId(deviceId, folderId));
    	baseInfoList.addAll(DBManager.getVideoChildrenByDeviceIdAndFolderId(deviceId, folderId));
    	baseInfoList.addAll(DBManager.getTunerChildrenByDeviceIdAndFolderId(deviceId, folderId));
    	return baseInfoList;
    }
    
    /**
     * Function:
     * Get the number of folders under the specified folder of the specified device
     * @param deviceId
     * @param folderId
     * @return int
     */
    public int getTotalFolderByDeviceIdAndFolderId(int deviceId, String folderId)
    {
        return DBManager.getTotalFolderByDeviceIdAndFolderId(deviceId, folderId);
    }

    /**
     * Function:
     * Get the number of cached items of the specified media type
     * @param mediaType
     * @return int
     */
    public int getTotalMedia(EMediaInfoType mediaType)
    {
        // Zero is returned both for an empty cache and for a type without a case, such as FOLDER,
        // so a zero result alone does not tell the two apart.
        int total = 0;
        switch (mediaType) {
            case IMAGE:
                total = DBManager.getTotalImage();
            
                break;
            case VIDEO:
                total = DBManager.getTotalVideo();
                break;
            case AUDIO:
                total = DBManager.getTotalAudio();
                break;
            case TUNER:
                total = DBManager.getTotalTuner();
                break;
            case IMAGE_VIDEO:
                total = DBManager.getTotalImageAndVideo();
                break;
            default:
                DebugLog.w(TAG, "GetTotalMedia error, mediaType cann't distinguished!");
                break;
        }
        return total;
    }

    /**
     * Function:
     * Get the number of cached items of the specified media type on the specified device
     * @param mediaType
     * @param deviceId
     * @return int
     */
    public int getTotalMediaByDeviceId(EMediaInfoType mediaType, int deviceId)
    {
        // As in getTotalMedia, an unhandled type returns 0 after a warning, just like a device
        // that has no items.
        int total = 0;
        switch (mediaType) {
            case IMAGE:
                total = DBManager.getTotalImageByDeviceId(deviceId);
                break;
            case VIDEO:
                total = DBManager.getTotalVideoByDeviceId(deviceId);
                break;
            case AUDIO:
                total = DBManager.getTotalAudioByDeviceId(deviceId);
                break;
            case TUNER:
                total = DBManager.getTotalTunerByDeviceId(deviceId);
                break;
            case IMAGE_VIDEO:
                total = DBManager.getTotalImageAndVideoByDeviceId(deviceId);
                break;
            default:
                DebugLog.w(TAG, "GetTotalMediaByDeviceId error, mediaType cann't distinguished!");
                break;
        }
        return total;
    }

    /**
     * Function:
     * Get all info objects of the specified type with the specified deviceId;
     * @param type
     * @param deviceId
     * @return List<DlnaBaseInfo>
     */
    public List<DlnaBaseInfo> getMediaInfoListByDeviceId(EMediaInfoType type, int deviceId)
    {
        List<DlnaBaseInfo> mediaInfoList = new ArrayList<DlnaBaseInfo>();
        switch (type) {
            case AUDIO:
                mediaInfoList.addAll(DBManager.getAudioByDeviceId(deviceId));
                break;
            case IMAGE:
                mediaInfoList.addAll(DBManager.getImagesByDeviceId(deviceId));
                break;
            case VIDEO:
                mediaInfoList.addAll(DBManager.getVideoByDeviceId(deviceId));
                break;
            case TUNER:
                mediaInfoList.addAll(DBManager.getTunerByDeviceId(deviceId));
                break;
            case IMAGE_VIDEO:
                mediaInfoList.addAll(DBManager.getImageAndVideoByDeviceId(deviceId));
                break;
            default:
                DebugLog.w(TAG, "GetMediaInfoListById Err, MediaType can't distinguished!");
                break;
        }
        return mediaInfoList;
    }
    
    /**
     * Function: 
     * Get all Media objects only with the specified deviceId, however, pagination will be used;
     * returns an empty list if startIndex is negative or step is not positive.
     */
    public List<DlnaBaseInfo> getMediaInfoListByDeviceIdWithStartAndLimit(
    		EMediaInfoType mediaType, int deviceId, int startIndex, int step)
    {
    	List<DlnaBaseInfo> mediaInfoList = new ArrayList<DlnaBaseInfo>();
    	// Invalid paging arguments are rejected here, so DBManager is never asked for a negative
    	// offset or an empty page, and the caller gets an empty list. For example, startIndex -1
    	// or step 0 returns an empty list.
    	if (startIndex < 0 || step <= 0)
    	{
    		return mediaInfoList;
    	}
    	// mediaType is only dereferenced once the paging arguments have passed the check, so a
    	// null type with bad paging returns an empty list instead of throwing.
    	switch (mediaType) {
            case AUDIO:
            	mediaInfoList.addAll(DBManager.getAudioByDeviceIdWithPagination(deviceId, startIndex, step));
                break;
            case IMAGE:
            	mediaInfoList.addAll(DBManager.getImagesByDeviceIdWithPagination(deviceId, startIndex, step));
                break;
            case VIDEO:
            	mediaInfoList.addAll(DBManager.getVideoByDeviceIdWithPagination(deviceId, startIndex, step));
                break;
            case TUNER:
            	mediaInfoList.addAll(DBManager.getTunerByDeviceIdWithPagination(deviceId, startIndex, step));
                break;
            case IMAGE_VIDEO:
            	mediaInfoList.addAll(DBManager.getImageAndVideoByDeviceIdWithPagination(deviceId, startIndex, step));
                break;
            default:
                DebugLog.w(TAG, "GetTotalMedia error, mediaType cann't distinguished!");
                break;
    	}
    	
    	return mediaInfoList;
    }

    /**
     * Function: 
     * Get all Media objects, however, pagination will be used;
     * returns an empty list if startIndex is negative or step is not positive.
     */
    public List<DlnaBaseInfo> getMediaInfoWithStartAndLimit(
    		EMediaInfoType mediaType, int startIndex, int step)
    {
    	List<DlnaBaseInfo> mediaInfoList = new ArrayList<DlnaBaseInfo>();
    	// This uses the same guard as the device-specific variant; the page is drawn from all
    	// devices' cached items.
    	if (startIndex < 0 || step <= 0)
    	{
    		return mediaInfoList;
    	}
    	
    	switch (mediaType) {
            case AUDIO:
            	mediaInfoList.addAll(DBManager.getAudioWithPagination(startIndex, step));
                break;
            case IMAGE:
            	mediaInfoList.addAll(DBManager.getImagesWithPagination(startIndex, step));
                break;
            case VIDEO:
            	mediaInfoList.addAll(DBManager.getVideoWithPagination(startIndex, step));
                break;
            case TUNER:
            	mediaInfoList.addAll(DBManager.getTunerWithPagination(startIndex, step));
                break;
            case IMAGE_VIDEO:
            	mediaInfoList.addAll(DBManager.getImageAndVideoWithPagination(startIndex, step));
                break;
            default:
                DebugLog.w(TAG, "GetTotalMedia error, mediaType cann't distinguished!");
                break;
    	}
    	
    	return mediaInfoList;
    }

    /**
     * Function:
     * Search the media data with specific criterion
     * @param deviceId
     * @param mediaType
     * @param searchQuery
     * @return List<DlnaBaseInfo>
     */
    public List<DlnaBaseInfo> getMediaBySearchQuery(int deviceId, EMediaInfoType mediaType,
            String searchQuery)
    {
        List<DlnaBaseInfo> baseInfoList = new ArrayList<DlnaBaseInfo>();
        // A negative deviceId, a null query or an empty query short-circuits to an empty list
        // before mediaType is touched.
        if (deviceId < 0 || searchQuery == null || searchQuery.equals("")) {
            return baseInfoList;
        }
        // Type selection matches substrings of mediaType.toString() rather than exact constants,
        // so with the default enum toString, IMAGE_VIDEO passes both the IMAGE and VIDEO tests and
        // runs both searches. The results come in the fixed order images, audio, video, tuners,
        // whatever the constant's name order is.
        if (mediaType.toString().contains("IMAGE")) {
            baseInfoList.addAll(DBManager.getImageBySearchQuery(deviceId, searchQuery));

        }
        if (mediaType.toString().contains("AUDIO")) {
            baseInfoList.addAll(DBManager.getAudioBySearchQuery(deviceId, searchQuery));

        }
        if (mediaType.toString().contains("VIDEO")) {
            baseInfoList.addAll(DBManager.getVideoBySearchQuery(deviceId, searchQuery));

        }
        if (mediaType.toString().contains("TUNER")) {
            baseInfoList.addAll(DBManager.getTunerBySearchQuery(deviceId, searchQuery));

        }

        return baseInfoList;
    }

    /**
     * Function:
     * Search the media data of all types with specific criterion
     * @param searchQuery
     * @return List<DlnaBaseInfo>
     */
    public List<DlnaBaseInfo> getMediaBySearchQuery(String searchQuery)
    {
        List<DlnaBaseInfo> baseInfoList = new ArrayList<DlnaBaseInfo>();
        // Only null and "" are rejected; a query made only of whitespace is passed on to
        // DBManager.
        if (searchQuery == null || searchQuery.equals("")) {
            return baseInfoList;
        }

        // Every media type is searched, across all devices, and the results are concatenated in
        // the order images, audio, video, tuners with no de-duplication.
        baseInfoList.addAll(DBManager.getImageBySearchQuery(searchQuery));
        baseInfoList.addAll(DBManager.getAudioBySearchQuery(searchQuery));
        baseInfoList.addAll(DBManager.getVideoBySearchQuery(searchQuery));
        baseInfoList.addAll(DBManager.getTunerBySearchQuery(searchQuery));
        return baseInfoList;
    }
}
