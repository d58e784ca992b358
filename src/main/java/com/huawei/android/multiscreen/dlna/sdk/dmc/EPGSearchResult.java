/*
 * Carries one page of programme entries. The two counts are set separately from the list. The list
 * starts empty but is replaced by reference in setEPGMediaInfoList, so the caller and this object
 * share it.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc;

/** One page of EPG programmes with the server's counts. */
public class EPGSearchResult
{
    private int resultCount;
    private int ePGMediaTotalCount;
    private java.util.List<com.huawei.android.multiscreen.dlna.sdk.common.EPGMediaInfo> ePGMediaInfoList = new java.util.ArrayList<com.huawei.android.multiscreen.dlna.sdk.common.EPGMediaInfo>();

    public int getResultCount()
    {
        return resultCount;
    }

    public void setResultCount(int resultCount)
    {
        this.resultCount = resultCount;
    }

    public int getEPGMediaTotalCount()
    {
        return ePGMediaTotalCount;
    }

    public void setEPGMediaTotalCount(int ePGMediaTotalCount)
    {
        this.ePGMediaTotalCount = ePGMediaTotalCount;
    }

    public java.util.List<com.huawei.android.multiscreen.dlna.sdk.common.EPGMediaInfo> getEPGMediaInfoList()
    {
        return ePGMediaInfoList;
    }

    /**
     * A null argument is stored as it is, so getEPGMediaInfoList can then return null.
     */
    public void setEPGMediaInfoList(java.util.List<com.huawei.android.multiscreen.dlna.sdk.common.EPGMediaInfo> ePGMediaInfoList)
    {
        this.ePGMediaInfoList = ePGMediaInfoList;
    }
}
