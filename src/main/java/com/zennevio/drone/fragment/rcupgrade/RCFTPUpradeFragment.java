/*
 * Gives UpgradePageFragment no package: getPackageInfo returns null and the current version is 0.
 * checkServer sends no request and only resets a preference flag and posts an event, so the base
 * page always sees nothing to install.
 */
package com.zennevio.drone.fragment.rcupgrade;

import com.zennevio.drone.R;
import com.zennevio.drone.bean.DobbyOSVersionInfo;
import com.zennevio.drone.bean.EventCenter;
import com.zennevio.drone.fragment.UpgradePageFragment;
import com.zennevio.drone.utils.PrefsUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 「更多」中的遥控器固件（FTP）升级页。遥控器升级包的查询不在本工程中，此页只显示没有升级包。
 */
public class RCFTPUpradeFragment extends UpgradePageFragment {

    public interface BackListener {
        void confirm();
    }

    @Override
    protected int getTitleRes() {
        return R.string.upgrade_rc;
    }

    @Override
    protected void checkServer() {
        // 没有遥控器升级包：清掉红点标记并通知设置页重画
        PrefsUtils.put(getActivity(), "isShowRCFTPRedDot", false);
        EventBus.getDefault().post(new EventCenter(144));
    }

    @Override
    protected DobbyOSVersionInfo getPackageInfo() {
        return null;
    }

    @Override
    protected long getCurrentVersion() {
        return 0;
    }

    public boolean handleRCFTPBack(int type, final BackListener listener) {
        // Adapts BackListener to handleBack's Runnable and returns handleBack's result.
        return handleBack(type, new Runnable() {
            @Override
            public void run() {
                listener.confirm();
            }
        });
    }
}
