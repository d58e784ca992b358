package com.huawei.android.multiscreen.dlna.sdk.jni;

/** Stand-in for the native DLNA stack (not obtainable): a started file transfer. */
public class DLNAImportExportResourceInfo
{
    private int returnValue;
    private int transferID;

    public int getReturnValue()
    {
        return returnValue;
    }

    public void setReturnValue(int returnValue)
    {
        this.returnValue = returnValue;
    }

    public int getTransferID()
    {
        return transferID;
    }

    public void setTransferID(int transferID)
    {
        this.transferID = transferID;
    }
}
