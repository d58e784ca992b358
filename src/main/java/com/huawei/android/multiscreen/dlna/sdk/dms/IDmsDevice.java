/*
 * Declares the local media server's share controls. They add, remove or bulk-update shared paths,
 * query a path's ShareStateEnum, check a path, enable sharing, clear the storage and set an
 * IShareFileFilter.
 */
package com.huawei.android.multiscreen.dlna.sdk.dms;

public interface IDmsDevice
{
    boolean addShareFilePath(String path);
    boolean cleanShareStorage();
    ShareStateEnum getFileShareState(String path);
    boolean isSupportShareFile(String path);
    boolean isValidShareFile(String path);
    boolean removeShareFilePath(String path);
    boolean setShareEnable(boolean enable);
    void setShareFileFilterClient(IShareFileFilter filter);
    boolean updateShareFilesPath(java.util.List<ShareFileObject> files);
    boolean updateShareFilesPath(java.util.List<String> files, ShareOperationFlagEnum flag);
}
