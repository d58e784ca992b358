/*
 * Checks the module's start-up path under Robolectric, with the camera supplied by CameraRule. The
 * helper onCameraWifi fakes a finished Wi-Fi association, and launcherIntent picks the module's
 * launcher activity out of the package's launcher entries. The splash test saves preferences first
 * and then checks that setup loads them into the global G state before a timed handoff to
 * DeviceManageActivity. Both device-page tests use the same Wi-Fi setup and click the single pager
 * cell; they differ only in whether the rule's camera is running at that moment.
 */
package com.selnelor.dv.devicemanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;

import com.app.res.AppResource;
import com.selnelor.dv.CameraRule;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.indicator.CircleIndicator;
import com.selnelor.dv.live.MainActivity;
import com.selnelor.dv.ui.WelcomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.time.Duration;

/** The splash from the launcher, the device page with and without a camera answering. */
@RunWith(RobolectricTestRunner.class)
public class DeviceStartTest {
    /**
     * The rule's cam is the camera the device page connects to; the no-camera test stops it before
     * the page is built.
     */
    @Rule public CameraRule camera = new CameraRule();
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** The phone has joined the camera's Wi-Fi (address 127.0.0.2, so the camera guess is 127.0.0.1). */
    public static void onCameraWifi(Context ctx, String ssid) throws Exception {
        WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.2"));
        // COMPLETED is the supplicant state of a finished association, so the connection info
        // describes a joined network and not one still connecting.
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wm).setConnectionInfo(info);
    }

    /** The manifest's MAIN/LAUNCHER intent of the action-camera module. */
    public static Intent launcherIntent(Context ctx) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
        // Of the activities in this package that answer MAIN/LAUNCHER, the first whose class lies
        // under com.selnelor.dv. is returned, and later matches are ignored.
        for (ResolveInfo ri : ctx.getPackageManager().queryIntentActivities(main, 0)) {
            if (ri.activityInfo.name.startsWith("com.selnelor.dv."))
                return new Intent(main).setComponent(new ComponentName(ctx, ri.activityInfo.name))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Throwing AssertionError fails the calling test directly instead of handing a null intent
        // to buildActivity.
        throw new AssertionError("no launcher activity for the action camera");
    }

    @Test
    public void splashLoadsLocalPreferencesThenOpensDevicePage() {
        // commit() writes synchronously, so both values are stored before the splash's setup reads
        // them.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("sound_prompt", false)
                .putString("download_video", "1").commit();
        Intent launch = launcherIntent(ctx);
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        // t0 is read before setup, so the 599 ms and 1 ms idles below count from the moment the
        // splash starts.
        long t0 = SystemClock.uptimeMillis();
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();

        // The saved false and "1" come back as soundPrompt false and isDownloadBigVideo() true,
        // which shows setup loaded both keys into G.dv.
        assertFalse(G.dv.prefer.soundPrompt);
        assertTrue(G.dv.isDownloadBigVideo());
        assertTrue(G.localDataPath != null);
        // This idles the main looper up to 599 ms after t0; for example, if setup took 40 ms it
        // idles 559 ms. Nothing may have started by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(t0 + 599 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(splash).getNextStartedActivity());
        // One more millisecond reaches 600 ms after t0, and the device page must start now, which
        // pins the handoff delay to exactly 600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(DeviceManageActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The splash finishes itself as part of the handoff.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void devicePageOpensLiveViewWhenCameraAnswers() throws Exception {
        // The SSID is fixed here because after the connection it must reappear as the device name.
        onCameraWifi(ctx, "himc_dv");
        DeviceManageActivity page = Robolectric.buildActivity(DeviceManageActivity.class).setup().get();
        ViewPager pager = (ViewPager) page.findViewById(AppResource.Id.viewPager);
        // One pager page and one indicator dot mean the page shows a single camera entry.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(1, ((CircleIndicator) page.findViewById(AppResource.Id.circleIndicator)).getCount());
        assertEquals("127.0.0.1", G.DEFAULTE_IP);
        // The handler is a private field read by reflection; a queued MSG_SCAN_WIFI shows that
        // setup already scheduled a Wi-Fi scan.
        Handler handler = ReflectionHelpers.getField(page, "handler");
        assertTrue(handler.hasMessages(DeviceManageActivity.MSG_SCAN_WIFI));

        pager.getChildAt(0).performClick();
        // idleUntil keeps running the looper until the click's connection work has queued an
        // activity start.
        CameraRule.idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Once the camera answers, the SSID is stored both as the preferred device name and as the
        // device attribute name.
        assertEquals("himc_dv", G.dv.prefer.dvName);
        assertEquals("himc_dv", G.dv.deviceAttr.name);
    }

    @Test
    public void devicePageWithoutCameraSaysNoDeviceAndBackCloses() throws Exception {
        onCameraWifi(ctx, "himc_dv");
        // With the camera stopped before the page exists, the click must end in the "no devices"
        // toast and not in a start.
        camera.cam.stop();
        DeviceManageActivity page = Robolectric.buildActivity(DeviceManageActivity.class).setup().get();
        ((ViewPager) page.findViewById(AppResource.Id.viewPager)).getChildAt(0).performClick();
        CameraRule.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(ctx.getString(AppResource.IdRes.do_not_find_devices), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());

        // Back must both finish the page and leave no MSG_SCAN_WIFI pending on its handler.
        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertFalse(((Handler) ReflectionHelpers.getField(page, "handler")).hasMessages(DeviceManageActivity.MSG_SCAN_WIFI));
    }
}
