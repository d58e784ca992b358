/*
 * Frame sink that also supplies a Surface for a hardware decoder to render into.
 */
package com.zennevio.drone.video.core;

import android.view.Surface;

/**
 * 硬解直接输出到 Surface 的帧去处
 */
public interface SurfaceFrameSink extends FrameSink {
    Surface getSurface();
}
