/*
 * Runs a settings screen with five tabs (calibrate, fly control, camera, connection, others) whose
 * fragments share one container, plus sub-pages (modify wifi, RC mode, wifi list, connect wifi,
 * input password) that show a back arrow. Each switch builds one transaction: hideAllFragments
 * hides every fragment created so far, then the target is added on first use or shown again.
 * clickedIndex, currentFragmentIndex and the title view's tag record which tab is current and
 * where the back arrow leads. The back key and the exit icon both go through handleExitRequest,
 * which lets a running calibration or upgrade page ask for confirmation before finish. Event-bus
 * events enable or dim tabs and refresh the upgrade red dot.
 */
package com.zennevio.drone.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennevio.drone.MyApplication;
import com.zennevio.drone.R;
import com.zennevio.drone.common.config.AppConfig;
import com.zennevio.drone.DroneConnectionState;
import com.zennevio.drone.activity.BaseActivity;
import com.zennevio.drone.bean.EventCenter;
import com.zennevio.drone.bean.ZOWarningMdel;
import com.zennevio.drone.fragment.devicefagment.CalibrationFragment;
import com.zennevio.drone.fragment.devicefagment.Remote_ControlFragment;
import com.zennevio.drone.fragment.devicefagment.SettingsCameraFragment;
import com.zennevio.drone.fragment.devicefagment.SettingsConnectFragment;
import com.zennevio.drone.fragment.devicefagment.SettingsConnectWifiFragment;
import com.zennevio.drone.fragment.devicefagment.SettingsDroneFragment;
import com.zennevio.drone.fragment.devicefagment.SettingsInputPWFragment;
import com.zennevio.drone.fragment.devicefagment.SettingsModifyWifiFragment;
import com.zennevio.drone.fragment.devicefagment.SettingsMoreFragment;
import com.zennevio.drone.fragment.devicefagment.SettingsRCFragment;
import com.zennevio.drone.fragment.devicefagment.SettingsWifiListFragment;
import com.zennevio.drone.fragment.ftpupgrade.DroneFTPUpdateUtils;
import com.zennevio.drone.fragment.ftpupgrade.MoreFTPUpradeFragment;
import com.zennevio.drone.fragment.otaupgrade.MoreOTAUpradeFragment;
import com.zennevio.drone.fragment.rcupgrade.RCFTPUpradeFragment;
import com.zennevio.drone.manager.EventStatManager;
import com.zennevio.drone.utils.LogUtils;
import com.zennevio.drone.utils.PrefsUtils;
import com.zennevio.drone.utils.FlyStateUtils;
import com.zennevio.drone.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import me.lxw.dtl.layout.DynamicLayoutInflater;

/**
 * Subclasses supply getSettingsType and onFragmentChanged. onFragmentChanged runs at the end of
 * every showFragment, after the transaction has been committed.
 */
