/*
 * Represents a remote media renderer on top of the base device fields. It asks the native DLNA
 * layer for its identifier on each call and creates a transport controller for its device id on
 * first use.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc;

import com.huawei.android.multiscreen.dlna.sdk.jni.DLNAHuaweiIdInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;

/**
 * DMR device class.
 */
public class RemoteDmrDevice extends BaseRemoteDevice implements IRemoteDmrDevice {

    private IDmcTransportController transportController;

    @Override
    public String getHuaweiId() {
        DLNAHuaweiIdInfo huaweiIdInfo = DlnaUniswitch.getInstance().dlnaApiDmcGetHuaweiId(deviceId, 0);
        // A null info object and a non-zero return value both yield null.
        if (huaweiIdInfo != null && huaweiIdInfo.getReturnValue() == 0) {
            return huaweiIdInfo.getHuaweiId();
        }
        return null;
    }

    @Override
    public IDmcTransportController getTransportController() {
        // Created on the first call and then reused for this device.
        if (transportController == null) {
            transportController = new DmcTransportController(getDeviceId());
        }
        return transportController;
    }

    @Override
    public String toString() {
        return "RemoteDmrDevice [name=" + name + ", productType=" + productType + ", deviceId=" + deviceId + ", udn="
                + udn + "]";
    }
}
