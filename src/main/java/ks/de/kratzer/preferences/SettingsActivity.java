/*
 * Loads the preference screen from R.xml.preferences; PreferenceActivity saves each change into
 * the default shared preferences that the app reads.
 */
package ks.de.kratzer.preferences;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import ks.de.kratzer.R;

/**
 * Shows the preferences that the app reads, the warning time as a TimePreference among them.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
