package com.huawei.android.multiscreen.dlna.sdk.jni;

/** Stand-in for the native DLNA stack (not obtainable): one page of scheduled recordings (srs XML) with its counts. */
public class DlnaBrowseRecordResultInfo
{
    private String searchResult;
    private int resultCount;
    private int mediaTotalCount;

    public String getSearchResult()
    {
        return searchResult;
    }

    public void setSearchResult(String searchResult)
    {
        this.searchResult = searchResult;
    }

    public int getResultCount()
    {
        return resultCount;
    }

    public void setResultCount(int resultCount)
    {
        this.resultCount = resultCount;
    }

    public int getMediaTotalCount()
    {
        return mediaTotalCount;
    }

    public void setMediaTotalCount(int mediaTotalCount)
    {
        this.mediaTotalCount = mediaTotalCount;
    }
}