public abstract class DeviceSettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These fields are filled by the generated binder when ButterKnife.bind runs in onCreate, and
     * are nulled again in onDestroy.
     */
    @Bind(R.id.fm_container)
    FrameLayout fmContainer;
    @Bind(R.id.device_setting_fragment_title)
    TextView deviceSettingFragmentTitle;
    @Bind(R.id.device_setting_exit)
    ImageView deviceSettingExit;
    @Bind(R.id.iv_other_dot)
    ImageView ivOtherDot;
    @Bind(R.id.rb_settings_new_compass)
    RelativeLayout rbSettingsNewCompass;
    @Bind(R.id.rb_settings_new_camera)
    RelativeLayout rbSettingsNewCamera;
    @Bind(R.id.rb_settings_new_connect)
    RelativeLayout rbSettingsNewConnect;
    @Bind(R.id.rb_settings_new_drone)
    RelativeLayout rbSettingsNewDrone;
    @Bind(R.id.rb_settings_new_more)
    RelativeLayout rbSettingsNewMore;
    @Bind(R.id.iv_new_compass)
    ImageView ivNewCompass;
    @Bind(R.id.iv_new_rc)
    ImageView ivNewConnect;
    @Bind(R.id.iv_new_more)
    ImageView ivNewMore;
    @Bind(R.id.iv_settings)
    ImageView ivSettings;
    @Bind(R.id.iv_back)
    ImageView mIvBack;
    private MyApplication app;
    private FragmentManager fragmentManager;

    private final String compassTag = "tag_fragment_settings_compass";
    private final String cameraTag = "tag_fragment_settings_camera";
    private final String rcTag = "tag_fragment_settings_rc";

    private final String settingTag = "tag_fragment_settings_setting";
    private final String moreTag = "tag_fragment_settings_more";
    private final String wifiTag = "tag_fragment_settings_wifi";
    private final String rcModeTag = "tag_fragment_settings_rc_mode";
    private final String wifiListTag = "tag_fragment_settings_wifi_list";
    private final String inputPwTag = "tag_fragment_settings_input_pw";

    /**
     * Holds the page chosen by the last click. Values 0 to 4 are tabs. The value 5 is only reached
     * when the back arrow reads the title tag 5 set by showConnectWifi or showInputPwFragment.
     */
    private int clickedIndex;
    /**
     * Starts at -1 so that the first mode event carrying a different value is applied.
     */
    private int lastDroneMode = -1;
    /**
     * Static, so the flag is shared by every instance of this activity. refreshDroneSettings sets
     * it to true just before it sends a command.
     */
    public static boolean pendingRefresh;
    /**
     * Stays -1 until the first showFragment call. Sub-pages do not change it, so it keeps the tab
     * they were opened from.
     */
    private int currentFragmentIndex = -1;
    private boolean flyStateReady = true;
    /**
     * A sub-page index for the More tab, read from the intent and handed to the first
     * SettingsMoreFragment only.
     */
    private int otherFragmentIndex = -1;
    /**
     * The order is compass, drone, camera, connect, more, which matches the showFragment indices 0
     * to 4. It is not the order in which the fields are declared.
     */
    private List<View> tabViews = new ArrayList<>();
    public CalibrationFragment calibrationFragment;
    public SettingsDroneFragment droneFragment;
    public SettingsCameraFragment cameraFragment;
    public SettingsConnectFragment connectFragment;
    public SettingsMoreFragment moreFragment;
    public SettingsModifyWifiFragment modifyWifiFragment;
    public SettingsModifyWifiFragment modifyRcWifiFragment;
    public SettingsRCFragment rcModeFragment;
    public SettingsWifiListFragment wifiListFragment;
    public SettingsConnectWifiFragment connectWifiFragment;
    public SettingsInputPWFragment inputPwFragment;

    /**
     * Switches to tab index in a single transaction. It records the index as both current and
     * clicked, marks the tab selected, hides everything, creates or shows the target, re-applies
     * the lock rules and then commits. When isMoreBack is true the More fragment is removed and
     * its field nulled, so the next visit builds a fresh one. For example, confirming an upgrade
     * exit after tapping camera runs showFragment(2, true): More is removed and camera is shown.
     */
    private void showFragment(int index, boolean isMoreBack) {
        currentFragmentIndex = index;
        clickedIndex = index;
        updateTabSelection(index);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragments(transaction);
        // The removal happens after hideAllFragments has queued a hide for the same fragment. Both
        // steps sit in one transaction, so the fragment ends up removed.
        if (moreFragment != null && isMoreBack) {
            transaction.remove(moreFragment);
            moreFragment = null;
        }

        switch (index) {
            case 0:
                highlightCalibrateTab();
                deviceSettingFragmentTitle.setText(ToastUtils.getString(R.string.calibrate));
                if (calibrationFragment == null) {
                    calibrationFragment = new CalibrationFragment();
                    transaction.add(R.id.fm_container, calibrationFragment, compassTag);
                } else {
                    transaction.show(calibrationFragment);
                }
                break;
            case 1:
                highlightDroneTab();
                deviceSettingFragmentTitle.setText(ToastUtils.getString(R.string.setting_fly_control));
                if (droneFragment == null) {
                    droneFragment = new SettingsDroneFragment();
                    transaction.add(R.id.fm_container, droneFragment, settingTag);
                } else {
                    transaction.show(droneFragment);
                }
                break;
            case 2:
                highlightCameraTab();
                deviceSettingFragmentTitle.setText(ToastUtils.getString(R.string.take_photos_control));
                if (cameraFragment == null) {
                    cameraFragment = new SettingsCameraFragment();
                    transaction.add(R.id.fm_container, cameraFragment, cameraTag);
                } else {
                    transaction.show(cameraFragment);
                }
                break;
            case 3:
                highlightConnectTab();
                deviceSettingFragmentTitle.setText(ToastUtils.getString(R.string.conn_setting));
                if (connectFragment == null) {
                    connectFragment = new SettingsConnectFragment();
                    transaction.add(R.id.fm_container, connectFragment, rcTag);
                } else {
                    transaction.show(connectFragment);
                }
                break;
            case 4:
                highlightMoreTab();
                deviceSettingFragmentTitle.setText(ToastUtils.getString(R.string.others));
                if (moreFragment == null) {
                    moreFragment = new SettingsMoreFragment();
                    // The intent's sub-page index is used once and then reset to -1. Later
                    // recreations of More, for example after isMoreBack, open at its default page.
                    if (otherFragmentIndex != -1) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("otherWhichFragment", otherFragmentIndex);
                        moreFragment.setArguments(bundle);
                        otherFragmentIndex = -1;
                    }
                    transaction.add(R.id.fm_container, moreFragment, moreTag);
                } else {
                    transaction.show(moreFragment);
                }
                break;
            default:
                break;
        }
        updateNewBadges();
        // Committing with state loss allowed avoids an exception when the activity's state has
        // already been saved. onCreate discards the saved fragment state in any case.
        transaction.commitAllowingStateLoss();
        onFragmentChanged();
    }

    /**
     * 碎片切换的时候 隐藏其他碎片
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        // Each null check skips fragments that were never created. Sub-page fragments are hidden
        // here too, so opening any tab also closes an open sub-page.
        if (calibrationFragment != null) {
            transaction.hide(calibrationFragment);
        }
        if (cameraFragment != null) {
            transaction.hide(cameraFragment);
        }
        if (rcModeFragment != null) {
            transaction.hide(rcModeFragment);
        }
        if (droneFragment != null) {
            transaction.hide(droneFragment);
        }
        if (moreFragment != null) {
            transaction.hide(moreFragment);
        }
        if (modifyWifiFragment != null) {
            transaction.hide(modifyWifiFragment);
        }
        if (modifyRcWifiFragment != null) {
            transaction.hide(modifyRcWifiFragment);
        }
        if (connectFragment != null) {
            transaction.hide(connectFragment);
        }
        if (wifiListFragment != null) {
            transaction.hide(wifiListFragment);
        }

        if (inputPwFragment != null) {
            transaction.hide(inputPwFragment);
        }

        if (connectWifiFragment != null) {
            transaction.hide(connectWifiFragment);
        }
    }

    private void setTabBackgrounds(Drawable compass, Drawable camera, Drawable connect, Drawable drone,
                                   Drawable more) {
        rbSettingsNewCompass.setBackground(compass);
        rbSettingsNewCamera.setBackground(camera);
        rbSettingsNewConnect.setBackground(connect);
        rbSettingsNewDrone.setBackground(drone);
        rbSettingsNewMore.setBackground(more);
    }

    /**
     * For a RelativeLayout the alpha and enabled flag go to its direct children only, and the
     * layout's own alpha stays unchanged. Any other view takes the alpha itself. In both cases the
     * view's own enabled flag is set last.
     */
    private void setViewAlphaEnabled(View view, float alpha, boolean enabled) {
        if (view instanceof RelativeLayout) {
            RelativeLayout layout = (RelativeLayout) view;
            int count = layout.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = layout.getChildAt(i);
                child.setAlpha(alpha);
                child.setEnabled(enabled);
            }
        } else {
            view.setAlpha(alpha);
        }
        view.setEnabled(enabled);
    }

    private void setImageDimmed(ImageView imageView, boolean dimmed) {
        // Dimmed images are drawn at half opacity, and undimmed ones are restored to full opacity.
        imageView.setAlpha(dimmed ? 0.5f : 1.0f);
    }

    /**
     * Only the enabled flag changes here. The icon alpha that updateNewBadges sets is left as it
     * is.
     */
    private void setTabsEnabled(boolean enabled) {
        rbSettingsNewCompass.setEnabled(enabled);
        rbSettingsNewCamera.setEnabled(enabled);
        rbSettingsNewConnect.setEnabled(enabled);
        rbSettingsNewDrone.setEnabled(enabled);
        rbSettingsNewMore.setEnabled(enabled);
    }

    /**
     * Selects the entry at selectIndex and deselects the rest. An index with no tab, such as -1,
     * leaves all five tabs unselected.
     */
    private void updateTabSelection(int selectIndex) {
        LogUtils.debug("selectIndex", "selectIndex = " + selectIndex);
        for (int n = tabViews.size() - 1; n >= 0; n--) {
            LogUtils.debug("selectIndex", "n = " + n);// 4\3\2\1\0
            if (n == selectIndex) {
                tabViews.get(n).setSelected(true);
            } else {
                tabViews.get(n).setSelected(false);
            }
        }
    }

    /**
     * Must run after ButterKnife.bind because it uses the bound fields. It picks the first tab
     * from the intent's "deviceWhichFragment" extra. Without that extra it picks camera (2) when
     * the drone is disconnected or settings are locked, and calibrate (0) when the drone is
     * connected and unlocked. For example, connected with settingsLocked true leads to
     * showFragment(2, false).
     */
    private void initView() {
        updateOtherRedDot();
        rbSettingsNewCompass.setOnClickListener(this);
        rbSettingsNewCamera.setOnClickListener(this);
        rbSettingsNewConnect.setOnClickListener(this);
        rbSettingsNewDrone.setOnClickListener(this);
        rbSettingsNewMore.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        // Must be assigned before any showFragment call below, because every switch begins a
        // transaction on it.
        fragmentManager = getFragmentManager();
        tabViews.add(findViewById(R.id.rb_settings_new_compass));
        tabViews.add(findViewById(R.id.rb_settings_new_drone));
        tabViews.add(findViewById(R.id.rb_settings_new_camera));
        tabViews.add(findViewById(R.id.rb_settings_new_connect));
        tabViews.add(findViewById(R.id.rb_settings_new_more));

        Intent intent = getIntent();
        if ("MARK".equals(AppConfig.droneType)) {
        }
        int deviceWhichFragmentNum = intent.getIntExtra("deviceWhichFragment", -1);
        otherFragmentIndex = intent.getIntExtra("otherWhichFragment", -1);

        if (deviceWhichFragmentNum == -1) {
            if (AppConfig.droneConnected) {
                if (AppConfig.settingsLocked) {
                    deviceWhichFragmentNum = 2;
                    showFragment(deviceWhichFragmentNum, false);
                } else {
                    if ("MARK".equals(AppConfig.droneType)) {
                    }
                    showFragment(0, false);
                }
            } else {
                deviceWhichFragmentNum = 2;
                showFragment(deviceWhichFragmentNum, false);
            }
        } else {
            showFragment(deviceWhichFragmentNum, false);
        }
        // Applied again after the first tab has been shown. showFragment already called it, but
        // this keeps the lock state current once setup has finished.
        updateNewBadges();
    }

    private boolean handleWifiListBack() {
        // 在手遥Wifi 输入密码界面，再点 密码输入界面返回按钮，就回到 手遥Wifi列表界面
        if (clickedIndex == 5) {
            showWifiList();
            return true;
        }
        return false;
    }

    /**
     * Only acts while the More tab is current. Inner page 0 is the FTP upgrade, 1 is OTA and 2 is
     * the RC FTP upgrade. The code passed to the handler is 2, while handleExitRequest passes 1.
     * If the handler returns false, the switch to clickedIndex happens at once and More is kept.
     * Otherwise the switch happens only when confirm runs, and then More is removed. Returns true
     * whenever one of these upgrade pages exists, which consumes the click.
     */
    private boolean handleUpgradeBack() {
        if (currentFragmentIndex != 4 || moreFragment == null) {
            return false;
        }
        if (moreFragment.getCurrentIndex() == 0 && moreFragment.getMoreFTPUpgradeFragment() != null) {
            if (!moreFragment.getMoreFTPUpgradeFragment().handleFTPBack(2, new MoreFTPUpradeFragment.BackListener() {
                @Override
                public void confirm() {
                    showFragment(clickedIndex, true);
                }
            })) {
                showFragment(clickedIndex, false);
            }
            return true;
        }
        if (moreFragment.getCurrentIndex() == 1 && moreFragment.getMoreOTAUpradeFragment() != null) {
            if (!moreFragment.getMoreOTAUpradeFragment().handleOTABack(2, new MoreOTAUpradeFragment.BackListener() {
                @Override
                public void confirm() {
                    showFragment(clickedIndex, true);
                }
            })) {
                showFragment(clickedIndex, false);
            }
            return true;
        }
        if (moreFragment.getCurrentIndex() == 2 && moreFragment.getMoreRCFTPUpgradeFragment() != null) {
            if (!moreFragment.getMoreRCFTPUpgradeFragment().handleRCFTPBack(2, new RCFTPUpradeFragment.BackListener() {
                @Override
                public void confirm() {
                    showFragment(clickedIndex, true);
                }
            })) {
                showFragment(clickedIndex, false);
            }
            return true;
        }
        return false;
    }

    /**
     * Checks run in a fixed order. A remote-control calibration in progress takes priority
     * whatever tab is shown, and finish waits for its confirm. Tabs 0 to 2 finish at once. Tab 3
     * with the back arrow visible behaves like a tap on the arrow. On tab 4 an upgrade page can
     * hold the exit until its confirm. Anything else finishes. Sub-pages do not change
     * currentFragmentIndex, so the RC mode page opened from tab 1 finishes directly.
     */
    private void handleExitRequest() {
        if (calibrationFragment != null && calibrationFragment.getRemote_controlFragment() != null && calibrationFragment.getRemote_controlFragment().isCalibrateing()) {
            calibrationFragment.getRemote_controlFragment().handleCalibrateBack(new Remote_ControlFragment.BackListener() {
                @Override
                public void confirm() {
                    calibrationFragment.getRemote_controlFragment().remoeCallback();
                    finish();
                }
            });
            return;
        }
        if (currentFragmentIndex == 0 || currentFragmentIndex == 1 || currentFragmentIndex == 2) {
            finish();
            return;
        }
        if (currentFragmentIndex == 3) {
            if (mIvBack.getVisibility() == View.VISIBLE) {
                // A wifi sub-page reached from the connection tab leaves the arrow visible, so
                // back returns to the tab instead of closing the screen.
                onClick(mIvBack);
            } else {
                finish();
            }
            return;
        }
        if (currentFragmentIndex == 4 && moreFragment != null) {
            if (moreFragment.getCurrentIndex() == 0 && moreFragment.getMoreFTPUpgradeFragment() != null) {
                moreFragment.getMoreFTPUpgradeFragment().handleFTPBack(1, new MoreFTPUpradeFragment.BackListener() {
                    @Override
                    public void confirm() {
                        finish();
                    }
                });
                return;
            }
            if (moreFragment.getCurrentIndex() == 1 && moreFragment.getMoreOTAUpradeFragment() != null) {
                moreFragment.getMoreOTAUpradeFragment().handleOTABack(1, new MoreOTAUpradeFragment.BackListener() {
                    @Override
                    public void confirm() {
                        finish();
                    }
                });
                return;
            }
            if (moreFragment.getCurrentIndex() == 2 && moreFragment.getMoreRCFTPUpgradeFragment() != null) {
                moreFragment.getMoreRCFTPUpgradeFragment().handleRCFTPBack(1, new RCFTPUpradeFragment.BackListener() {
                    @Override
                    public void confirm() {
                        finish();
                    }
                });
                return;
            }
        }
        finish();
    }

    private void highlightCalibrateTab() {
        setTabBackgrounds(getSelectedBackground(), getTransparentBackground(), getTransparentBackground(),
                getTransparentBackground(), getTransparentBackground());
    }

    private void highlightCameraTab() {
        setTabBackgrounds(getTransparentBackground(), getSelectedBackground(), getTransparentBackground(),
                getTransparentBackground(), getTransparentBackground());
    }

    private void highlightConnectTab() {
        setTabBackgrounds(getTransparentBackground(), getTransparentBackground(), getSelectedBackground(),
                getTransparentBackground(), getTransparentBackground());
    }

    private void highlightDroneTab() {
        setTabBackgrounds(getTransparentBackground(), getTransparentBackground(), getTransparentBackground(),
                getSelectedBackground(), getTransparentBackground());
    }

    private void highlightMoreTab() {
        setTabBackgrounds(getTransparentBackground(), getTransparentBackground(), getTransparentBackground(),
                getTransparentBackground(), getSelectedBackground());
    }

    /**
     * The drawable is fetched anew on each call, so each of the five tabs is given its own object.
     */
    private Drawable getSelectedBackground() {
        return ToastUtils.getContext().getResources().getDrawable(R.drawable.rect_blue_bg);
    }

    private Drawable getTransparentBackground() {
        return ToastUtils.getContext().getResources().getDrawable(R.drawable.rect_transparent_bg);
    }

    /**
     * Three rules are applied in order, and later rules override earlier ones. connectLocked
     * disables connect and more, and settingsLocked also disables compass. With the drone
     * disconnected, compass is re-enabled, the drone tab is disabled and connect follows
     * DroneConnectionState.connected. For example, disconnected with settings locked and that flag
     * true leaves compass and connect enabled, while drone and more are disabled. Nothing here
     * re-enables drone or more; setTabsEnabled(true) does that.
     */
    private void updateNewBadges() {
        if (AppConfig.connectLocked) {
            rbSettingsNewConnect.setEnabled(false);
            setImageDimmed(ivNewConnect, true);
            rbSettingsNewMore.setEnabled(false);
            setImageDimmed(ivNewMore, true);
        }

        if (AppConfig.settingsLocked) {
            rbSettingsNewCompass.setEnabled(false);
            setImageDimmed(ivNewCompass, true);
            rbSettingsNewConnect.setEnabled(false);
            setImageDimmed(ivNewConnect, true);
            rbSettingsNewMore.setEnabled(false);
            setImageDimmed(ivNewMore, true);
        }

        if (!AppConfig.droneConnected) {
            rbSettingsNewCompass.setEnabled(true);
            setImageDimmed(ivNewCompass, false);
            rbSettingsNewDrone.setEnabled(false);
            // The drone tab's icon field is ivSettings, so that is the one dimmed here.
            setImageDimmed(ivSettings, true);
            if (DroneConnectionState.connected) {
                rbSettingsNewConnect.setEnabled(true);
                setImageDimmed(ivNewConnect, false);
            } else {
                rbSettingsNewConnect.setEnabled(false);
                setImageDimmed(ivNewConnect, true);
            }
        }
    }

    /**
     * Shows the dot when any of three flags is set. The OS flag's preference key depends on the
     * latest drone name, and an unrecognised name counts as false. The preferences are read before
     * the null check, and the check returns early once unbind has nulled ivOtherDot.
     */
    private void updateOtherRedDot() {
        // 1.无人机OS/FTP包
        boolean isNeedDroneUpgrade = DroneFTPUpdateUtils.isShowFTPUpgradeRedDot();
        // 2.无人机OS/FTP包
        boolean isNeedDroneOSUpgrade;
        if ("TAKE".equals(DroneFTPUpdateUtils.getLatestDroneName())) {
            isNeedDroneOSUpgrade = (boolean) PrefsUtils.get(this, "isShowOSRedDotTake", false);
        } else if ("HESPER".equals(DroneFTPUpdateUtils.getLatestDroneName())) {
            isNeedDroneOSUpgrade = (boolean) PrefsUtils.get(this, "isShowOSRedDotHesper", false);
        } else if("MARK".equals(DroneFTPUpdateUtils.getLatestDroneName())){
            isNeedDroneOSUpgrade = (boolean) PrefsUtils.get(this, "isShowOSRedDotMark", false);
        }else {
            isNeedDroneOSUpgrade = false;
        }
        //3.遥控器FTP包
        boolean isNeedRCUpgrade = (boolean) PrefsUtils.get(ToastUtils.getContext(), "isShowRCFTPRedDot", false);

        if (ivOtherDot == null) {
            return;
        }
        if (isNeedDroneUpgrade || isNeedDroneOSUpgrade || isNeedRCUpgrade) {
            ivOtherDot.setVisibility(View.VISIBLE);
        } else {
            ivOtherDot.setVisibility(View.GONE);
        }
    }

    /**
     * app is set in onCreate, so this must only be called after that. The flag is raised before
     * the command is sent.
     */
    public void refreshDroneSettings(int commandType) {
        pendingRefresh = true;
        app.droneManager.sendCommand(1, commandType);
    }

    @OnClick(R.id.device_setting_exit)
    public void exit() {
        handleExitRequest();
    }

    public abstract int getSettingsType();

    /**
     * currentTabIndex 1 opens the drone wifi page and 2 opens the RC wifi page. Both use
     * SettingsModifyWifiFragment with a different mode. Any other value still hides everything and
     * sets the RC title, but shows no page. fragmentTag is stored as the title's tag, and the back
     * arrow returns to that tab. setDeviceMode runs right after add, before the commit, with the
     * fragment's own mode field.
     */
    public void showModifyWifiFragment(int fragmentTag, int currentTabIndex) {
        mIvBack.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragments(transaction);
        deviceSettingFragmentTitle.setText(ToastUtils.getString(currentTabIndex == 1 ? R.string.setting_modify_drone_wifi : R.string.setting_modify_rc_wifi));
        deviceSettingFragmentTitle.setTag(fragmentTag);
        if (currentTabIndex == 1) {
            if (modifyWifiFragment == null) {
                modifyWifiFragment = new SettingsModifyWifiFragment();
                transaction.add(R.id.fm_container, modifyWifiFragment, wifiTag);
            } else {
                transaction.show(modifyWifiFragment);
            }
            modifyWifiFragment.setDeviceMode(modifyWifiFragment.droneMode);
        } else if (currentTabIndex == 2) {
            if (modifyRcWifiFragment == null) {
                modifyRcWifiFragment = new SettingsModifyWifiFragment();
                transaction.add(R.id.fm_container, modifyRcWifiFragment, wifiTag);
            } else {
                transaction.show(modifyRcWifiFragment);
            }
            modifyRcWifiFragment.setDeviceMode(modifyRcWifiFragment.rCMode);
        }
        transaction.commitAllowingStateLoss();
    }

    public abstract void onFragmentChanged();

    @Override
    public void onClick(View view) {
        // Maps the tapped view to a page index. The back arrow hides itself and takes its target
        // from the title tag, or 0 when no tag has been set. For example, the wifi list sets tag
        // 3, so the arrow leads back to the connection tab.
        switch (view.getId()) {
            case R.id.rb_settings_new_compass:
                clickedIndex = 0;
                break;
            case R.id.rb_settings_new_drone:
                clickedIndex = 1;
                break;
            case R.id.rb_settings_new_camera:
                clickedIndex = 2;
                break;
            case R.id.rb_settings_new_connect:
                clickedIndex = 3;
                break;
            case R.id.rb_settings_new_more:
                clickedIndex = 4;
                break;
            case R.id.iv_back:
                mIvBack.setVisibility(View.GONE);
                clickedIndex = deviceSettingFragmentTitle.getTag() == null ? 0
                        : (Integer) deviceSettingFragmentTitle.getTag();
                break;
            default:
                break;
        }
        // Clicking the tab already shown does nothing unless a sub-page is open. The back arrow is
        // let through, because its target can equal the current tab (e.g. wifi list tagged 3 while
        // tab 3 is current).
        if (currentFragmentIndex == clickedIndex && view.getId() != R.id.iv_back
                && mIvBack.getVisibility() != View.VISIBLE) {
            return;
        }
        // This runs for every click that gets past the guard, so while an upgrade page is open
        // under More each tap is first offered to that page.
        if (handleUpgradeBack()) {
            return;
        }
        if (handleWifiListBack()) {
            return;
        }
        // The arrow is hidden because showFragment leaves every sub-page and shows a top-level
        // tab.
        mIvBack.setVisibility(View.GONE);
        showFragment(clickedIndex, false);
    }

    /**
     * A hook that runs last in onCreate, after the views and first tab exist. It receives the
     * saved state, which is null on a fresh start.
     */
    public void onRestoreData(Bundle intent) {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Clearing the platform and support fragment-state entries before super.onCreate stops old
        // fragments from being restored. The fragment fields start out null, so every page is
        // rebuilt through the normal add path.
        if (savedInstanceState != null) {
            savedInstanceState.putParcelable("android:support:fragments", null);
            savedInstanceState.putParcelable("android:fragments", null);
        }
        super.onCreate(savedInstanceState);
        LogUtils.info("%DeviceSettingsActivity%", " 生命周期-onCreate");
        app = MyApplication.getInstance();
        View layout = DynamicLayoutInflater.inflate(R.layout.activity_device_settings, null, false);
        setContentView(layout);
        // Binding must come before initView, which reads the bound views.
        ButterKnife.bind(this);
        initView();
        onRestoreData(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.info("%DeviceSettingsActivity%", " 生命周期-onDestroy");
        // Nulls the bound view fields. updateOtherRedDot checks ivOtherDot for null for this
        // reason.
        ButterKnife.unbind(this);
        tabViews.clear();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a back press is handled. Repeats and every other key return
        // false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            handleExitRequest();
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.info("%DeviceSettingsActivity%", " 生命周期-onPause");
        EventStatManager.onPageEnd(this.getClass().getSimpleName());
        EventStatManager.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.info("%DeviceSettingsActivity%", " 生命周期-onResume");
        EventStatManager.onPageStart(this.getClass().getSimpleName());
        EventStatManager.onResume(this);
        // Asks the drone manager to refresh only while DroneConnectionState reports a connection.
        if (DroneConnectionState.connected) {
            MyApplication.getInstance().droneManager.refresh();
        }
    }

    public void setViewVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * An enabled view is drawn at full opacity and a disabled one at half. A null view is ignored.
     */
    public void setViewEnabledAlpha(View view, boolean enabled) {
        if (view != null) {
            setViewAlphaEnabled(view, enabled ? 1.0f : 0.5f, enabled);
        }
    }

    /**
     * Tag 3 sends the back arrow to the connection tab. handleWifiListBack also comes here when
     * the arrow is tapped on a page tagged 5.
     */
    public void showWifiList() {
        mIvBack.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragments(transaction);
        deviceSettingFragmentTitle.setText(ToastUtils.getString(R.string.setting_connect_rc_wifi));
        deviceSettingFragmentTitle.setTag(3);
        if (wifiListFragment == null) {
            wifiListFragment = new SettingsWifiListFragment();
            transaction.add(R.id.fm_container, wifiListFragment, wifiListTag);
        } else {
            transaction.show(wifiListFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    public void showConnectWifi() {
        mIvBack.setVisibility(View.VISIBLE);
        deviceSettingFragmentTitle.setText(ToastUtils.getString(R.string.Setting_wifi_other2));
        // Tag 5 makes the back arrow return to the wifi list rather than to a tab.
        deviceSettingFragmentTitle.setTag(5);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragments(transaction);
        if (connectWifiFragment == null) {
            connectWifiFragment = new SettingsConnectWifiFragment();
            transaction.add(R.id.fm_container, connectWifiFragment, inputPwTag);
        } else {
            transaction.show(connectWifiFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    public void showRcModeFragment() {
        mIvBack.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragments(transaction);
        deviceSettingFragmentTitle.setText(ToastUtils.getString(R.string.fly_control_mode));
        // Tag 1 makes the back arrow return to the fly control tab.
        deviceSettingFragmentTitle.setTag(1);
        if (rcModeFragment == null) {
            rcModeFragment = new SettingsRCFragment();
            transaction.add(R.id.fm_container, rcModeFragment, rcModeTag);
        } else {
            transaction.show(rcModeFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void handleEvent(EventCenter eventCenter) {
        // Reacts to three event codes. The fly-state event re-applies the lock rules only on a
        // change to ready (state 1 or 255) while settings are unlocked. The mode event, cast from
        // a byte, acts only when the mode differs from the last one: above 2 it disables all five
        // tabs, otherwise it enables them and re-applies the lock rules. For example, mode 3 after
        // 1 disables the tabs, and a second 3 is ignored. Codes 143 and 144 refresh the red dot.
        int eventName = eventCenter.getEventCode();
        Object obj = eventCenter.getData();
        switch (eventName) {
            case 107:
                int state = FlyStateUtils.getFlyState(((ZOWarningMdel) obj).flyState);
                if (state == 1 || state == 255) {
                    if (!AppConfig.settingsLocked && !flyStateReady) {
                        flyStateReady = true;
                        updateNewBadges();
                    }
                } else {
                    if (flyStateReady) {
                        flyStateReady = false;
                    }
                }
                break;
            case 42:
                int currentMode = (byte) obj;
                if (currentMode != lastDroneMode) {
                    lastDroneMode = currentMode;
                    if (currentMode > 2) {
                        setTabsEnabled(false);
                    } else {
                        setTabsEnabled(true);
                        updateNewBadges();
                    }
                }
                break;
            case 143:
            case 144:
                updateOtherRedDot();
                break;
            default:
                break;
        }

    }

    @Override
    protected boolean needEventBus() {
        return true;
    }

    /**
     * Tag 5 makes the back arrow return to the wifi list. The SSID is passed to the fragment
     * before the commit, including when the fragment has just been constructed.
     */
    public void showInputPwFragment(String title, String wifiSSID) {
        mIvBack.setVisibility(View.VISIBLE);
        deviceSettingFragmentTitle.setText(title);
        deviceSettingFragmentTitle.setTag(5);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragments(transaction);
        if (inputPwFragment == null) {
            inputPwFragment = new SettingsInputPWFragment();
            transaction.add(R.id.fm_container, inputPwFragment, inputPwTag);
        } else {
            transaction.show(inputPwFragment);
        }
        inputPwFragment.setWifiSsid(wifiSSID);
        transaction.commitAllowingStateLoss();
    }
}
