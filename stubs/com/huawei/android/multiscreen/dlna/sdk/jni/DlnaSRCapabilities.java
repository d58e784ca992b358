package com.huawei.android.multiscreen.dlna.sdk.jni;

/** Stand-in for the native DLNA stack (not obtainable): the ScheduledRecording capabilities of a server. */
public class DlnaSRCapabilities
{
    private String sortCapabilities;
    private String searchCapabilities;

    public String getSortCapabilities()
    {
        return sortCapabilities;
    }

    public void setSortCapabilities(String sortCapabilities)
    {
        this.sortCapabilities = sortCapabilities;
    }

    public String getSearchCapabilities()
    {
        return searchCapabilities;
    }

    public void setSearchCapabilities(String searchCapabilities)
    {
        this.searchCapabilities = searchCapabilities;
    }
}
