/*
 * All state is static and every entry point is synchronized, so the process has one shared
 * decoder. DecodeWH and DecodeInit, and any SPS or PPS NAL that arrives inside Decoding, overwrite
 * the dimensions and header fields that decodeSlice reads. A slice decodes only after both headers
 * have parsed successfully at least once. Decoding splits each RTP packet into NAL units and keeps
 * the fragments of an FU-A unit in fuBuffer across calls until its end bit arrives. A slice writes
 * its samples straight into out: Y first, then U at width*height, then V a quarter plane later,
 * dropping samples beyond the cropped width or height. A 320x240 frame therefore needs at least
 * 115200 bytes.
 */
package com.zero.sdk.ffmpeg;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the vendor's native FFmpeg H.264 decoder (a JNI library that is not served anywhere).
 * Same static calls; decodes in plain Java the H.264 subset the stand-in drone sends: Baseline, CAVLC,
 * frame pictures, I slices made of I_PCM macroblocks. RTP input (RFC 6184: single NAL, STAP-A, FU-A).
 * Other streams decode to nothing (Decoding returns 0). Output is I420.
 */
public class FFmpegDecoder {
    private static int width = 320, height = 240, mbWidth, mbHeight;
    private static int log2MaxFrameNum, pocType, log2MaxPocLsb;
    private static boolean spsValid, ppsValid, deblockingControl;
    private static ByteArrayOutputStream fuBuffer;

    public static synchronized int DecodeWH(byte[] sps, int len) {
        return parseSps(Arrays.copyOf(sps, len)) ? 0 : -1;
    }

    public static synchronized int getffmpegWidth() {
        return width;
    }

    public static synchronized int getffmpegHeight() {
        return height;
    }

    public static synchronized int DecodeInit(byte[] pps, int ppsLen, byte[] sps, int spsLen) {
        boolean ok = parseSps(Arrays.copyOf(sps, spsLen));
        ok &= parsePps(Arrays.copyOf(pps, ppsLen));
        return ok ? 0 : -1;
    }

    /** One RTP packet in; returns the frame size once a picture is complete in out, else 0. */
    public static synchronized int Decoding(byte[] rtp, int len, byte[] out) {
        int result = 0;
        for (byte[] nal : depacketize(rtp, len)) {
            int type = nal[0] & 0x1F;
            if (type == 7) parseSps(nal);
            else if (type == 8) parsePps(nal);
            else if (type == 5 || type == 1) result = decodeSlice(nal, out);
        }
        return result;
    }

