/*
 * Runs one background thread that calls G.dv.getLedState once per PERIOD and counts a non-null
 * result as an answer. Each answer broadcasts true and resets the miss count. Failures broadcast
 * false only once MAX_MISSES in a row have piled up, and then again on every further miss. The
 * thread stops when onDestroy clears running and interrupts its sleep.
 */
package com.selnelor.dv.net;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.selnelor.dv.biz.G;

/**
 * Probes the camera (G.dv.getLedState) every PERIOD ms and broadcasts DV_ISALIVE_ACTION with the
 * boolean extra "isAlive"; false after MAX_MISSES probes in a row got no answer.
 */
public class KeepAliveService extends Service {
    public static final String DV_ISALIVE_ACTION = "com.gku.yutupro.DV_ISALIVE_ACTION";
    public static final String EXTRA_IS_ALIVE = "isAlive";
    public static long PERIOD = 3000;
    public static int MAX_MISSES = 3;

    private volatile boolean running;
    private Thread worker;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated startService calls reuse the running thread instead of starting a second probe
        // loop.
        if (worker == null) {
            running = true;
            worker = new Thread("KeepAliveService") {
                @Override
                public void run() {
                    int misses = 0;
                    while (running) {
                        boolean answered = G.dv.getLedState() != null;
                        misses = answered ? 0 : misses + 1;
                        // The probe can block, so running is checked again; nothing is broadcast
                        // once onDestroy has run during the wait.
                        if (!running)
                            break;
                        // With MAX_MISSES 3 and PERIOD 3000, misses 1 and 2 stay silent, and the
                        // third failed probe, about 6 s after the first, sends false.
                        if (answered || misses >= MAX_MISSES) {
                            Intent i = new Intent(DV_ISALIVE_ACTION);
                            i.putExtra(EXTRA_IS_ALIVE, answered);
                            sendBroadcast(i);
                        }
                        try {
                            Thread.sleep(PERIOD);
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

    @Override
    public void onDestroy() {
        running = false;
        if (worker != null)
            worker.interrupt();
        worker = null;
        super.onDestroy();
    }
}
