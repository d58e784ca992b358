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

        if(sps == null || pps == null || width<=0 || height<=0){
            return;
        }

        decoder.setActive(false);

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

    private static java.io.ByteArrayOutputStream fuBuffer;
    private static int width, height;

    /**
     * 一个 RTP 包（RFC 6184）→ Annex-B（每个 NAL 前加 00 00 00 01）：单 NAL 直接返回，STAP-A 拆开后拼接，
     * FU-A 分片收齐（结束位）才返回整个 NAL，其余返回 null。看到 SPS 时更新宽高。
     */
    public static synchronized byte[] rtp2h264(byte[] rtpBuffer, int len) {
        if (len < 13 || (rtpBuffer[0] & 0xC0) != 0x80) {
            return null;
        }
        int off = 12 + 4 * (rtpBuffer[0] & 0x0F);
        if ((rtpBuffer[0] & 0x10) != 0) {
            off += 4 + 4 * (((rtpBuffer[off + 2] & 0xFF) << 8) | (rtpBuffer[off + 3] & 0xFF));
        }
        if ((rtpBuffer[0] & 0x20) != 0) {
            len -= rtpBuffer[len - 1] & 0xFF;
        }
        if (off >= len) {
            return null;
        }
        int type = rtpBuffer[off] & 0x1F;
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        if (type >= 1 && type <= 23) {
            appendNal(out, rtpBuffer, off, len - off);
            return out.toByteArray();
        }
        if (type == 24) {
            int p = off + 1;
            while (p + 2 <= len) {
                int size = ((rtpBuffer[p] & 0xFF) << 8) | (rtpBuffer[p + 1] & 0xFF);
                p += 2;
                if (size == 0 || p + size > len) {
                    break;
                }
                appendNal(out, rtpBuffer, p, size);
                p += size;
            }
            return out.size() > 0 ? out.toByteArray() : null;
        }
        if (type == 28 && off + 2 <= len) {
            int header = rtpBuffer[off + 1] & 0xFF;
            if ((header & 0x80) != 0) {
                fuBuffer = new java.io.ByteArrayOutputStream();
                fuBuffer.write(new byte[]{0, 0, 0, 1}, 0, 4);
                fuBuffer.write((rtpBuffer[off] & 0xE0) | (header & 0x1F));
            }
            if (fuBuffer == null) {
                return null;
            }
            fuBuffer.write(rtpBuffer, off + 2, len - off - 2);
            if ((header & 0x40) != 0) {
                byte[] nal = fuBuffer.toByteArray();
                fuBuffer = null;
                return nal;
            }
        }
        return null;
    }

    private static void appendNal(java.io.ByteArrayOutputStream out, byte[] b, int off, int size) {
        out.write(new byte[]{0, 0, 0, 1}, 0, 4);
        out.write(b, off, size);
        if ((b[off] & 0x1F) == 7) {
            byte[] sps = java.util.Arrays.copyOfRange(b, off, off + size);
            com.zero.sdk.ffmpeg.FFmpegDecoder.DecodeWH(sps, sps.length);
            width = com.zero.sdk.ffmpeg.FFmpegDecoder.getffmpegWidth();
            height = com.zero.sdk.ffmpeg.FFmpegDecoder.getffmpegHeight();
        }
    }

    public static int getWidth() {
        return width;
    }

    public static int getHeight() {
        return height;
    }
}
