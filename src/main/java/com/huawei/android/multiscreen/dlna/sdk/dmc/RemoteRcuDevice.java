package com.huawei.android.multiscreen.dlna.sdk.dmc;

/** A remote TV that takes remote-control input (keys, text) through its RcuController. */
public class RemoteRcuDevice extends BaseRemoteDevice implements IRemoteRcuDevice
{
    private IRcuController rcuController;

    @Override
    public synchronized IRcuController getRcuController()
    {
        if (rcuController == null)
        {
            rcuController = new RcuController(deviceId);
        }
        return rcuController;
    }
}
