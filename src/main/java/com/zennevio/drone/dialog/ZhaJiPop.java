/*
 * Wraps a popup with three bound views, which closes when its ll_zha_ji_page view is clicked.
 */
package com.zennevio.drone.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import butterknife.Bind;

import com.zennevio.drone.R;

/**
 * 炸机页面
 */
public class ZhaJiPop implements View.OnClickListener {

    @Bind(R.id.rl_road)
    RelativeLayout rlRoad;
    @Bind(R.id.iv_white_circle)
    ImageView ivWhiteCircle;
    @Bind(R.id.ll_zha_ji_page)
    RelativeLayout ll_zha_ji_page;
    private PopupWindow popupWindow;

    /**
     * The popup reference is null-checked and then cleared, so repeated calls do nothing.
     */
    public void dismiss() {
        if (null != popupWindow) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_zha_ji_page:
                dismiss();
                break;
        }
    }

}
