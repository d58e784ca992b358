package com.huawei.android.multiscreen.dlna.sdk.jni;

/** Stand-in for the native DLNA stack (not obtainable): ContentDirectory CreateObject result. */
public class DLNACreateObjectInfo
{
    private int returnValue;
    private String objectID;
    private String rescharStr;

    public int getReturnValue()
    {
        return returnValue;
    }

    public void setReturnValue(int returnValue)
    {
        this.returnValue = returnValue;
    }

    public String getObjectID()
    {
        return objectID;
    }

    public void setObjectID(String objectID)
    {
        this.objectID = objectID;
    }

    public String getRescharStr()
    {
        return rescharStr;
    }

    public void setRescharStr(String rescharStr)
    {
        this.rescharStr = rescharStr;
    }
}
