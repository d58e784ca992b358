/*
 * Callback that receives a failure type and a message holder when sync fails.
 */
package com.huawei.android.multiscreen.dlna.sdk.common;

public interface SyncFailedListener
{
    void OnFaild(ESyncFailedType type, SyncFaildMessage message);
}
