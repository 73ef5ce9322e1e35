/*
 * Displays the credits layout full screen, locked to portrait when the portrait_only boolean
 * resource is true; it keeps no state and handles no input.
 */
package com.galdevik.alcoludo.ui.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.galdevik.alcoludo.R;

/**
 * Shows the app's credits.
 */
public class CreditsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credits);

        //Hide status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //Force portrait orientation if required
        if (getResources().getBoolean(R.bool.portrait_only)){
            // portrait_only is a resource, so its value can differ between device configurations.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
