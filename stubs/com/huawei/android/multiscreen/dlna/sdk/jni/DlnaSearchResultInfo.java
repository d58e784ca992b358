package com.huawei.android.multiscreen.dlna.sdk.jni;

/** Stand-in for the native DLNA stack (not obtainable): result of a ContentDirectory Search: the DIDL-Lite page, its item count, the total match count and the server's SystemUpdateID. */
public class DlnaSearchResultInfo
{
    private String searchResult;
    private int resultCount;
    private int mediaTotalCount;
    private int systemUpdateId;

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

    public int getSystemUpdateId()
    {
        return systemUpdateId;
    }

    public void setSystemUpdateId(int systemUpdateId)
    {
        this.systemUpdateId = systemUpdateId;
    }
}
