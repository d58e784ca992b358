package com.zennevio.drone.stub;

import java.io.ByteArrayOutputStream;

/**
 * Part of the stand-in drone (StubDrone): makes its video clip as H.264 (Baseline, CAVLC, one IDR slice
 * per frame of I_PCM macroblocks, i.e. raw samples) — a moving square over colour bars, FRAMES frames long.
 */
public class StubClip {
    public static final int WIDTH = 176, HEIGHT = 144, FRAMES = 25;

    static final class BitWriter {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int cur, n;

        void u(int bits, int v) {
            for (int i = bits - 1; i >= 0; i--) {
                cur = (cur << 1) | ((v >> i) & 1);
                if (++n == 8) {
                    out.write(cur);
                    cur = 0;
                    n = 0;
                }
            }
        }

        void ue(int v) {
            int x = v + 1, len = 32 - Integer.numberOfLeadingZeros(x);
            u(len - 1, 0);
            u(len, x);
        }

        void alignZero() {
            while (n != 0) u(1, 0);
        }

        byte[] trailing() {
            u(1, 1);
            alignZero();
            return out.toByteArray();
        }
    }

    /** NAL = header byte + RBSP with emulation prevention bytes inserted. */
    static byte[] nal(int header, byte[] rbsp) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(header);
        int zeros = 0;
        for (byte b : rbsp) {
            int v = b & 0xFF;
            if (zeros >= 2 && v <= 3) {
                o.write(3);
                zeros = 0;
            }
            o.write(v);
            zeros = v == 0 ? zeros + 1 : 0;
        }
        return o.toByteArray();
    }

    public static byte[] sps() {
        BitWriter w = new BitWriter();
        w.u(8, 66);          // Baseline
        w.u(8, 0);
        w.u(8, 30);          // level 3.0
        w.ue(0);             // sps id
        w.ue(0);             // log2_max_frame_num - 4
        w.ue(2);             // pic_order_cnt_type 2
        w.ue(1);             // max_num_ref_frames
        w.u(1, 0);
        w.ue(WIDTH / 16 - 1);
        w.ue(HEIGHT / 16 - 1);
        w.u(1, 1);           // frame_mbs_only
        w.u(1, 1);           // direct_8x8_inference
        w.u(1, 0);           // no cropping
        w.u(1, 0);           // no VUI
        return nal(0x67, w.trailing());
    }

    public static byte[] pps() {
        BitWriter w = new BitWriter();
        w.ue(0);
        w.ue(0);
        w.u(1, 0);           // CAVLC
        w.u(1, 0);
        w.ue(0);             // one slice group
        w.ue(0);
        w.ue(0);
        w.u(1, 0);
        w.u(2, 0);
        w.ue(0);             // pic_init_qp - 26 (se 0)
        w.ue(0);
        w.ue(0);
        w.u(1, 1);           // deblocking filter control present
        w.u(1, 0);
        w.u(1, 0);
        return nal(0x68, w.trailing());
    }

    /** Y, U, V of pixel (x, y) in frame i: colour bars with a grey square moving left to right. */
    static int[] yuv(int i, int x, int y) {
        int sx = (i * (WIDTH - 48)) / (FRAMES - 1);
        if (x >= sx && x < sx + 48 && y >= 48 && y < 96) return new int[]{200, 128, 128};
        switch (x * 4 / WIDTH) {
            case 0: return new int[]{81, 90, 240};    // red
            case 1: return new int[]{145, 54, 34};    // green
            case 2: return new int[]{41, 240, 110};   // blue
            default: return new int[]{210, 16, 146};  // yellow
        }
    }

    /** Frame i (0..FRAMES-1) as one IDR slice NAL. */
    public static byte[] frame(int i) {
        BitWriter w = new BitWriter();
        w.ue(0);             // first_mb_in_slice
        w.ue(7);             // I slice
        w.ue(0);             // pps id
        w.u(4, 0);           // frame_num
        w.ue(i & 1);         // idr_pic_id
        w.u(1, 0);           // no_output_of_prior_pics
        w.u(1, 0);           // long_term_reference
        w.ue(0);             // slice_qp_delta (se 0)
        w.ue(1);             // deblocking off
        for (int my = 0; my < HEIGHT / 16; my++) {
            for (int mx = 0; mx < WIDTH / 16; mx++) {
                w.ue(25);    // I_PCM
                w.alignZero();
                for (int p = 0; p < 256; p++) w.u(8, yuv(i, mx * 16 + p % 16, my * 16 + p / 16)[0]);
                for (int c = 1; c <= 2; c++) {
                    for (int p = 0; p < 64; p++) w.u(8, yuv(i, mx * 16 + (p % 8) * 2, my * 16 + (p / 8) * 2)[c]);
                }
            }
        }
        return nal(0x65, w.trailing());
    }
}
