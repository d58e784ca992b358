/*
 * Receives a decoded frame's bytes, its length and a key-frame flag.
 */
package com.zennevio.drone.video.core;

public interface FrameCallback {
    void onFrame(int size, boolean keyFrame, byte[] frame);
}
