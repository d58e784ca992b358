/*
 * Static layout values shared between orbit views, plus two numeric helpers with no state of their
 * own.
 */
package com.zennevio.drone.flight.orbitfly;

import java.math.BigDecimal;

/**
 * 绕行准备视图的共享数据：底部视图的位置与大小（父布局坐标），以及取整和两点距离
 */
public class OrbitViewHelper {
    public static int left, top, right, bottom, width, height;

    /**
     * Equatorial Earth radius in metres; distances scale linearly with it.
     */
    private static final double EARTH_RADIUS = 6378137.0;

    /** 四舍五入到 scale 位小数：round(3.46f, 1) = 3.5 */
    public static float round(float value, int scale) {
        // NaN and infinities are returned unchanged, because BigDecimal cannot represent them.
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return value;
        }
        // Going through Float.toString keeps the short decimal form. For example, 2.45f rounds to
        // 2.5 instead of using its longer binary expansion.
        return new BigDecimal(Float.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /** 两个经纬度点之间的地面距离（米，球面近似） */
    public static float distance(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = Math.toRadians(lng1) - Math.toRadians(lng2);
        // Haversine central angle in radians. A 0.001° latitude difference gives about 111 m.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        return (float) (s * EARTH_RADIUS);
    }
}
