/*
 * Holds one parsed content-change event as four plain fields, set and read through getter and
 * setter pairs with no checks; the setter stores the delete list by reference and the getter
 * returns that same reference.
 */
package com.huawei.android.multiscreen.dlna.sdk.common;

/** A parsed content-change event: the new SystemUpdateID, the deleted object ids and the changed classes. */
public class ChangeResInfo
{
    /**
     * Stays 0 until set, so a 0 can mean either no event value or a real zero.
     */
    private int systemUpdateID;
    /**
     * Stays null until setDelList is called, so check for null before iterating.
     */
    private java.util.List<String> delList;
    private boolean isFromHuaWei;
    private String changedType;

    public int getSystemUpdateID()
    {
        return systemUpdateID;
    }

    public void setSystemUpdateID(int systemUpdateID)
    {
        this.systemUpdateID = systemUpdateID;
    }

    public java.util.List<String> getDelList()
    {
        return delList;
    }

    public void setDelList(java.util.List<String> delList)
    {
        this.delList = delList;
    }

    public boolean getIsFromHuaWei()
    {
        return isFromHuaWei;
    }

    public void setIsFromHuaWei(boolean isFromHuaWei)
    {
        this.isFromHuaWei = isFromHuaWei;
    }

    public String getChangedType()
    {
        return changedType;
    }

    public void setChangedType(String changedType)
    {
        this.changedType = changedType;
    }
}
