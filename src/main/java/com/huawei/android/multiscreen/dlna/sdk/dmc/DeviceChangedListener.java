/*
 * Told when a remote device joins or leaves, and given that device's object.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc;

public interface DeviceChangedListener
{
    void onDeviceUp(IRemoteDevice d);
    void onDeviceDown(IRemoteDevice d);
}
