package com.huawei.android.multiscreen.dlna.sdk.jni;

/** Stand-in for the native DLNA stack (not obtainable): the recording disk of a server, in bytes. */
public class DlnaDiskSpace
{
    private long totalSpace;
    private long freeSpace;

    public long getTotalSpace()
    {
        return totalSpace;
    }

    public void setTotalSpace(long totalSpace)
    {
        this.totalSpace = totalSpace;
    }

    public long getFreeSpace()
    {
        return freeSpace;
    }

    public void setFreeSpace(long freeSpace)
    {
        this.freeSpace = freeSpace;
    }
}
