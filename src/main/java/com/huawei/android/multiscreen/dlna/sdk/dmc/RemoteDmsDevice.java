/*
 * Builds its media and TV managers lazily, on first request, from the device id that init set, so
 * init must come first. The getters are synchronized, so concurrent first calls share one
 * instance. The tuner and EPG flags are set from outside, read through volatile fields, and
 * default to false.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc;

/** A remote media server (DMS): its content is browsed and cached through its MediaManager. */
public class RemoteDmsDevice extends BaseRemoteDevice implements IRemoteDmsDevice
{
    private IMediaManager mediaManager;

    private ITVManager tvManager;

    private volatile boolean isSupportTUNER;

    private volatile boolean isSupportEPG;

    @Override
    public synchronized IMediaManager getMediaManager()
    {
        if (mediaManager == null)
        {
            // Built with the device id as it is at this moment; a later init does not update an
            // existing manager.
            mediaManager = new MediaManager(deviceId);
        }
        return mediaManager;
    }

    /** The tuner and scheduled recordings of a TV server (see canSupportTUNER). */
    public synchronized ITVManager getTVManager()
    {
        if (tvManager == null)
        {
            tvManager = new TVManager(deviceId);
        }
        return tvManager;
    }

    public void setIsSupportTUNER(boolean support)
    {
        isSupportTUNER = support;
    }

    public void setIsSupportEPG(boolean support)
    {
        isSupportEPG = support;
    }

    public boolean canSupportTUNER()
    {
        return isSupportTUNER;
    }

    public boolean canSupportEPG()
    {
        return isSupportEPG;
    }

    @Override
    public String toString()
    {
        return "RemoteDmsDevice [name=" + name + ", productType=" + productType + ", deviceId=" + deviceId
                + ", udn=" + udn + "]";
    }
}
