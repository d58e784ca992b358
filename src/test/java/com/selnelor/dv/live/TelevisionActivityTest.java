/*
 * Walks TelevisionActivity through preview, sleep and wake with the camera rule connected. The
 * surface callbacks start the player. A power click shows Sleeping, covers the picture, drops the
 * player and puts the camera to sleep. A second click shows Waking and, once the camera is awake,
 * removes the cover and builds a new player that plays. The private player field is read by
 * reflection, so it must keep its name and type.
 */
package com.selnelor.dv.live;

import static com.selnelor.dv.CameraRule.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.actioncam.app.R;
import com.selnelor.camplayer.HiCamPlayer;
import com.selnelor.dv.CameraRule;
import com.selnelor.dv.biz.G;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** TelevisionActivity: live preview, and sleep / wake with the UDP wake packet. */
@RunWith(RobolectricTestRunner.class)
public class TelevisionActivityTest {
    @Rule public CameraRule camera = new CameraRule();

    private static HiCamPlayer player(TelevisionActivity a) throws Exception {
        // getDeclaredField plus setAccessible reaches the private field, and a null value means no
        // player exists.
        Field f = TelevisionActivity.class.getDeclaredField("player");
        f.setAccessible(true);
        return (HiCamPlayer) f.get(a);
    }

    @Test
    public void previewsSleepsAndWakes() throws Exception {
        camera.connect();
        final TelevisionActivity a = Robolectric.setupActivity(TelevisionActivity.class);
        SurfaceView surface = (SurfaceView) a.findViewById(R.id.surfaceView);
        // Robolectric never creates the surface, so each registered callback is told it was
        // created, which starts playback.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : holder.getCallbacks()) {
            c.surfaceCreated(holder);
        }
        assertTrue(player(a).isPlaying());

        a.findViewById(R.id.imagePower).performClick();
        assertEquals("Sleeping", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.imageCover).getVisibility());
        // Sleeping releases the player at once, while the camera's own sleep is awaited
        // afterwards.
        assertEquals(null, player(a));
        idleUntil(() -> camera.cam.isSleeping());

        a.findViewById(R.id.imagePower).performClick();
        assertEquals("Waking", ShadowToast.getTextOfLatestToast());
        // The cover hides only after the wake completes, so waiting on it orders the checks that
        // follow.
        idleUntil(() -> a.findViewById(R.id.imageCover).getVisibility() == View.INVISIBLE);
        assertTrue(!camera.cam.isSleeping() && !G.dv.isSleeping);
        // The wake path ends with a toast starting with Fast Boot, which replaces Waking.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Fast Boot"));
        idleUntil(() -> player(a) != null && player(a).isPlaying());
    }
}
