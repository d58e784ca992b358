/*
 * Browses one server's content in four ways: by folder starting from the root id, by media kind in
 * full or in pages, and by search key. It also reads its programme guide in EPGSearchResult pages,
 * either by channel and a time span given as timestamp strings, or as the programmes playing now
 * and next.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc;

public interface IMediaManager
{
    void cacheAllMedia(com.huawei.android.multiscreen.dlna.sdk.common.EMediaInfoType type);
    java.util.List<com.huawei.android.multiscreen.dlna.sdk.common.DmsMediaInfo> getChildren(String folderID);
    EPGSearchResult getEPGMediaInfo(String channelNr, int startIndex, int pageSize, String strStartTimeStamp, String strEndTimeStamp);
    com.huawei.android.multiscreen.dlna.sdk.common.DmsMediaInfo getFolderInfoByFolderId(String folderID);
    java.util.List<com.huawei.android.multiscreen.dlna.sdk.common.DmsMediaInfo> getMediaInfo(com.huawei.android.multiscreen.dlna.sdk.common.EMediaInfoType type);
    java.util.List<com.huawei.android.multiscreen.dlna.sdk.common.DmsMediaInfo> getMediaInfoWithPagination(com.huawei.android.multiscreen.dlna.sdk.common.EMediaInfoType type, int startIndex, int limit);
    int getMediaTotalCount(com.huawei.android.multiscreen.dlna.sdk.common.EMediaInfoType type, int serverId);
    String getRootFolderId();
    EPGSearchResult getNextPlayEPGMediaInfo(int startIndex, int pageSize);
    EPGSearchResult getPlayingEPGMediaInfo(int startIndex, int pageSize);
    java.util.List<com.huawei.android.multiscreen.dlna.sdk.common.DmsMediaInfo> searchMediaInfo(com.huawei.android.multiscreen.dlna.sdk.common.EMediaInfoType type, String searchKey);
}
