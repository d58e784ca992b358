/*
 * A remote device that takes remote-control input through its controller.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc;

public interface IRemoteRcuDevice extends IRemoteDevice
{
    IRcuController getRcuController();
}
