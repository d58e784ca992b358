/*
 * Wraps an Android MediaCodec H.264 decoder. init configures it from SPS and PPS, decode queues
 * one NAL unit, and run drains output on its own thread. With a Surface, output goes straight to
 * it. Without one, the decoder is asked for planar YUV, and each frame is copied and handed to the
 * latest callback passed to decode. Codec access is synchronized on the instance, so init, stop,
 * decode and the output step never overlap.
 */
package com.zennevio.drone.video.core.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import com.zennevio.drone.utils.LogUtils;
import com.zennevio.drone.video.core.FrameCallback;

import java.nio.ByteBuffer;

/**
 * MediaCodec 硬解 H.264：decode 送入一个 Annex-B NAL，run 取出解码帧（有 Surface 时直接显示，
 * 否则把 YUV 交给 FrameCallback）
 */
public class NalDecoder implements Runnable {
    private Surface surface;
    private MediaCodec codec;
    private volatile boolean active;
    /**
     * Starts true, so the first init does not start a thread and the owner must start run itself;
     * after stop, the next init starts a new output thread.
     */
    private volatile boolean running = true;
    private volatile FrameCallback callback;

    public NalDecoder(Surface surface) {
        this.surface = surface;
    }

    public synchronized void init(Surface renderSurface, int width, int height, ByteBuffer sps, ByteBuffer pps) {
        releaseCodec();
        // A null argument keeps the Surface given earlier.
        if (renderSurface != null) surface = renderSurface;
        try {
            MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
            format.setByteBuffer("csd-0", sps);
            format.setByteBuffer("csd-1", pps);
            if (surface == null) {
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
            }
            codec = MediaCodec.createDecoderByType("video/avc");
            codec.configure(format, surface, null, 0);
            codec.start();
            active = true;
            if (!running) {
                running = true;
                new Thread(this).start();
            }
        } catch (Exception e) {
            LogUtils.error("NalDecoder init " + e.getMessage());
            // On failure the codec is dropped, so decode returns -1 until a later init succeeds.
            if (codec != null) codec.release();
            codec = null;
        }
    }

    public synchronized int decode(byte[] nal, FrameCallback cb) {
        if (!active || codec == null) return -1;
        callback = cb;
        // Waits up to 10 ms for a free input buffer; -1 means the NAL was not queued.
        int index = codec.dequeueInputBuffer(10000);
        if (index < 0) return -1;
        ByteBuffer in = codec.getInputBuffer(index);
        in.clear();
        in.put(nal);
        // The presentation time is the current time in microseconds, the unit MediaCodec uses.
        codec.queueInputBuffer(index, 0, nal.length, System.nanoTime() / 1000, 0);
        return nal.length;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public synchronized void stop() {
        running = false;
        active = false;
        releaseCodec();
    }

    private void releaseCodec() {
        if (codec != null) {
            try {
                codec.stop();
                codec.release();
            } catch (Exception e) {
                LogUtils.error(e.getMessage());
            }
            codec = null;
        }
    }

    @Override
    public void run() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (running) {
            byte[] frame = null;
            boolean key = false;
            synchronized (this) {
                if (active && codec != null) {
                    int index = codec.dequeueOutputBuffer(info, 0);
                    if (index >= 0) {
                        if (surface == null) {
                            ByteBuffer out = codec.getOutputBuffer(index);
                            // The bytes are copied out before the buffer is released, because the
                            // codec reuses it afterwards.
                            frame = new byte[info.size];
                            out.position(info.offset);
                            out.get(frame);
                            key = (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
                        }
                        // Passing true renders the buffer to the Surface; without a Surface the
                        // buffer is just returned.
                        codec.releaseOutputBuffer(index, surface != null);
                    }
                }
            }
            FrameCallback cb = callback;
            // The callback runs outside the lock, so a slow consumer doesn't hold up decode. With
            // nothing to deliver the loop sleeps 5 ms, and an interrupt ends the thread.
            if (frame != null && cb != null) {
                cb.onFrame(frame.length, key, frame);
            } else {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
