/*
 * Fills in the UpgradePageFragment hooks for the OTA page with its own 2.4G fetch and its own
 * preference entry, serverOSversionMark24G. The current version always comes from one fixed drone
 * name, not from the last connected drone.
 */
package com.zennevio.drone.fragment.otaupgrade;

import com.zennevio.drone.R;
import com.zennevio.drone.bean.DobbyOSVersionInfo;
import com.zennevio.drone.fragment.UpgradePageFragment;
import com.zennevio.drone.fragment.ftpupgrade.DroneFTPUpdateUtils;
import com.zennevio.drone.fragment.ftpupgrade.DroneOSUpdateUtils;

/**
 * 「更多」中的影像模块（MARK 2.4G）OTA 升级页
 */
public class MoreOTAUpradeFragment extends UpgradePageFragment {

    public interface BackListener {
        void confirm();
    }

    @Override
    protected int getTitleRes() {
        return R.string.upgrade_ota;
    }

    @Override
    protected void checkServer() {
        DroneOSUpdateUtils.get24HZOSVersionInfoFromServer(getActivity());
    }

    @Override
    protected DobbyOSVersionInfo getPackageInfo() {
        return DroneFTPUpdateUtils.getServerOSVersionInfo("serverOSversionMark24G");
    }

    @Override
    protected long getCurrentVersion() {
        return DroneOSUpdateUtils.getLatestDobbyOSVersion("MARK");
    }

    public boolean handleOTABack(int type, final BackListener listener) {
        // Wraps the listener as a Runnable for handleBack, as the FTP page does; the boolean comes
        // straight from handleBack.
        return handleBack(type, new Runnable() {
            @Override
            public void run() {
                listener.confirm();
            }
        });
    }
}
