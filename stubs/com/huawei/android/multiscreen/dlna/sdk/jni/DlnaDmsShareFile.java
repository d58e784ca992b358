package com.huawei.android.multiscreen.dlna.sdk.jni;

import java.io.File;

/** Stand-in for the native DLNA stack (not obtainable): a file handed to the local media server's share list. */
public class DlnaDmsShareFile
{
    protected String path;

    public DlnaDmsShareFile()
    {
    }

    public DlnaDmsShareFile(String path)
    {
        this.path = path;
    }

    public boolean isDirectory()
    {
        return false;
    }

    public String getParentPath()
    {
        return path == null ? null : new File(path).getParent();
    }

    public String getFileName()
    {
        return path == null ? null : new File(path).getName();
    }
}
