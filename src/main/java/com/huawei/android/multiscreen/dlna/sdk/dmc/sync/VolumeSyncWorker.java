/*
 * Reads and sets a renderer's volume through the native DLNA layer for the device id fixed at
 * construction. runSync does nothing, so volume is read only on request.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmc.sync;

import com.huawei.android.multiscreen.dlna.sdk.common.VolumeInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DLNAVolumeInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.huawei.android.multiscreen.dlna.sdk.util.DebugLog;

public class VolumeSyncWorker implements IVolumeSyncWorker {

    protected static final String TAG = "VolumeSyncWorker";

    protected ISyncWorkerManager manager;

    protected boolean isLastFailed = false;

    private VolumeInfo lastSucessValue = null;

    private int deviceId = -1;

    public VolumeSyncWorker(ISyncWorkerManager manager, int deviceId) {
        this.manager = manager;
        this.deviceId = deviceId;
    }

    @Override
    public VolumeInfo getLastValue() {
        return lastSucessValue;
    }

    @Override
    public VolumeInfo getVolumeInfo(int instanceId, int channel) {
        VolumeInfo result = null;
        DLNAVolumeInfo dmrResult = DlnaUniswitch.getInstance().dlnaApiDmcGetVolume(deviceId, instanceId, channel);
        if (dmrResult != null) {
            if (dmrResult.getReturnValue() == 0) {
                result = new VolumeInfo();
                result.setCurrentVolume(dmrResult.getCurrentVolume());
            }
        }
        return result;
    }

    @Override
    public void runSync(int instanceId) {
        // do nothing
    }

    @Override
    public boolean setVolume(int instanceId, int channel, int desiredVolume) {
        lastSucessValue = null;
        boolean result = false;
        if (DlnaUniswitch.getInstance().dlnaApiDmcSetVolume(deviceId, instanceId, channel, desiredVolume) == 0) {
            result = true;
        }
        DebugLog.d(TAG, "desiredVolume:" + desiredVolume + ",setVolume:" + result);
        return result;
    }

}
