/*
 * Upload status values held by DlnaUploadTransferProgressInfo, with INVALID declared last.
 */
package com.huawei.android.multiscreen.dlna.sdk.common;

public enum ETransferProgressInfo
{
    COMPLETED, IN_PROGRESS, ERROR, STOPPED, INVALID
}
