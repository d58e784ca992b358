/*
 * Declares the callback that receives a DlnaUploadTransferProgressInfo together with an int
 * transfer id.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc.upload;

public interface UploadTransferProgressListener
{
    void notifyTransferProgress(com.huawei.android.multiscreen.dlna.sdk.common.DlnaUploadTransferProgressInfo info, int transferId);
}
