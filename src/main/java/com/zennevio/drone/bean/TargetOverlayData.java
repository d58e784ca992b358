/*
 * Tracking box for one video frame, as sent by the drone.
 */
package com.zennevio.drone.bean;

import android.graphics.Rect;

/**
 * 目标跟踪框：帧号、框（视频坐标）、目标标志（0 = 目标丢失）
 */
public class TargetOverlayData {
    public int frameId;
    public Rect rect;
    public int targetFlag;
}
