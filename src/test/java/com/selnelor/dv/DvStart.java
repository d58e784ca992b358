package com.selnelor.dv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.selnelor.dv.biz.DV;
import com.selnelor.dv.devicemanage.DeviceStartTest;
import com.selnelor.dv.stub.StubCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Start command of the action-camera module (README): starts the stand-in camera on 127.0.0.1, puts the
 * phone on its Wi-Fi and points the camera settings at it, launches the manifest's MAIN/LAUNCHER
 * activity and lets the main looper run; each screen the program opens by itself is started as
 * Android would and saved as a PNG under target/screens/. No clicks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DvStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubCamera cam = new StubCamera();
        cam.start();
        try {
            DV.hostOverride = "127.0.0.1";
            DV.httpPort = cam.getPort();
            DV.rtspPort = cam.getPort();
            DV.wakePort = cam.getWakePort();
            DeviceStartTest.onCameraWifi(app, cam.name);

            Intent next = DeviceStartTest.launcherIntent(app);
            for (int screen = 1; next != null && screen <= 5; screen++) {
                Activity a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                next = null;
                for (int t = 0; t < 30 && next == null; t++) { // up to 3 s of the program's own time
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    next = shadowOf(app).getNextStartedActivity();
                }
                save(a, String.format("dv-%d-%s.png", screen, a.getClass().getSimpleName()));
            }
        } finally {
            cam.stop();
            DV.hostOverride = null;
        }
    }

    private static void save(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        File dir = new File(System.getProperty("build.dir", "target"), "screens");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen: " + new File(dir, name));
    }
}
