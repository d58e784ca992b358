package com.huawei.android.multiscreen.dlna.sdk.jni;

/** Stand-in for the native DLNA stack (not obtainable): RenderingControl GetVolume result. */
public class DLNAVolumeInfo
{
    private int returnValue;
    private int currentVolume;

    public int getReturnValue()
    {
        return returnValue;
    }

    public void setReturnValue(int returnValue)
    {
        this.returnValue = returnValue;
    }

    public int getCurrentVolume()
    {
        return currentVolume;
    }

    public void setCurrentVolume(int currentVolume)
    {
        this.currentVolume = currentVolume;
    }
}
