/*
 * Carries one upload progress report. The transferred length and the total are kept as strings,
 * not numbers, so a consumer must parse them itself; the status is an ETransferProgressInfo value.
 */
package com.huawei.android.multiscreen.dlna.sdk.common;

public class DlnaUploadTransferProgressInfo
{
    /**
     * Kept as text and null until set, so guard the parse against null and non-digits.
     */
    private String transferLength;
    private String transferTotal;
    private ETransferProgressInfo transferStatus;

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

    public ETransferProgressInfo getTransferStatus()
    {
        return transferStatus;
    }

    public void setTransferStatus(ETransferProgressInfo transferStatus)
    {
        this.transferStatus = transferStatus;
    }
}
