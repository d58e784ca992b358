/*
 * Decodes queued video packets on its own looper thread and hands the frames to a FrameSink. With
 * MyApplication.hardwareDecode set, packets go through RtpParser. A polling thread started by
 * start2 configures the parser once the surface is ready and SPS and PPS are known, and a size
 * change seen mid-stream reconfigures it. Otherwise FFmpegDecoder decodes each packet into
 * frameBuffer. initDecoder must run before either path yields frames, and both paths act only
 * while MyApplication.decoderInitCount equals 1. The volatile running and active flags are shared
 * by the looper thread, the polling thread and callers.
 */
package com.zennevio.drone.video;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.view.SurfaceHolder;

import com.zennevio.drone.MyApplication;
import com.zennevio.drone.bean.EventCenter;
import com.zennevio.drone.utils.FlyStateUtils;
import com.zennevio.drone.video.core.FrameCallback;
import com.zennevio.drone.video.core.FrameSink;
import com.zennevio.drone.video.core.SurfaceFrameSink;
import com.zero.sdk.ffmpeg.FFmpegDecoder;

import org.greenrobot.eventbus.EventBus;

class FrameDecoder implements Runnable {

    private byte[] frameBuffer;
    FrameCallback frameCallback = new FrameCallback() {
        @Override
        public void onFrame(int size, boolean keyFrame, byte[] frame) {
            if( frame == null) {
                return;
            }
            sink.updateFrame(frame);
        }
    };

    private volatile boolean running;
    private volatile boolean active;

    private int width = 320;
    private int height = 240;
    private int lastResult = 0;
    private int frameSize = 0;

    private FrameSink sink;

    private byte[] spsData;
    private byte[] ppsData;

    /**
     * Created inside run on the decoding thread, so it is null until that thread has started.
     */
    public Handler handler;

    private boolean surfaceReady = false;

    private RtpParser parser;

    public void stop() {
        active = false;
        // 解码线程的消息循环也一并结束
        if (handler != null) {
            // Quitting the looper makes Looper.loop return, which ends run and its thread;
            // messages still queued are dropped.
            handler.getLooper().quit();
        }
    }

