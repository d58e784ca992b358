/*
 * Told that a server's content of one media kind changed.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc;

public interface MediaChangedListener
{
    void onMediaChanged(int deviceId, com.huawei.android.multiscreen.dlna.sdk.common.EMediaInfoType type);
}
