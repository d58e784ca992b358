/*
 * Fills in the UpgradePageFragment hooks for the drone OS: checkServer starts a fetch through
 * DroneOSUpdateUtils, getPackageInfo reads the package info that fetch stored, and
 * getCurrentVersion looks up the version for the last connected drone's name.
 */
package com.zennevio.drone.fragment.ftpupgrade;

import com.zennevio.drone.R;
import com.zennevio.drone.bean.DobbyOSVersionInfo;
import com.zennevio.drone.fragment.UpgradePageFragment;

/**
 * 「更多」中的飞机 OS（FTP）升级页
 */
public class MoreFTPUpradeFragment extends UpgradePageFragment {

    public interface BackListener {
        void confirm();
    }

    @Override
    protected int getTitleRes() {
        return R.string.upgrade_drone_os;
    }

    @Override
    protected void checkServer() {
        DroneOSUpdateUtils.getOSVersionInfoFromServer(getActivity());
    }

    @Override
    protected DobbyOSVersionInfo getPackageInfo() {
        return DroneFTPUpdateUtils.getServerOSVersionInfo();
    }

    @Override
    protected long getCurrentVersion() {
        return DroneOSUpdateUtils.getLatestDobbyOSVersion(DroneFTPUpdateUtils.getLatestDroneName());
    }

    /**
     * type 1 退出设置，2 切换页面；返回 true 表示由本页确认后再 confirm
     */
    public boolean handleFTPBack(int type, final BackListener listener) {
        // Adapts the caller's BackListener to the Runnable that handleBack takes and returns
        // handleBack's result unchanged.
        return handleBack(type, new Runnable() {
            @Override
            public void run() {
                listener.confirm();
            }
        });
    }
}
