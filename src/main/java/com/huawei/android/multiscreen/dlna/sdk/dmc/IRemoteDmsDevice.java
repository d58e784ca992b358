/*
 * A remote media server, browsed through its media manager.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc;

public interface IRemoteDmsDevice extends IRemoteDevice
{
    IMediaManager getMediaManager();
}
