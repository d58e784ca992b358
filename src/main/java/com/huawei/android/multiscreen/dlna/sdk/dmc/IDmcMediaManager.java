/*
 * Queries media by kind: a whole list, a page given by start and limit, a total count, or results
 * for a keyword.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc;

public interface IDmcMediaManager
{
    java.util.List<com.huawei.android.multiscreen.dlna.sdk.common.DmsMediaInfo> getMediaInfo(com.huawei.android.multiscreen.dlna.sdk.common.EMediaInfoType type);
    java.util.List<com.huawei.android.multiscreen.dlna.sdk.common.DmsMediaInfo> getMediaInfoWithPagination(com.huawei.android.multiscreen.dlna.sdk.common.EMediaInfoType type, int start, int limit);
    int getTotalMedia(com.huawei.android.multiscreen.dlna.sdk.common.EMediaInfoType type);
    java.util.List<com.huawei.android.multiscreen.dlna.sdk.common.DmsMediaInfo> searchMediaInfo(String keyword);
}
