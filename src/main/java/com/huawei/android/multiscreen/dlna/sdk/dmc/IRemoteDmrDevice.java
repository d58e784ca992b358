/*
 * A remote renderer: its transport controller and one more id string.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc;

public interface IRemoteDmrDevice extends IRemoteDevice
{
    IDmcTransportController getTransportController();
    String getHuaweiId();
}
