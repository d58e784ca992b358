/*
 * Every public call checks the state field before it acts. setDataSource needs idle. prepare needs
 * initialized or stopped and picks describe, probeFile or probe by the source's prefix. start from
 * prepared sends PLAY on the RTSP socket once and then launches the watcher thread, which later
 * ends playback through finish or fail. start, pause, finish and fail call the listener after
 * leaving the lock, while prepare calls it through setState while still holding the lock.
 */
package com.selnelor.camplayer;

import android.net.Uri;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

/**
 * Stand-in for the camera vendor's native RTSP/HTTP player (a JNI library no registry serves).
 * It keeps the player's state machine and calls its listeners; it decodes no video. An rtsp://
 * source is opened for real (DESCRIBE, PLAY; the size comes from the SDP "a=x-dimensions:W,H")
 * and stays playing until the server closes the session; an http:// file is probed with HEAD
 * (length, "X-Content-Duration" seconds), a file on the phone (a path) by its metadata, and its
 * position follows the clock while playing.
 * States as the callers read them: 2 prepared, 3 playing, 4 paused (0 idle, 1 initialized,
 * 5 stopped, 6 released).
 */
public class HiCamPlayer {
    public interface HiCamPlayerStateListener {
        void onStateChange(HiCamPlayer player, int state);

        void onError(HiCamPlayer player, String msg, int errorCode);

        void onFinish(HiCamPlayer player);

        void onBufferingUpdate(HiCamPlayer player, int percent);

        void onASRChange(HiCamPlayer player);
    }

    public interface onSeekBufferingStateListener {
        void onSeekBufferingStart(HiCamPlayer player);

        void onSeekBufferingLoadingPercent(HiCamPlayer player, int percent);

        void onSeekBufferingEnd(HiCamPlayer player);
    }

    public static final int STATE_IDLE = 0, STATE_INITIALIZED = 1, STATE_PREPARED = 2, STATE_PLAYING = 3,
            STATE_PAUSED = 4, STATE_STOPPED = 5, STATE_RELEASED = 6;

    private volatile int state = STATE_IDLE;
    private String source;
    private SurfaceHolder display;
    private HiCamPlayerStateListener listener;
    private onSeekBufferingStateListener seekListener;
    private int width, height;
    private int durationMs;
    private int positionMs;
    private long playStartedAt;
    private Socket rtsp;
    private String session;
    private Thread watcher;

    public void setHiCamPlayerListener(HiCamPlayerStateListener l) {
        listener = l;
    }

    public void setOnSeekBufferingStateListener(onSeekBufferingStateListener l) {
        seekListener = l;
    }

    public void setDisplay(SurfaceHolder holder) throws IllegalStateException {
        if (state == STATE_RELEASED)
            throw new IllegalStateException("released");
        display = holder;
    }

    public void setDataSource(String path) throws IOException, IllegalArgumentException, IllegalStateException {
        if (state != STATE_IDLE)
            throw new IllegalStateException("setDataSource in state " + state);
        if (path == null || !(path.startsWith("rtsp://") || path.startsWith("http://") || path.startsWith("/")))
            throw new IllegalArgumentException("unsupported source " + path);
        source = path;
        state = STATE_INITIALIZED;
    }

    public synchronized void prepare() throws IOException, IllegalStateException {
        if (state != STATE_INITIALIZED && state != STATE_STOPPED)
            throw new IllegalStateException("prepare in state " + state);
        if (source.startsWith("rtsp://"))
            describe();
        else if (source.startsWith("/"))
            probeFile();
        else
            probe();
        positionMs = 0;
        setState(STATE_PREPARED);
    }

    public void start() {
        synchronized (this) {
            if (state != STATE_PREPARED && state != STATE_PAUSED)
                return;
            if (rtsp != null && state == STATE_PREPARED) {
                try {
                    // PLAY goes out without any SETUP before it and without a negotiated
                    // Transport. A standard RTSP client must SETUP a stream first, so this stub
                    // only works against a server that, like StubCamera, accepts PLAY straight
                    // after DESCRIBE.
                    request("PLAY", 2, session == null ? "" : "Session: " + session + "\r\n");
                } catch (IOException e) {
                    fail("PLAY failed: " + e.getMessage());
                    return;
                }
            }
            playStartedAt = SystemClock.uptimeMillis();
            state = STATE_PLAYING;
            startWatcher();
        }
        if (listener != null)
            listener.onStateChange(this, STATE_PLAYING);
    }

    public void pause() {
        synchronized (this) {
            if (state != STATE_PLAYING)
                return;
            positionMs = getCurrentPosition();
            state = STATE_PAUSED;
        }
        if (listener != null)
            listener.onStateChange(this, STATE_PAUSED);
    }

    public void seekTo(int msec) {
        if (seekListener != null)
            seekListener.onSeekBufferingStart(this);
        synchronized (this) {
            positionMs = Math.max(0, durationMs > 0 ? Math.min(msec, durationMs) : msec);
            playStartedAt = SystemClock.uptimeMillis();
        }
        if (seekListener != null) {
            seekListener.onSeekBufferingLoadingPercent(this, 100);
            seekListener.onSeekBufferingEnd(this);
        }
    }

    public void stop() {
        synchronized (this) {
            if (state == STATE_RELEASED)
                return;
            close();
            state = STATE_STOPPED;
        }
    }

    public void reset() {
        synchronized (this) {
            close();
            state = STATE_IDLE;
            source = null;
            width = height = durationMs = positionMs = 0;
        }
    }

