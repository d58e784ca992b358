/*
 * Drives the camera settings screen through Robolectric and checks two things: it shows cached
 * values first and then the camera's, and taps on its rows send changes that the camera then
 * holds. open builds the activity and finds its PreferenceFragment. pref, rootList, tap, tapIn and
 * pick then reach rows on the root list, inside a nested screen's dialog, or inside a list
 * preference's dialog. The static tap and pick are reused by other test classes. Every check waits
 * with idleUntil because the new values appear only after the main looper has run.
 */
package com.selnelor.dv.setting;

import static com.selnelor.dv.CameraRule.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.app.res.AppResource;
import com.selnelor.dv.CameraRule;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.devicemanage.DeviceManageActivity;
import com.selnelor.dv.devicemanage.DeviceStartTest;
import com.selnelor.dv.live.MainActivity;
import com.selnelor.dv.net.MessageService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Camera settings (PreferActivity, opened by the live view's ivSettings) against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class PreferActivityTest {
    @Rule public CameraRule camera = new CameraRule();
    private PreferActivity activity;
    private PreferenceFragment fragment;

    /**
     * setup() runs the activity through create, start and resume, so the fragment already sits in
     * android.R.id.content when it is looked up.
     */
    private void open() {
        activity = Robolectric.buildActivity(PreferActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PreferActivity.class)).setup().get();
        fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private Preference pref(String key) {
        return fragment.findPreference(key);
    }

    /** Taps the row of p in a preference list (the screen's own or a nested screen's dialog). */
    public static void tap(ListView list, Preference p) {
        // Rows are matched by identity (==), not by key, so p must be the same Preference object
        // the adapter holds. The click passes a null view and uses position i as the id.
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i) == p) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Reached when p is not a row of this list, for example a preference that lives in a
        // nested screen rather than on the root list.
        throw new AssertionError(p.getKey() + " not listed");
    }

    private ListView rootList() {
        return (ListView) fragment.getView().findViewById(android.R.id.list);
    }

    /** Opens a nested screen and taps one of its rows. */
    void tapIn(String screen, String key) {
        tap(rootList(), pref(screen));
        // Opening a nested screen shows a dialog, so the latest dialog is taken to be that screen.
        // Its title view must match the screen preference's title before a row inside it is
        // tapped.
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(fragment.findPreference(screen).getTitle(), ((android.widget.TextView) d.findViewById(AppResource.Id.tv)).getText());
        // pref(key) still resolves through the fragment because nested rows belong to the same
        // preference hierarchy.
        tap((ListView) d.findViewById(android.R.id.list), pref(key));
    }

    /** Picks an entry in the open HiListPreference dialog. */
    public static void pick(int position) {
        // position is zero-based, so pick(1) selects the second entry of the dialog's list.
        ListView l = (ListView) ShadowDialog.getLatestDialog().findViewById(AppResource.Id.ListView01);
        l.performItemClick(null, position, position);
    }

    @Test
    public void showsCachedThenCameraValuesAndSavesChanges() throws Exception {
        // The cached value is set opposite to the camera's so the test can tell which source the
        // checkbox is showing.
        G.dv.prefer.audioCodec = false; // cached; the camera has it on
        camera.connect();
        synchronized (camera.cam) { // the camera answers only after this block
            open();
            assertFalse(((CheckBoxPreference) pref("audio_codec")).isChecked());
        }
        // After the synchronized block the camera may answer, and the checkbox must flip from the
        // cached false to the camera's true.
        final CheckBoxPreference audio = (CheckBoxPreference) pref("audio_codec");
        idleUntil(audio::isChecked);
        assertEquals("30.0G", pref("setting_sdcard_total").getSummary());
        assertEquals("28.0G", pref("sdcard_left").getSummary());
        // the work-mode lists come from the camera's capabilities (16MP left out)
        assertArrayEquals(new CharSequence[] {"12MP", "8MP", "5MP"}, ((HiListPreference) pref("key_mode_photo_single_resolution")).getEntries());

        final HiListPreference rate = (HiListPreference) pref("key_mode_multi_burst_rate");
        // pick(1) below picks the second entry; the test expects "5Photos" there, and the camera
        // then holds it as parameter (10, 1).
        assertEquals("3Photos", rate.getValue());
        tapIn("key_master_mode_multi_group", "key_mode_multi_burst_rate");
        pick(1);
        idleUntil(() -> "5Photos".equals(rate.getValue()));
        assertEquals("5Photos", camera.cam.getParam(10, 1));

        tapIn("rec_setting", "audio_codec");
        // Tapping a checked checkbox unchecks it, and the camera records the change as "0" for
        // audiocodec.
        idleUntil(() -> !audio.isChecked());
        assertEquals("0", camera.cam.getSetting("audiocodec"));
        // No wait follows this tap; the wait on time_tag after the next tap covers both changes
        // before flip and timeosd are checked.
        tapIn("rec_setting", "image_upsidedown");
        tapIn("rec_setting", "time_tag");
        idleUntil(() -> !((CheckBoxPreference) pref("time_tag")).isChecked());
        assertEquals("1", camera.cam.getSetting("flip"));
        assertEquals("0", camera.cam.getSetting("timeosd"));
        tap(rootList(), pref("screen_auto_sleep"));
        // The fourth entry is expected to be "180". The camera holds it as a string, and the
        // cached screenAutoSleep as the int 180.
        pick(3);
        idleUntil(() -> "180".equals(((HiListPreference) pref("screen_auto_sleep")).getValue()));
        assertEquals("180", camera.cam.getSetting("screenautosleep"));
        assertEquals(180, G.dv.prefer.screenAutoSleep);

        // the camera refuses a value it does not offer
        camera.cam.stop();
        // With the camera stopped, picking the second boot_action entry must end in the
        // operation_failed toast.
        tap(rootList(), pref("boot_action"));
        pick(1);
        idleUntil(() -> activity.getString(AppResource.IdRes.operation_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cardAndDeviceActionsAskFirstAndEventsShow() throws Exception {
        // from the live view's settings button
        DeviceStartTest.onCameraWifi(RuntimeEnvironment.getApplication(), "himc_dv");
        // The camera Wi-Fi is set first so the live view can reach the camera; its first status
        // poll fills sdCardInfo before the settings button is pressed.
        MainActivity live = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> G.dv.sdCardInfo != null); // the live view's first status poll
        live.findViewById(AppResource.Id.layoutFragPort).findViewById(AppResource.Id.ivSettings).performClick();
        // The settings screen is built from the intent the live view started, so the test covers
        // the real entry path.
        activity = Robolectric.buildActivity(PreferActivity.class, shadowOf(live).getNextStartedActivity()).setup().get();
        fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("28.0G", pref("sdcard_left").getSummary());
        for (String key : new String[] {"format_sd_card", "delete_all_files", "set_datetime"}) {
            // The toast is cleared on every pass, so the previous action's success toast cannot
            // satisfy the next wait.
            ShadowToast.reset();
            tap(rootList(), pref(key));
            Dialog confirm = ShadowDialog.getLatestDialog();
            // Each of the three actions asks first; pressing OK in the confirmation dialog is what
            // sends it to the camera.
            confirm.findViewById(AppResource.Id.btnDialogOK01).performClick();
            idleUntil(() -> activity.getString(AppResource.IdRes.operation_success).equals(ShadowToast.getTextOfLatestToast()));
        }
        // After formatting and deleting, the free space shown equals the card's whole 30.0G.
        assertEquals("30.0G", pref("sdcard_left").getSummary());
        G.dv.getSdCardInfo();
        assertEquals(0, G.dv.sdCardInfo.used);

        // the camera's event while the screen is open
        org.robolectric.android.controller.ServiceController<MessageService> service =
                Robolectric.buildService(MessageService.class).create().startCommand(0, 1);
        assertTrue(camera.cam.awaitPushClient(5000));
        camera.cam.pushEvent(9);
        idleUntil(() -> activity.getString(AppResource.IdRes.event_low_power).equals(ShadowToast.getTextOfLatestToast()));
        // The service is destroyed once the event toast has been seen.
        service.destroy();

        tap(rootList(), pref("restore_settings"));
        ShadowDialog.getLatestDialog().findViewById(AppResource.Id.btnDialogOK01).performClick();
        // peek waits without consuming the started intent; getNextStartedActivity then takes it to
        // check its target.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(DeviceManageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
