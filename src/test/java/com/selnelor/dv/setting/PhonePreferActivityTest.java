/*
 * Opens PhonePreferActivity the way a user would, from DeviceManageActivity's settings button. It
 * changes the download-video list and the sound prompt check box, then loads a fresh DV from local
 * preferences to show the choices were stored. Rows are tapped in the fragment's ListView with
 * PreferActivityTest's tap and pick helpers.
 */
package com.selnelor.dv.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import com.app.res.AppResource;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.devicemanage.DeviceManageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Phone settings, opened from the device page's settings button, read back on the next start. */
@RunWith(RobolectricTestRunner.class)
public class PhonePreferActivityTest {

    @Test
    public void choicesAreReadBackOnTheNextStart() {
        Application app = RuntimeEnvironment.getApplication();
        // A new DV loaded from local preferences starts the test from the stored defaults.
        G.dv = new DV();
        G.dv.loadLocalPreferences(app);
        DeviceManageActivity page = Robolectric.buildActivity(DeviceManageActivity.class).setup().get();
        page.findViewById(AppResource.Id.ibsetting).performClick();
        Intent open = shadowOf(page).getNextStartedActivity();
        PhonePreferActivity activity = Robolectric.buildActivity(PhonePreferActivity.class, open).setup().get();
        // The preference fragment sits in android.R.id.content, and its list holds the rows tapped
        // below.
        PreferenceFragment f = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        ListView list = (ListView) f.getView().findViewById(android.R.id.list);

        HiListPreference download = (HiListPreference) f.findPreference("download_video");
        CheckBoxPreference sound = (CheckBoxPreference) f.findPreference("sound_prompt");
        // By default download_video is "0" and sound_prompt is on.
        assertEquals("0", download.getValue());
        assertTrue(sound.isChecked());
        PreferActivityTest.tap(list, download);
        // pick(1) in the open dialog leaves download_video at "1", and the next tap turns the
        // check box off.
        PreferActivityTest.pick(1);
        PreferActivityTest.tap(list, sound);
        // The change reaches G.dv.prefer at once, not only on the next start.
        assertEquals("1", G.dv.prefer.downloadVideo);
        assertFalse(G.dv.prefer.soundPrompt);

        // A separate DV reading the same preferences sees "1", which isDownloadBigVideo reports as
        // true, and finds the sound prompt still off.
        DV next = new DV();
        next.loadLocalPreferences(app);
        assertEquals("1", next.prefer.downloadVideo);
        assertTrue(next.isDownloadBigVideo());
        assertFalse(next.prefer.soundPrompt);
    }
}
