/*
 * Holds the face rectangles to draw and the face-tracking flag.
 */
package com.zennevio.drone.bean;

import android.graphics.Rect;

/**
 * 人脸框与人脸跟踪标志（0 = 未跟踪）
 */
public class FaceOverlayData {
    public Rect[] faceData;
    public int faceTrackFlag;
}
