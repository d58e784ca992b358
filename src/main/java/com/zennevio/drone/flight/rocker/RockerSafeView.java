/*
 * Dead-zone rocker that reshapes values in setValue, so drags and the recentre on release both
 * pass through safe().
 */
package com.zennevio.drone.flight.rocker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 安全摇杆：中心有一圈死区（偏移小于 DEAD_ZONE 记为 0），死区外的偏移从 0 重新起算，松手回中。
 */
public class RockerSafeView extends RockerView {

    public static final float DEAD_ZONE = 0.2f;

    public RockerSafeView(Context context) {
        super(context);
    }

    public RockerSafeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void setValue(float x, float y) {
        super.setValue(safe(x), safe(y));
    }

    private static float safe(float v) {
        if (Math.abs(v) < DEAD_ZONE) {
            return 0;
        }
        // Rescales so the output rises from 0 at the dead-zone edge. For example, 0.6 becomes
        // (0.6-0.2)/0.8 = 0.5, and 1 stays 1.
        return Math.signum(v) * (Math.abs(v) - DEAD_ZONE) / (1 - DEAD_ZONE);
    }
}