    private static List<byte[]> depacketize(byte[] b, int len) {
        List<byte[]> nals = new ArrayList<>();
        if (len < 13 || (b[0] & 0xC0) != 0x80) return nals;
        int off = 12 + 4 * (b[0] & 0x0F);
        if ((b[0] & 0x10) != 0 && off + 4 <= len) off += 4 + 4 * (((b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF));
        if ((b[0] & 0x20) != 0) len -= b[len - 1] & 0xFF;
        if (off >= len) return nals;
        int type = b[off] & 0x1F;
        if (type >= 1 && type <= 23) {
            nals.add(Arrays.copyOfRange(b, off, len));
        } else if (type == 24) {
            for (int p = off + 1; p + 2 <= len; ) {
                int size = ((b[p] & 0xFF) << 8) | (b[p + 1] & 0xFF);
                p += 2;
                if (size == 0 || p + size > len) break;
                nals.add(Arrays.copyOfRange(b, p, p + size));
                p += size;
            }
        } else if (type == 28 && off + 2 <= len) {
            int header = b[off + 1] & 0xFF;
            if ((header & 0x80) != 0) {
                fuBuffer = new ByteArrayOutputStream();
                fuBuffer.write((b[off] & 0xE0) | (header & 0x1F));
            }
            if (fuBuffer != null) {
                fuBuffer.write(b, off + 2, len - off - 2);
                if ((header & 0x40) != 0) {
                    nals.add(fuBuffer.toByteArray());
                    fuBuffer = null;
                }
            }
        }
        return nals;
    }

    /** Bit reader over the RBSP of a NAL (header byte skipped, emulation prevention bytes removed). */
    static final class Bits {
        final byte[] b;
        int pos;

        Bits(byte[] nal) {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            int zeros = 0;
            for (int i = 1; i < nal.length; i++) {
                int v = nal[i] & 0xFF;
                if (zeros >= 2 && v == 3) {
                    zeros = 0;
                    continue;
                }
                zeros = v == 0 ? zeros + 1 : 0;
                o.write(v);
            }
            b = o.toByteArray();
        }

        int u(int n) {
            int v = 0;
            for (int i = 0; i < n; i++, pos++) v = (v << 1) | ((b[pos >> 3] >> (7 - (pos & 7))) & 1);
            return v;
        }

        int ue() {
            int zeros = 0;
            while (u(1) == 0) if (++zeros > 31) throw new IllegalStateException("bad exp-golomb");
            return (1 << zeros) - 1 + u(zeros);
        }

        int se() {
            int k = ue();
            return (k & 1) != 0 ? (k + 1) / 2 : -(k / 2);
        }

        void align() {
            pos = (pos + 7) & ~7;
        }
    }

    private static boolean parseSps(byte[] nal) {
        try {
            Bits r = new Bits(nal);
            int profile = r.u(8);
            r.u(16);
            r.ue();
            if (profile == 100 || profile == 110 || profile == 122 || profile == 244 || profile == 44
                    || profile == 83 || profile == 86 || profile == 118 || profile == 128) {
                if (r.ue() != 1) return false;       // 4:2:0 only
                r.ue();
                r.ue();
                r.u(1);
                if (r.u(1) == 1) return false;      // no scaling matrices
            }
            log2MaxFrameNum = r.ue() + 4;
            pocType = r.ue();
            if (pocType == 0) log2MaxPocLsb = r.ue() + 4;
            else if (pocType != 2) return false;
            r.ue();
            r.u(1);
            int w = r.ue() + 1, h = r.ue() + 1;
            if (r.u(1) == 0) return false;          // frame pictures only
            r.u(1);
            int cl = 0, cr = 0, ct = 0, cb = 0;
            if (r.u(1) == 1) {
                cl = r.ue();
                cr = r.ue();
                ct = r.ue();
                cb = r.ue();
            }
            mbWidth = w;
            mbHeight = h;
            width = w * 16 - 2 * (cl + cr);
            height = h * 16 - 2 * (ct + cb);
            spsValid = true;
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static boolean parsePps(byte[] nal) {
        try {
            Bits r = new Bits(nal);
            r.ue();
            r.ue();
            if (r.u(1) == 1) return false;          // CAVLC only
            r.u(1);
            if (r.ue() != 0) return false;          // one slice group
            r.ue();
            r.ue();
            r.u(1);
            r.u(2);
            r.se();
            r.se();
            r.se();
            deblockingControl = r.u(1) == 1;
            ppsValid = true;
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static int decodeSlice(byte[] nal, byte[] out) {
        if (!spsValid || !ppsValid) return 0;
        int w = width, h = height;
        if (out.length < w * h * 3 / 2) return 0;
        try {
            boolean idr = (nal[0] & 0x1F) == 5;
            Bits r = new Bits(nal);
            int mb = r.ue();
            if (r.ue() % 5 != 2) return 0;           // I slices only
            r.ue();
            r.u(log2MaxFrameNum);
            if (idr) r.ue();
            if (pocType == 0) r.u(log2MaxPocLsb);
            if ((nal[0] & 0x60) != 0) {
                if (idr) {
                    r.u(2);
                } else if (r.u(1) == 1) {
                    int op;
                    do {
                        op = r.ue();
                        if (op == 1 || op == 3) r.ue();
                        if (op == 2) r.ue();
                        if (op == 3 || op == 6) r.ue();
                        if (op == 4) r.ue();
                    } while (op != 0);
                }
            }
            r.se();
            if (deblockingControl && r.ue() != 1) {
                r.se();
                r.se();
            }
            int total = mbWidth * mbHeight, uBase = w * h, vBase = uBase + uBase / 4;
            for (; mb < total; mb++) {
                if (r.ue() != 25) return 0;          // I_PCM macroblocks only
                r.align();
                int mx = (mb % mbWidth) * 16, my = (mb / mbWidth) * 16;
                for (int i = 0; i < 256; i++) put(out, 0, w, h, mx + i % 16, my + i / 16, r.u(8));
                for (int i = 0; i < 64; i++) put(out, uBase, w / 2, h / 2, mx / 2 + i % 8, my / 2 + i / 8, r.u(8));
                for (int i = 0; i < 64; i++) put(out, vBase, w / 2, h / 2, mx / 2 + i % 8, my / 2 + i / 8, r.u(8));
            }
            return w * h * 3 / 2;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static void put(byte[] out, int base, int stride, int rows, int x, int y, int v) {
        if (x < stride && y < rows) out[base + y * stride + x] = (byte) v;
    }
}
