/*
 * Shows the app's preference screen from the settingsprefs resource in full screen; the values it
 * writes are the shared preferences that MainMenuActivity listens to.
 */
package com.galdevik.alcoludo.ui.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.WindowManager;

import com.galdevik.alcoludo.R;

public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settingsprefs);
        //Hide status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

}
