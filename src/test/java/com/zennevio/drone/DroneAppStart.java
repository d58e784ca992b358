package com.zennevio.drone;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.zennevio.drone.common.config.AppConfig;
import com.zennevio.drone.stub.StubAssistNow;
import com.zennevio.drone.stub.StubDrone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Start of the drone app (README "Start commands"): the stand-in drone and AssistNow server on 127.0.0.1, the
 * manifest's drone launcher opened with its MAIN/LAUNCHER intent, the main looper left to run so the link connects
 * and the video comes in; a PNG of each screen state under target/screens/ (the -Dbuild.dir folder's when given).
 * Not a test (no assertions): run it with -Dtest=DroneAppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class DroneAppStart {

    @Test
    public void start() throws Exception {
        try (StubDrone drone = new StubDrone(0); StubAssistNow assistNow = new StubAssistNow()) {
            AppConfig.droneHost = "127.0.0.1";
            AppConfig.dronePort = drone.getPort();
            AppConfig.agpsUrl = assistNow.getUrl();
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            String launcher = null;
            for (ResolveInfo r : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
                if (r.activityInfo.name.startsWith("com.zennevio.")) launcher = r.activityInfo.name;
            }
            main.setClassName(RuntimeEnvironment.getApplication(), launcher);
            @SuppressWarnings("unchecked")
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity((Class<? extends Activity>) Class.forName(launcher), main).setup();
            save(controller.get(), "drone-1-start.png");
            for (int i = 0; i < 80; i++) {               // about 4 s: link, reports, video
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }
            save(controller.get(), "drone-2-linked-live-video.png");
            controller.pause().stop().destroy();
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void save(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("build.dir", "target"), "screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + new File(dir, name).getAbsolutePath());
    }
}
