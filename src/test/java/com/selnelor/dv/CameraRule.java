package com.selnelor.dv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.stub.StubCamera;

import org.junit.rules.ExternalResource;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Starts the stand-in camera on 127.0.0.1 and points a fresh G.dv at it, as the device page leaves it. */
public class CameraRule extends ExternalResource {
    public StubCamera cam;

    @Override
    protected void before() throws Throwable {
        cam = new StubCamera();
        cam.start();
        DV.hostOverride = "127.0.0.1";
        DV.httpPort = cam.getPort();
        DV.rtspPort = cam.getPort();
        DV.wakePort = cam.getWakePort();
        G.dv = new DV();
        G.dv.setIP("127.0.0.1");
        G.DEFAULTE_IP = "127.0.0.1";
    }

    /** What the live view has read before its buttons are used. */
    public void connect() {
        assertTrue(G.dv.getDeviceAttr(G.dv.deviceAttr) == 0);
        G.dv.getSdCardInfo();
    }

    @Override
    protected void after() {
        cam.stop();
        DV.hostOverride = null;
    }

    /**
     * Runs the main looper until done, letting its clock go on by 50 ms a round (background threads
     * post to it); at most 10 s of real time.
     */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }
}
