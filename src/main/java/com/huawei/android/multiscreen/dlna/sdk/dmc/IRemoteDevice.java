/*
 * What every found device exposes: its stack id, name, UDN, maker and product kind.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc;

public interface IRemoteDevice
{
    int getDeviceId();
    String getName();
    String getUDN();
    String getManufacturer();
    com.huawei.android.multiscreen.dlna.sdk.dlnamanager.EDlnaProductType getProductType();
}
