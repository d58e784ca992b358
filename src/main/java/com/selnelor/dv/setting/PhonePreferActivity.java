/*
 * Shows the phone-side preference screen under a custom action bar whose back view closes the
 * activity. onCreate installs the action bar, then swaps a SettingsFragment into the content area.
 * The fragment loads the preference XML, gives each reachable preference a custom row layout, and
 * copies two values between the widgets and the shared G.dv.prefer object. Edits are written to
 * that in-memory object as soon as the user changes a widget.
 */
package com.selnelor.dv.setting;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.app.res.AppResource;
import com.selnelor.dv.biz.G;

public class PhonePreferActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActionBar abBar = getActionBar();

        if (abBar != null) {
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

            // The custom view shows only once DISPLAY_SHOW_CUSTOM is set on the next line;
            // setDisplayOptions with that single flag also turns off the other display options,
            // such as the title.
            abBar.setCustomView(
                    LayoutInflater.from(this).inflate(AppResource.Layout.setting_actionbar, null), params);
            abBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            abBar.setDisplayShowCustomEnabled(true);

            // The back view comes from the inflated action bar layout, so this lookup runs only
            // when an action bar exists; tapping it finishes the activity.
            findViewById(AppResource.Id.actionback).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
        }
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment()).commit();
    }

    public static class SettingsFragment extends PreferenceFragment {
        private HiListPreference lpDownloadVideo;
        private HiListPreference lpPreviewVideo;
        private CheckBoxPreference cbpSoundPrompt;

        /**
         * Walks the preference tree depth first: each PreferenceScreen gets the screen layout and
         * its children are visited, and anything else gets the plain row layout. Only screens are
         * descended into, so children of other groups, such as a category, keep their default
         * layout.
         */
        @SuppressWarnings("deprecation")
        private void setLayoutResource(Preference preference) {
            if (preference instanceof PreferenceScreen) {
                PreferenceScreen screen = (PreferenceScreen) preference;

                screen.setLayoutResource(AppResource.Layout.preference_screen);

                int count = screen.getPreferenceCount();
                Log.w("preference_screen", Integer.toString(count));
                for (int i = 0; i < count; ++i)
                    setLayoutResource(screen.getPreference(i));
            } else {
                preference.setLayoutResource(AppResource.Layout.preference);
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(AppResource.Xml.photopreferences);
            // Set each Preference to a LayoutResource
            setLayoutResource(getPreferenceScreen());

            // The keys and types must match the XML: a missing key leaves a null field and a
            // different type fails the cast.
            lpDownloadVideo = (HiListPreference) findPreference("download_video");
            cbpSoundPrompt = (CheckBoxPreference) findPreference("sound_prompt");
            // Loads the current in-memory values into the widgets; a download value that matches
            // none of the list's entry values leaves no item selected.
            lpDownloadVideo.setValue(G.dv.prefer.downloadVideo);
            cbpSoundPrompt.setChecked(G.dv.prefer.soundPrompt);
            lpDownloadVideo
                    .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        // Writes the new choice to the shared preference object; returning true
                        // lets the list accept and store the change as well.
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            G.dv.prefer.downloadVideo = newValue.toString();
                            lpDownloadVideo.setValue(newValue.toString());
                            return true;
                        }
                    });
            cbpSoundPrompt
                    .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            // A check box reports its new state as a Boolean, so this cast holds.
                            G.dv.prefer.soundPrompt = (Boolean) newValue;
                            return true;
                        }
                    });
        }
    }
}
