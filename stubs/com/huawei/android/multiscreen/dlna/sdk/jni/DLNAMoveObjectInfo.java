package com.huawei.android.multiscreen.dlna.sdk.jni;

/** Stand-in for the native DLNA stack (not obtainable): ContentDirectory MoveObject result. */
public class DLNAMoveObjectInfo
{
    private int returnValue;
    private String newObjectID;

    public int getReturnValue()
    {
        return returnValue;
    }

    public void setReturnValue(int returnValue)
    {
        this.returnValue = returnValue;
    }

    public String getNewObjectID()
    {
        return newObjectID;
    }

    public void setNewObjectID(String newObjectID)
    {
        this.newObjectID = newObjectID;
    }
}
