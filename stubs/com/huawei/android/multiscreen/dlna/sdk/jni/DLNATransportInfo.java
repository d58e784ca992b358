package com.huawei.android.multiscreen.dlna.sdk.jni;

/** Stand-in for the native DLNA stack (not obtainable): AVTransport GetTransportInfo result. */
public class DLNATransportInfo
{
    private int returnValue;
    private DLNATransportState tranState;

    public int getReturnValue()
    {
        return returnValue;
    }

    public void setReturnValue(int returnValue)
    {
        this.returnValue = returnValue;
    }

    public DLNATransportState getTranState()
    {
        return tranState;
    }

    public void setTranState(DLNATransportState tranState)
    {
        this.tranState = tranState;
    }
}
