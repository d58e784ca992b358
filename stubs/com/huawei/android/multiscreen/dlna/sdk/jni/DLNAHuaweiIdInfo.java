package com.huawei.android.multiscreen.dlna.sdk.jni;

/** Stand-in for the native DLNA stack (not obtainable): the account id a renderer reports. */
public class DLNAHuaweiIdInfo
{
    private int returnValue;
    private String huaweiId;

    public int getReturnValue()
    {
        return returnValue;
    }

    public void setReturnValue(int returnValue)
    {
        this.returnValue = returnValue;
    }

    public String getHuaweiId()
    {
        return huaweiId;
    }

    public void setHuaweiId(String huaweiId)
    {
        this.huaweiId = huaweiId;
    }
}