    public void start2(final RtpParser parser) {
        this.parser = parser;

        running = false;
        active = true;
        // In hardware mode a thread checks every 200 ms and configures the parser once, then idles
        // until stop clears active; clearing running sends it back to configuring.
        if (MyApplication.hardwareDecode) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (active) {
                        if (!running) {
                            if (surfaceReady) {
                                if ((ppsData != null) && (spsData != null)) {
                                    if (MyApplication.decoderInitCount.get() == 1) {
                                        // With a SurfaceFrameSink, configuration waits until its
                                        // surface exists and passes that surface in; any other
                                        // sink is configured with a null surface.
                                        if (sink instanceof SurfaceFrameSink) {
                                            if (((SurfaceFrameSink) sink).getSurface() != null) {
                                                parser.configure(((SurfaceFrameSink) sink).getSurface(), spsData, ppsData, width, height);
                                                running = true;
                                            }
                                        } else {
                                            parser.configure(null, spsData, ppsData, width, height);
                                            running = true;
                                        }
                                    }
                                }
                            }
                        }
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }

    public void setSink(FrameSink sink) {
        this.sink = sink;
        if (frameBuffer != null) sink.onSizeChanged(width, height);   // 已初始化后换的画面（转到 Hesper 界面）也要知道尺寸
    }

    public void setSurfaceReady(boolean ready, SurfaceHolder holder) {
        this.surfaceReady = ready;
    }

    public void initDecoder(byte[] pps, byte[] sps) {

        // Arguments arrive as PPS then SPS. Hardware mode stops the parser, reads the size after
        // passing the SPS to DecodeWH, and clears running so the polling thread reconfigures with
        // the new units.
        if (MyApplication.hardwareDecode) {

            if (parser != null) {
                parser.stop();

            }

            //获取宽度和高度
            FFmpegDecoder.DecodeWH(sps, sps.length);

            width = FFmpegDecoder.getffmpegWidth();
            height = FFmpegDecoder.getffmpegHeight();
            running = false;
            spsData = null;
            ppsData = null;

            // A 4-byte 00 00 00 01 start code is prepended, so a 10-byte SPS becomes 14 bytes.
            spsData = new byte[sps.length + 4];
            spsData[0] = 0;
            spsData[1] = 0;
            spsData[2] = 0;
            spsData[3] = 1;
            System.arraycopy(sps, 0, spsData, 4, sps.length);

            ppsData = new byte[pps.length + 4];
            ppsData[0] = 0;
            ppsData[1] = 0;
            ppsData[2] = 0;
            ppsData[3] = 1;
            System.arraycopy(pps, 0, ppsData, 4, pps.length);

            // Holds a Y plane plus two quarter-size chroma planes: 1280x720 gives 921600 + 2 ×
            // 230400 = 1382400 bytes.
            frameSize = width * height * 3 / 2;
            frameBuffer = new byte[frameSize];
        } else {

            //获取宽度和高度
            FFmpegDecoder.DecodeInit(pps, pps.length, sps, sps.length);

            width = FFmpegDecoder.getffmpegWidth();
            height = FFmpegDecoder.getffmpegHeight();


            frameBuffer = new byte[width * height * 3 / 2];
        }

        // A sink must be set by now; incrementing decoderInitCount last is what enables both
        // decode paths.
        sink.onSizeChanged(width, height);

        EventBus.getDefault().post(new EventCenter<String>(78));

        MyApplication.decoderInitCount.getAndIncrement();
    }

    /**
     * Runs after every software decode; when the native decoder's size changes it reallocates
     * frameBuffer, tells the sink and returns true.
     */
    public boolean checkSizeChange() {
        int w = FFmpegDecoder.getffmpegWidth();
        int h = FFmpegDecoder.getffmpegHeight();
        if (width == w && height == h) {
            return false;
        }
        width = w;
        height = h;

        frameBuffer = new byte[width * height * 3 / 2];
        sink.onSizeChanged(width, height);

        return true;
    }

    @Override
    public void run() {

        Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
        Looper.prepare();

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                byte[] rtpBuffer = (byte[]) msg.obj;

                if (MyApplication.hardwareDecode) {
                    // Packets are dropped, not buffered, until the polling thread has configured
                    // the parser.
                    if (!running) {
                        return;
                    }

                    if (rtpBuffer == null) {
                        return;
                    }

                    byte[] nal = parser.rtp2h264(rtpBuffer, rtpBuffer.length);
                    if (nal == null) {
                        return;
                    }

                    int nw = parser.getWidth();
                    int nh = parser.getHeight();
                    // Non-positive sizes, and sizes whose byte count would overflow an int, skip
                    // the change check; the unit is still decoded.
                    if(nw>0 && nh>0 && (long) nw * nh * 3 / 2 <= Integer.MAX_VALUE) {
                        if (nw == width && nh == height) {//不变
                        } else {//改变
                            width = nw;
                            height = nh;

                            parser.stop();
                            // If the unit starts with an SPS (NAL type 7 in the byte after the
                            // start code), SPS and PPS are cut from it; otherwise the earlier ones
                            // are reused.
                            if (nal.length > 4 && (nal[4] & 0x1F) == 7) {
                                int count = 0;
                                byte header[] = new byte[4];
                                int i = 4;//跳过大小为4的帧头
                                int length = nal.length - 4;
                                // Scans 4-byte windows from index 4 for the value 1. The first hit
                                // (count) is where the PPS starts and the second (i) is where the
                                // next unit starts; reaching the end sets i to 0, which skips the
                                // split. Start code + 10-byte SPS, then start code + 4-byte PPS,
                                // then start code + frame gives count 14 and i 22.
                                while (true) {
                                    if (i >= length) {
                                        i = 0;
                                        break;
                                    }
                                    System.arraycopy(nal, i, header, 0, header.length);
                                    if (FlyStateUtils.bytesToInt(header) == 1) {//查找下一个帧头的情况
                                        if (count != 0) {
                                            break;
                                        }
                                        count = i;
                                    }
                                    i++;
                                }
                                // With count 14 and i 22, spsData is bytes 0 to 13 and ppsData is
                                // bytes 14 to 21, each keeping its start code.
                                if (count > 0 && i >= count) {
                                    spsData = new byte[count];
                                    System.arraycopy(nal, 0, spsData, 0, spsData.length);

                                    ppsData = new byte[i - count];
                                    System.arraycopy(nal, count, ppsData, 0, ppsData.length);
                                }
                            }
                            frameSize = width * height * 3 / 2;
                            frameBuffer = new byte[frameSize];

                            // Unlike the polling thread, this always passes a null surface.
                            parser.configure(null, spsData, ppsData, nw, nh);

                            sink.onSizeChanged(nw, nh);
                        }

                    }


                    parser.decodeNal(nal, frameCallback);

                    return;
                }
                // Software decoding waits until decoderInitCount is 1 and initDecoder has
                // allocated frameBuffer.
                if (MyApplication.decoderInitCount.get() != 1) {
                    return;
                }

                if (frameBuffer == null) {
                    return;
                }


                lastResult = FFmpegDecoder.Decoding(rtpBuffer, rtpBuffer.length, frameBuffer);
                checkSizeChange();
                // Only a positive Decoding result with the surface ready reaches the sink.
                if (lastResult > 0 && surfaceReady) {
                    sink.updateFrame(frameBuffer);
                }
            }
        };
        Looper.loop();

    }
}
