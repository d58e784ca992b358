/*
 * Wraps one ETransportState so listeners receive an object; the state is null until set.
 */
package com.huawei.android.multiscreen.dlna.sdk.common;

public class TransportStateInfo
{
    private ETransportState transportState;

    public ETransportState getTransportState()
    {
        return transportState;
    }

    public void setTransportState(ETransportState transportState)
    {
        this.transportState = transportState;
    }
}
