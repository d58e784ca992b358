/*
 * Declares the upload calls for a media server chosen by an int device id. They upload a local
 * path or a DmsMediaInfo into a container id, cancel by transfer id, delete or move server items,
 * and add or remove an UploadTransferProgressListener.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc.upload;

public interface IDmcUploadManager
{
    void addUploadTransferProgressListener(UploadTransferProgressListener l);
    boolean cancelUpload(int deviceId, int transferId);
    boolean deleteDmsFile(int deviceId, String itemId);
    String moveDmsFile(int deviceId, String srcId, String targetId);
    void removeUploadTransferProgressListener(UploadTransferProgressListener l);
    int uploadLocalFile(int deviceId, String containerId, String filePath);
    int uploadRemoteFile(int deviceId, String containerId, com.huawei.android.multiscreen.dlna.sdk.common.DmsMediaInfo media);
}
