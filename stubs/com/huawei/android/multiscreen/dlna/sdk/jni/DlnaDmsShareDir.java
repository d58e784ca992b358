package com.huawei.android.multiscreen.dlna.sdk.jni;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the native DLNA stack (not obtainable): a folder of the local media server's share
 * list, shared whole (all flag) or in part (the files of its map), with an add or remove operation.
 */
public class DlnaDmsShareDir extends DlnaDmsShareFile
{
    private int operateFlag;

    private int allOrPartFlag;

    private final Map<String, DlnaDmsShareFile> mapShareFiles = new LinkedHashMap<String, DlnaDmsShareFile>();

    /** The file names handed to the stack, built from the map by buildShareFiles(). */
    private String[] shareFiles = new String[0];

    public DlnaDmsShareDir(String path)
    {
        super(path);
    }

    @Override
    public boolean isDirectory()
    {
        return true;
    }

    public String getPath()
    {
        return path;
    }

    public int getOperateFlag()
    {
        return operateFlag;
    }

    public void setOperateFlag(int operateFlag)
    {
        this.operateFlag = operateFlag;
    }

    public int getAllOrPartFlag()
    {
        return allOrPartFlag;
    }

    public void setAllOrPartFlag(int allOrPartFlag)
    {
        this.allOrPartFlag = allOrPartFlag;
    }

    public Map<String, DlnaDmsShareFile> getMapShareFiles()
    {
        return mapShareFiles;
    }

    public void buildShareFiles()
    {
        shareFiles = mapShareFiles.keySet().toArray(new String[0]);
    }

    public String[] getShareFiles()
    {
        return shareFiles;
    }
}
