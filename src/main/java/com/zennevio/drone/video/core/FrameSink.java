/*
 * Consumer of decoded I420 frames that also acts as a GLSurfaceView renderer; the frame size is
 * reported separately from the frame data.
 */
package com.zennevio.drone.video.core;

import android.opengl.GLSurfaceView;

/**
 * 解码后的 I420 帧的去处
 */
public interface FrameSink extends GLSurfaceView.Renderer {
    void updateFrame(byte[] frame);

    void onSizeChanged(int width, int height);

    void requestDelayedRender(long delay);
}