    public void release() {
        synchronized (this) {
            close();
            state = STATE_RELEASED;
            display = null;
            listener = null;
            seekListener = null;
        }
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public int getVideoWidth() {
        return width;
    }

    public int getVideoHeight() {
        return height;
    }

    public int getDuration() {
        return durationMs;
    }

    public synchronized int getCurrentPosition() {
        if (state != STATE_PLAYING)
            return positionMs;
        int pos = positionMs + (int) (SystemClock.uptimeMillis() - playStartedAt);
        return durationMs > 0 ? Math.min(pos, durationMs) : pos;
    }

    // ---------------------------------------------------------------- sources

    private void describe() throws IOException {
        Uri uri = Uri.parse(source);
        int port = uri.getPort() > 0 ? uri.getPort() : 554;
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(uri.getHost(), port), 3000);
            s.setSoTimeout(5000);
        } catch (IOException e) {
            s.close();
            throw e;
        }
        rtsp = s;
        String sdp;
        try {
            sdp = request("DESCRIBE", 1, "Accept: application/sdp\r\n");
        } catch (IOException e) {
            close();
            throw e;
        }
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("a=x-dimensions:")) {
                String[] wh = line.substring(15).trim().split(",");
                width = Integer.parseInt(wh[0].trim());
                height = Integer.parseInt(wh[1].trim());
            }
        }
        s.setSoTimeout(0);
    }

    /** Sends one RTSP request and returns the body; IOException unless the answer is 200. */
    private String request(String method, int cseq, String headers) throws IOException {
        OutputStream out = rtsp.getOutputStream();
        out.write((method + " " + source + " RTSP/1.0\r\nCSeq: " + cseq + "\r\n" + headers + "\r\n").getBytes("UTF-8"));
        out.flush();
        InputStream in = rtsp.getInputStream();
        String status = readLine(in);
        if (status == null || !status.startsWith("RTSP/1.0 200"))
            throw new IOException(method + ": " + status);
        int length = 0;
        String line;
        while ((line = readLine(in)) != null && line.length() > 0) {
            int i = line.indexOf(':');
            if (i < 0)
                continue;
            String name = line.substring(0, i).trim();
            String value = line.substring(i + 1).trim();
            if (name.equalsIgnoreCase("Content-Length"))
                length = Integer.parseInt(value);
            else if (name.equalsIgnoreCase("Session"))
                session = value;
        }
        byte[] body = new byte[length];
        int off = 0;
        while (off < length) {
            int n = in.read(body, off, length - off);
            if (n < 0)
                throw new IOException("short body");
            off += n;
        }
        return new String(body, "UTF-8");
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r')
                bos.write(c);
        }
        if (c == -1 && bos.size() == 0)
            return null;
        return bos.toString("UTF-8");
    }

    /** A file on the phone (a downloaded video): its length from the file's metadata, 0 when unknown. */
    private void probeFile() throws IOException {
        if (!new java.io.File(source).isFile())
            throw new IOException("no such file " + source);
        android.media.MediaMetadataRetriever r = new android.media.MediaMetadataRetriever();
        try {
            r.setDataSource(source);
            String d = r.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
            durationMs = d == null ? 0 : Integer.parseInt(d);
        } catch (RuntimeException e) {
            durationMs = 0;
        } finally {
            try {
                r.release();
            } catch (Exception e) {
            }
        }
    }

    private void probe() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(source).openConnection();
        try {
            conn.setRequestMethod("HEAD");
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(5000);
            if (conn.getResponseCode() != 200)
                throw new IOException("HTTP " + conn.getResponseCode());
            String d = conn.getHeaderField("X-Content-Duration");
            durationMs = d == null ? 0 : (int) (Float.parseFloat(d) * 1000);
        } finally {
            conn.disconnect();
        }
    }

    // ---------------------------------------------------------------- running

    /** Live: waits for the server to end the session. File: waits for the end of the file. */
    private void startWatcher() {
        if (watcher != null)
            return;
        final Socket s = rtsp;
        watcher = new Thread("HiCamPlayer") {
            @Override
            public void run() {
                if (s != null) {
                    try {
                        InputStream in = s.getInputStream();
                        byte[] buf = new byte[4096];
                        // Bytes that arrive on the session are read and dropped, and no RTP or
                        // interleaved media is parsed, unlike a real video player. A server that
                        // sends nothing and keeps the socket open leaves the state at playing.
                        while (in.read(buf) != -1) {
                        }
                    } catch (IOException e) {
                    }
                    if (state == STATE_PLAYING || state == STATE_PAUSED)
                        fail("stream closed");
                } else {
                    while (state == STATE_PLAYING || state == STATE_PAUSED) {
                        if (durationMs > 0 && getCurrentPosition() >= durationMs) {
                            finish();
                            break;
                        }
                        try {
                            Thread.sleep(50); // real time: SystemClock.sleep would move the clock itself
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
            }
        };
        watcher.start();
    }

    private void finish() {
        HiCamPlayerStateListener l;
        synchronized (this) {
            positionMs = durationMs;
            state = STATE_STOPPED;
            watcher = null;
            l = listener;
        }
        if (l != null)
            l.onFinish(this);
    }

    private void fail(String msg) {
        HiCamPlayerStateListener l;
        synchronized (this) {
            close();
            state = STATE_STOPPED;
            l = listener;
        }
        if (l != null)
            l.onError(this, msg, -1);
    }

    private void setState(int s) {
        state = s;
        if (listener != null)
            listener.onStateChange(this, s);
    }

    private void close() {
        Socket s = rtsp;
        rtsp = null;
        session = null;
        watcher = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
            }
        }
    }
}
