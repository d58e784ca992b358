/*
 * Builds the More tab: three buttons switch an embedded page between the drone OS, OTA and
 * remote-controller upgrade fragments, and a fourth starts FlyInfoActivity. Pages are created
 * lazily in one container and then hidden or shown rather than replaced, so each keeps its state
 * after its first visit. The first page comes from the otherWhichFragment argument.
 */
package com.zennevio.drone.fragment.devicefagment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.zennevio.drone.R;
import com.zennevio.drone.activity.FlyInfoActivity;
import com.zennevio.drone.fragment.SettingsPageFragment;
import com.zennevio.drone.fragment.ftpupgrade.MoreFTPUpradeFragment;
import com.zennevio.drone.fragment.otaupgrade.MoreOTAUpradeFragment;
import com.zennevio.drone.fragment.rcupgrade.RCFTPUpradeFragment;

/**
 * 「更多」标签：0 飞机 OS 升级，1 OTA 升级，2 遥控器升级（参数 otherWhichFragment 指定先显示哪页），及飞行信息入口
 */
public class SettingsMoreFragment extends SettingsPageFragment {

    /**
     * -1 means no page is shown yet, so the first showPage call is never skipped as a repeat.
     */
    private int currentIndex = -1;
    private int containerId;
    private MoreFTPUpradeFragment moreFTPUpradeFragment;
    private MoreOTAUpradeFragment moreOTAUpradeFragment;
    private RCFTPUpradeFragment rcFTPUpradeFragment;

    @Override
    protected int getTitleRes() {
        return R.string.others;
    }

    @Override
    protected void addItems() {
        addButton(R.string.upgrade_drone_os, pageClick(0));
        addButton(R.string.upgrade_ota, pageClick(1));
        addButton(R.string.upgrade_rc, pageClick(2));
        addButton(R.string.fly_info, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), FlyInfoActivity.class));
            }
        });
        // Added after the buttons; onViewCreated uses containerId, so addItems must have run
        // first.
        FrameLayout container = new FrameLayout(getActivity());
        containerId = View.generateViewId();
        container.setId(containerId);
        items.addView(container);
    }

    private View.OnClickListener pageClick(final int index) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(index);
            }
        };
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // With no arguments or no such key, the OS upgrade page opens.
        showPage(args == null ? 0 : args.getInt("otherWhichFragment", 0));
    }

    private void showPage(int index) {
        if (index == currentIndex) {
            return;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Hides every page created so far; a page created below is not in this array and is only
        // shown.
        for (Fragment f : new Fragment[]{moreFTPUpradeFragment, moreOTAUpradeFragment, rcFTPUpradeFragment}) {
            if (f != null) {
                transaction.hide(f);
            }
        }
        Fragment page;
        if (index == 1) {
            if (moreOTAUpradeFragment == null) {
                moreOTAUpradeFragment = new MoreOTAUpradeFragment();
                transaction.add(containerId, moreOTAUpradeFragment);
            }
            page = moreOTAUpradeFragment;
        } else if (index == 2) {
            if (rcFTPUpradeFragment == null) {
                rcFTPUpradeFragment = new RCFTPUpradeFragment();
                transaction.add(containerId, rcFTPUpradeFragment);
            }
            page = rcFTPUpradeFragment;
        } else {
            // Any index other than 1 or 2 falls back to page 0, e.g. showPage(7) shows the OS page
            // and records 0, so a later showPage(0) returns early.
            index = 0;
            if (moreFTPUpradeFragment == null) {
                moreFTPUpradeFragment = new MoreFTPUpradeFragment();
                transaction.add(containerId, moreFTPUpradeFragment);
            }
            page = moreFTPUpradeFragment;
        }
        transaction.show(page);
        // The commit is queued, so the page is attached after this method returns even though the
        // getters already return it.
        transaction.commitAllowingStateLoss();
        currentIndex = index;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public MoreFTPUpradeFragment getMoreFTPUpgradeFragment() {
        return moreFTPUpradeFragment;
    }

    public MoreOTAUpradeFragment getMoreOTAUpradeFragment() {
        return moreOTAUpradeFragment;
    }

    public RCFTPUpradeFragment getMoreRCFTPUpgradeFragment() {
        return rcFTPUpradeFragment;
    }
}
