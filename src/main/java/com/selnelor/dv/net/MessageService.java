/*
 * Keeps one raw socket to the camera's HTTP port open on a worker thread. receive sends a
 * hand-written GET, checks the status line, skips the headers and then broadcasts each non-blank
 * body line, trimmed. When a connection ends or fails, the loop waits RETRY_DELAY and connects
 * again until running is cleared. The current socket is published in a volatile field so
 * onDestroy, on the main thread, can close it and unblock a pending readLine.
 */
package com.selnelor.dv.net;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.G;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Receives the camera's pushed messages: GET pushmessage.cgi keeps the answer open and the camera
 * writes one message per line (see live.SyncMessageManager). Each line is broadcast as
 * MESSAGE_ACTION with the line in the String extra "data". Reconnects while running.
 */
public class MessageService extends Service {
    private static final String TAG = "MessageService";
    public static final String MESSAGE_ACTION = "com.gku.yutupro.MESSAGE_ACTION";
    public static long RETRY_DELAY = 1000;

    private volatile boolean running;
    /**
     * Set at the start of each connection; only onDestroy reads it, to close whichever socket is
     * live.
     */
    private volatile Socket socket;
    private Thread worker;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the first start creates the thread; later start commands leave it running.
        if (worker == null) {
            running = true;
            worker = new Thread("MessageService") {
                @Override
                public void run() {
                    while (running) {
                        receive();
                        if (!running)
                            break;
                        try {
                            Thread.sleep(RETRY_DELAY);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
            };
            worker.start();
        }
        return START_STICKY;
    }

    /** One connection: reads lines until the camera closes it. */
    private void receive() {
        Socket s = new Socket();
        socket = s;
        try {
            // Connect gives up after 3000 ms; the timeout lands in the IOException catch and the
            // loop retries.
            s.connect(new InetSocketAddress(G.dv.host(), DV.httpPort), 3000);
            OutputStream out = s.getOutputStream();
            out.write(("GET " + DV.CGI_PATH + "pushmessage.cgi HTTP/1.1\r\nHost: " + G.dv.host()
                    + "\r\nConnection: keep-alive\r\n\r\n").getBytes("UTF-8"));
            out.flush();
            InputStream in = s.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line = reader.readLine();
            // A status line such as "HTTP/1.1 200 OK" passes. "HTTP/1.1 404 Not Found" ends this
            // attempt, the finally closes the socket and the loop retries after RETRY_DELAY.
            if (line == null || !line.contains(" 200"))
                return;
            // skip the headers
            while ((line = reader.readLine()) != null && line.length() > 0) {
            }
            // running is checked before each line, so a stopped service quits after the current
            // line; readLine returning null means the camera closed the stream.
            while (running && (line = reader.readLine()) != null) {
                if (line.trim().length() == 0)
                    continue;
                Intent intent = new Intent(MESSAGE_ACTION);
                intent.putExtra("data", line.trim());
                sendBroadcast(intent);
            }
        } catch (IOException e) {
            Log.d(TAG, "push channel: " + e);
        } finally {
            try {
                s.close();
            } catch (IOException e) {
            }
        }
    }

    @Override
    public void onDestroy() {
        running = false;
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
            }
        }
        if (worker != null)
            worker.interrupt();
        worker = null;
        super.onDestroy();
    }
}
