/*
 * Wraps the current volume as an int that is 0 until set; no range is enforced.
 */
package com.huawei.android.multiscreen.dlna.sdk.common;

public class VolumeInfo
{
    private int currentVolume;

    public int getCurrentVolume()
    {
        return currentVolume;
    }

    public void setCurrentVolume(int currentVolume)
    {
        this.currentVolume = currentVolume;
    }
}
