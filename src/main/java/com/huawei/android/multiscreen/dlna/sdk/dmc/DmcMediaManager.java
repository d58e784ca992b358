/*
 * Answers the player's media queries from a RemoteDBProvider, one instance per manager. Each list
 * query asks the provider for rows of the requested type and turns them into DmsMediaInfo objects
 * through MediaInfoUtil.convert. A null type, an unhandled type, a blank keyword or an empty
 * result all come back as null rather than an empty list, so callers must check for null.
 * getTotalMedia instead returns 0 for a null or unhandled type.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc;

import android.text.TextUtils;

import com.huawei.android.multiscreen.dlna.sdk.common.DmsMediaInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.EMediaInfoType;
import com.huawei.android.multiscreen.dlna.sdk.dmc.db.RemoteDBProvider;
import com.huawei.android.multiscreen.dlna.sdk.dmc.dbinfo.MediaInfoUtil;
import com.huawei.android.multiscreen.dlna.sdk.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class DmcMediaManager implements IDmcMediaManager
{
    /**
     * Tag passed to DebugLog when a query receives a media type that no switch case handles.
     */
    private static String TAG = "DmcMediaManager";

    /**
     * Every query in this class goes through this one provider, created together with the manager.
     */
    private RemoteDBProvider provider = new RemoteDBProvider();

    @Override
    public List<DmsMediaInfo> getMediaInfo(EMediaInfoType type)
    {
        List<DmsMediaInfo> mediaInfoList = null;
        
        // Switching on a null enum would throw a NullPointerException, so a null type returns null
        // before the switch is reached.
        if(type == null){
            return mediaInfoList;
        }
        // A type that falls to the default case leaves this empty list in place, so the size check
        // below turns it into null.
        mediaInfoList = new ArrayList<DmsMediaInfo>();

        switch (type)
        {
            case IMAGE:
                mediaInfoList = MediaInfoUtil.convert(provider.getAllMediaInfoList(EMediaInfoType.IMAGE));
                break;
            case AUDIO:
                mediaInfoList = MediaInfoUtil.convert(provider.getAllMediaInfoList(EMediaInfoType.AUDIO));
                break;
            case VIDEO:
                mediaInfoList = MediaInfoUtil.convert(provider.getAllMediaInfoList(EMediaInfoType.VIDEO));
                break;
            case IMAGE_VIDEO:
                mediaInfoList = MediaInfoUtil.convert(provider.getAllMediaInfoList(EMediaInfoType.IMAGE_VIDEO));
                break;
            default:
                DebugLog.d(TAG, "getMediaInfo MediaType Err");
                break;
        }

        // Null stands for "no results" as well as for an empty conversion, so callers never
        // receive an empty list from here.
        if (mediaInfoList.size() <= 0)
        {
            mediaInfoList = null;
        }
        return mediaInfoList;
    }

    @Override
    public List<DmsMediaInfo> getMediaInfoWithPagination(EMediaInfoType type, int start, int limit)
    {
        List<DmsMediaInfo> mediaInfoList = null;
        
        // A null type returns null before start and limit are used at all.
        if(type == null){
            return mediaInfoList;
        }
        mediaInfoList = new ArrayList<DmsMediaInfo>();

        switch (type)
        {
            case IMAGE:
                // start and limit go to the provider unchanged, and this method applies no range
                // check to them.
                mediaInfoList = MediaInfoUtil.convert(provider.getMediaInfoWithStartAndLimit(EMediaInfoType.IMAGE, start, limit));
                break;
            case AUDIO:
                mediaInfoList = MediaInfoUtil.convert(provider.getMediaInfoWithStartAndLimit(EMediaInfoType.AUDIO, start, limit));
                break;
            case VIDEO:
                mediaInfoList = MediaInfoUtil.convert(provider.getMediaInfoWithStartAndLimit(EMediaInfoType.VIDEO, start, limit));
                break;
            case IMAGE_VIDEO:
                mediaInfoList = MediaInfoUtil.convert(provider.getMediaInfoWithStartAndLimit(
                    EMediaInfoType.IMAGE_VIDEO, start, limit));
                break;
            default:
                DebugLog.d(TAG, "getMediaInfoWithPagination MediaType Err");
                break;
        }

        if (mediaInfoList.size() <= 0)
        {
            mediaInfoList = null;
        }

        return mediaInfoList;
    }

    @Override
    public int getTotalMedia(EMediaInfoType type)
    {
        // Stays 0 for a null type or the default case. IMAGE_VIDEO stores its count here and
        // breaks, while the other types return the provider's count directly.
        int result = 0;
        if(type == null){
            return result;
        }
        switch (type)
        {
            case IMAGE:
                return provider.getTotalMedia(EMediaInfoType.IMAGE);
            case AUDIO:
                return provider.getTotalMedia(EMediaInfoType.AUDIO);
            case VIDEO:
                return provider.getTotalMedia(EMediaInfoType.VIDEO);
            case IMAGE_VIDEO:
                result =  provider.getTotalMedia(EMediaInfoType.IMAGE_VIDEO);
                break;
            default:
                DebugLog.d(TAG, "getTotalMedia MediaType Err");
                break;
        }
        return result;
    }

    @Override
    public List<DmsMediaInfo> searchMediaInfo(String keyword)
    {
        List<DmsMediaInfo> mediaInfoList = new ArrayList<DmsMediaInfo>();

        // TextUtils.isEmpty is true for both null and "", so either one returns null without
        // querying the provider.
        if (!TextUtils.isEmpty(keyword))
        {
            // The converted results are copied into the fresh list created above.
            mediaInfoList.addAll(MediaInfoUtil.convert(provider.getMediaBySearchQuery(keyword)));

            if (mediaInfoList.size() > 0)
            {
                return mediaInfoList;
            }
        }
        return null;
    }

}
