/*
 * Wires the video pipeline together. start builds a FrameDecoder with its RtpParser, runs the
 * decoder's looper on renderThread, and runs a VideoReceiver on the application's datagram socket
 * on decodeThread. queueFrame posts each packet to the decoder's handler. setSink may be called
 * before or after start.
 */
package com.zennevio.drone.video;

import android.os.Message;
import android.view.SurfaceHolder;

import com.zennevio.drone.MyApplication;
import com.zennevio.drone.net.VideoReceiver;
import com.zennevio.drone.video.core.FrameSink;

public class VideoStreamController {

    private VideoReceiver networkTask;
    private FrameDecoder decoder;
    private FrameSink sink;
    private Thread renderThread;
    private Thread decodeThread;

    private RtpParser parser;

    public VideoStreamController() {
    }

    public void removePendingMessages() {
        // Frames are queued with what 0, so this drops every frame not yet decoded.
        decoder.handler.removeMessages(0);
    }

    public void start(MyApplication application) {

        decoder = new FrameDecoder();
        decoder.setSink(sink);

        parser = new RtpParser(null);
        decoder.start2(parser);

        renderThread = new Thread(decoder);
        renderThread.start();

        networkTask = new VideoReceiver(this, application.connectionManager.getDatagramSocket());
        decodeThread = new Thread(networkTask);
        decodeThread.start();
    }

    public void setSink(FrameSink sink) {
        this.sink = sink;
        if (decoder != null) {
            decoder.setSink(sink);
        }
    }

    public void setSurfaceReady(boolean ready, SurfaceHolder holder) {
        if (decoder != null) {
            decoder.setSurfaceReady(ready, holder);
        }
    }

    public void queueFrame(byte[] buf) {
        Message msg = Message.obtain();
        msg.obj = buf;

        decoder.handler.sendMessage(msg);
    }

    public synchronized void initDecoder(byte[] pps, byte[] sps) {
        // Ignored once decoderInitCount is 1; synchronized keeps two callers from both passing the
        // check.
        if(MyApplication.decoderInitCount.get()==1) return;
        decoder.initDecoder(pps, sps);
    }

    public void release() {
        if (renderThread != null) {
            renderThread.interrupt();
        }
        if (decodeThread != null) {
            decodeThread.interrupt();
        }
        // Stopping the decoder quits its looper and ends its polling loop; the parser's decoder
        // stops next.
        decoder.stop();
        parser.stop();
    }
}
