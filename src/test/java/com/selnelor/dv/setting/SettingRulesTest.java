/*
 * Checks the rules under the settings screen: list entries built from the camera's capability
 * strings, and picks sent back in the form the camera stores, both with and without work-mode
 * support. open connects the camera, opens the screen and waits until video_mode reads NTSC, the
 * sign that the camera's values have arrived. nested taps a screen row on the root list and
 * returns the list inside the dialog it opens, which tap and pick then use.
 */
package com.selnelor.dv.setting;

import static com.selnelor.dv.CameraRule.idleUntil;
import static com.selnelor.dv.setting.PreferActivityTest.pick;
import static com.selnelor.dv.setting.PreferActivityTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import com.app.res.AppResource;
import com.selnelor.dv.CameraRule;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.G;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The rules under the camera settings: lists from capability strings, values in the camera's form. */
@RunWith(RobolectricTestRunner.class)
public class SettingRulesTest {
    @Rule public CameraRule camera = new CameraRule();
    private PreferActivity a;
    private PreferenceFragment f;

    private void open() throws Exception {
        camera.connect();
        a = Robolectric.setupActivity(PreferActivity.class);
        f = (PreferenceFragment) a.getFragmentManager().findFragmentById(android.R.id.content);
        final HiListPreference mode = (HiListPreference) f.findPreference("video_mode");
        idleUntil(() -> "NTSC".equals(mode.getValue())); // the camera's values are in
    }

    private ListView nested(String screen) {
        // Only the most recent dialog is read, so a nested screen must be opened just before its
        // list is used.
        tap((ListView) f.getView().findViewById(android.R.id.list), f.findPreference(screen));
        Dialog d = ShadowDialog.getLatestDialog();
        return (ListView) d.findViewById(android.R.id.list);
    }

    @Test
    public void workModeListsComeFromCapabilitiesAndGoBackAsTokens() throws Exception {
        open();
        // Its entries are three translated labels; pick(2) below takes the third, l5, which the
        // camera stores as the token "25MIN_5" at parameter (21, 7).
        final HiListPreference loop = (HiListPreference) f.findPreference("key_mode_video_loop_type");
        String l1 = a.getString(AppResource.IdRes.looptype_1), l3 = a.getString(AppResource.IdRes.looptype_3),
                l5 = a.getString(AppResource.IdRes.looptype_5);
        // "5MIN_5,10MIN_5,25MIN_5": 25MIN_5 is not read as 2 + "5MIN_5"
        assertArrayEquals(new CharSequence[] {l1, l3, l5}, loop.getEntries());
        tap(nested("key_master_mode_video_group"), loop);
        pick(2);
        idleUntil(() -> l5.equals(loop.getValue()));
        assertEquals("25MIN_5", camera.cam.getParam(21, 7));

        // a new burst resolution reloads the rates the camera offers for it
        final HiListPreference res = (HiListPreference) f.findPreference("key_mode_multi_burst_resolution");
        tap(nested("key_master_mode_multi_group"), res);
        // Picking the second burst resolution, "8MP", reloads the rates; the cached multiBurstRate
        // must then equal the camera's rate at (10, 1).
        pick(1);
        idleUntil(() -> "8MP".equals(res.getValue()));
        assertEquals("8MP", camera.cam.getParam(10, 0));
        assertEquals(camera.cam.getParam(10, 1), G.dv.modeConfig.multiBurstRate);
    }

    @Test
    public void legacyVideoSettingIsSentInTheCameraFormAndReadBack() throws Exception {
        // Set before open, so the screen is built without the work-mode groups; the video group
        // must be absent.
        camera.cam.workModeSupport = false;
        open();
        assertNull(f.findPreference("key_master_mode_video_group"));
        final HiListPreference mode = (HiListPreference) f.findPreference("video_mode");
        final HiListPreference res = (HiListPreference) f.findPreference("video_resolution");
        tap(nested("rec_setting"), mode);
        // The second video_mode entry is PAL, and choosing it swaps the resolution list for the
        // PAL one.
        pick(1);
        idleUntil(() -> "PAL".equals(mode.getValue()));
        // the list is now the PAL one, and the camera's 30 fps reads as 25
        assertEquals("1080P_25", res.getValue());

        tap(nested("rec_setting"), res);
        pick(2); // 720P_50
        idleUntil(() -> "720P_50".equals(res.getValue()));
        // A fresh DV reads the camera's stored settings. loadRemotePreferences returns 0, and the
        // picked "720P_50" comes back split into resolution "720P" and frame rate "50".
        DV next = new DV();
        assertEquals(0, next.loadRemotePreferences());
        assertEquals("PAL", next.prefer.videoMode);
        assertEquals("720P", next.prefer.videoResolution);
        assertEquals("50", next.prefer.frameRate);
    }
}
