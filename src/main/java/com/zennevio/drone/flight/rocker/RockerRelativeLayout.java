/*
 * Forwards every touch in this layout to its rocker, shifted so that the press point maps to the
 * rocker's centre.
 */
package com.zennevio.drone.flight.rocker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 摇杆的触摸区域：按在区域内任意位置都交给其中的摇杆，按下点即摇杆中心。
 */
public class RockerRelativeLayout extends RelativeLayout {

    private RockerView rockerView;
    private float downX;
    private float downY;

    public RockerRelativeLayout(Context context) {
        super(context);
    }

    public RockerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRockerView(RockerView rockerView) {
        this.rockerView = rockerView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no rocker linked, touches get normal layout handling.
        if (rockerView == null) {
            return super.onTouchEvent(event);
        }
        // Only ACTION_DOWN sets the origin; later moves are measured from it.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        }
        // 以按下点为摇杆中心，换算到摇杆自己的坐标
        MotionEvent moved = MotionEvent.obtain(event);
        moved.setLocation(event.getX() - downX + rockerView.getWidth() / 2f,
                event.getY() - downY + rockerView.getHeight() / 2f);
        boolean handled = rockerView.onTouchEvent(moved);
        moved.recycle();
        return handled;
    }
}
