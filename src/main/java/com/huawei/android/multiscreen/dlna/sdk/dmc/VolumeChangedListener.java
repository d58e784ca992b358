/*
 * Told a renderer's volume; DmcListenerManager calls it for each device.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc;

public interface VolumeChangedListener
{
    void onVolumeChange(com.huawei.android.multiscreen.dlna.sdk.common.VolumeInfo volume);
}
