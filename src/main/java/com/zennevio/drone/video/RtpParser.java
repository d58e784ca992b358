/*
 * Runs a NalDecoder on its own thread and exposes native helpers: rtp2h264, which yields the NAL
 * units FrameDecoder decodes, and the stream size getters. configure must receive a valid SPS, PPS
 * and size before decodeNal is of use.
 */
package com.zennevio.drone.video;

import android.view.Surface;

import com.zennevio.drone.video.core.FrameCallback;
import com.zennevio.drone.video.core.codec.NalDecoder;

import java.nio.ByteBuffer;

public class RtpParser {

    private NalDecoder decoder;

    public RtpParser(Surface renderSurface) {
        decoder = new NalDecoder(renderSurface);
        Thread t = new Thread(decoder);
        t.start();
    }

    public void stop(){
        decoder.stop();
    }

    public void configure(Surface renderSurface, byte[] sps, byte[] pps, int width, int height){

        // Missing SPS or PPS, or a non-positive size, leaves the decoder as it was.
        if(sps == null || pps == null || width<=0 || height<=0){
            return;
        }

        decoder.setActive(false);

        // wrap makes views over the arrays without copying them.
        ByteBuffer spsBuffer = ByteBuffer.wrap(sps);
        ByteBuffer ppsBuffer = ByteBuffer.wrap(pps);
        decoder.init(renderSurface, width, height, spsBuffer, ppsBuffer);
    }

    public int decodeNal(byte[] nal, FrameCallback cb) {
        if(nal != null) {
            return decoder.decode(nal, cb);
        }
        return -1;
    }

    public static native byte[] rtp2h264(byte[] rtpBuffer, int len);

    public static native int getWidth();

    public static native int getHeight();
}
