/*
 * Renderer device holding a transport controller created with it and an identifier cached only
 * once the DlnaUniswitch bridge accepts it.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmr;

import com.huawei.android.multiscreen.dlna.sdk.dlnamanager.BaseDevice;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;

public class DmrDevice extends BaseDevice implements IDmrDevice {

    private String huaweiId = null;

    private IDmrTransportController dmrTransportController = new DmrTransportController();

    public DmrDevice() {
    }

    @Override
    public IDmrTransportController getDmrTransportController() {
        return dmrTransportController;
    }

    @Override
    public String getHuaweiId() {
        return huaweiId;
    }

    @Override
    public boolean setHuaweiId(String id) {
        boolean flag = false;
        // Only a return of 0 replaces the cached id; on failure getHuaweiId keeps returning the
        // previous value.
        int ret = DlnaUniswitch.getInstance().dlnaApiDmrSetHuaweiId(id);
        if (ret == 0) {
            huaweiId = id;
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }
}
