package com.huawei.android.multiscreen.dlna.sdk.jni;

/** Stand-in for the native DLNA stack (not obtainable): GetTransferProgress result (decimal byte counts and a status word). */
public class DLNATransferProgressInfo
{
    private int returnValue;
    private String transferLength;
    private String transferTotal;
    private String transferStatus;

    public int getReturnValue()
    {
        return returnValue;
    }

    public void setReturnValue(int returnValue)
    {
        this.returnValue = returnValue;
    }

    public String getTransferLength()
    {
        return transferLength;
    }

    public void setTransferLength(String transferLength)
    {
        this.transferLength = transferLength;
    }

    public String getTransferTotal()
    {
        return transferTotal;
    }

    public void setTransferTotal(String transferTotal)
    {
        this.transferTotal = transferTotal;
    }

    public String getTransferStatus()
    {
        return transferStatus;
    }

    public void setTransferStatus(String transferStatus)
    {
        this.transferStatus = transferStatus;
    }
}
