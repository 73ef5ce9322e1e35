/*
 * Main menu that prepares the app at launch and leads to setup, continue, settings and credits.
 * onCreate applies the stored language and initializes the GameDatabase singleton, which other
 * code then reaches through getInstance, before it wires the buttons and the banner ad. A match
 * counts as unfinished when the database holds any player. In that case Play asks for confirmation
 * before opening setup, which clears the tables, and Continue is enabled; this is checked again on
 * each resume. The activity listens for preference changes until it is destroyed, restarting the
 * process on a language change and clearing the tables when a game rule setting changes.
 */
package com.galdevik.alcoludo.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.galdevik.alcoludo.R;
import com.galdevik.alcoludo.api.ApiTask;
import com.galdevik.alcoludo.ui.AppRater;
import com.galdevik.alcoludo.data.GameDatabase;
import com.galdevik.alcoludo.data.LocaleHelper;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.mopub.mobileads.MoPubView;

public class MainMenuActivity extends AppCompatActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Kept in a field so that onDestroy can destroy it.
     */
    private MoPubView adView;

    private void setupAds() {
        adView = findViewById(R.id.adview);
        adView.setAdUnitId("YOUR_MOPUB_AD_UNIT_ID");

        // ad loading
        adView.loadAd();
        MoPubView.BannerAdListener listener = adView.getBannerAdListener();
        adView.setBannerAdListener(listener);
    }

    /**
     * OK opens setup, which clears the stored match when it is created; Cancel only closes the
     * dialog and keeps the match.
     */
    private AlertDialog createNewGameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.warning)
                .setMessage(R.string.newGameWarning);
        builder.setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(new Intent(MainMenuActivity.this, GameConfActivity.class));
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        return builder.create();
    }

    private void setupSettingsButton() {
        Button settingsButton = findViewById(R.id.settingsBtn);

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainMenuActivity.this, SettingsActivity.class));
            }
        });
    }

    private void setupPlayButton(){
        Button playButton = findViewById(R.id.playBtn);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //If there is an unfinished match open the overwrite dialog
                if (GameDatabase.getInstance().getPlayerCount() > 0) {
                    createNewGameDialog().show();
                }else{
                    //If there is no match start directly by opening the game creation activity
                    startActivity(new Intent(MainMenuActivity.this, GameConfActivity.class));
                }
            }
        });
    }

    private void setupContinueButton(){
        Button continueButton = findViewById(R.id.continueBtn);
        // Any stored player counts as a match that can be continued.
        if (GameDatabase.getInstance().getPlayerCount() > 0) {
            continueButton.setEnabled(true);

            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent continueIntent = new Intent(MainMenuActivity.this, GameActivity.class);
                    // Unlike the start from setup, this intent carries isGameContinued set to true
                    // instead of a playerNumber.
                    continueIntent.putExtra("isGameContinued",true);
                    startActivity(continueIntent);
                }
            });
        }else{
            // A disabled button gets no clicks, so a listener attached on an earlier call stays
            // harmless once the tables are empty.
            continueButton.setEnabled(false);
        }
    }

    private void setupCreditsButton(){
        Button creditsButton = findViewById(R.id.creditsBtn);

        creditsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainMenuActivity.this, CreditsActivity.class));
            }
        });
    }

    /**
     * Falls back to the device's current language when no "language" preference is stored; for
     * example, an unset preference on a device set to German yields "de".
     */
    public void applyLocale(SharedPreferences sharedPreferences) {
        String newLocale;
        newLocale = sharedPreferences.getString("language", getResources().getConfiguration().locale.getLanguage());
        Log.d("App locale", newLocale);
        LocaleHelper.setLocale(getBaseContext(), newLocale);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Apply the saved language, or the auto detected one when none is saved, before any
        // layout is inflated.
        LocaleHelper.onCreate(getBaseContext(),
                getResources().getConfiguration().locale.getLanguage());
        setContentView(R.layout.activity_main_menu);

        // Must run before the button setup, because setupContinueButton calls getInstance right
        // away.
        GameDatabase.initialize(this);

        new ApiTask(this, 3).execute();

        AppRater.onAppLaunch(this);

        //Hide status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Registered here and unregistered in onDestroy, so changes made in SettingsActivity reach
        // this menu while it stays alive underneath.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);


        //Set fixed toolbar
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.toolbar_mainmenu);

        //Force portrait orientation if required
        if (getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setupSettingsButton();
        setupPlayButton();
        setupContinueButton();
        setupCreditsButton();
        setupAds();

    }

    @Override
    protected void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        adView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Checks the tables again on return, since a settings change may have cleared them or
        // setup may have stored new players.
        setupContinueButton();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("language")) {
            applyLocale(sharedPreferences);
            // The whole process restarts, so onCreate applies the stored language again.
            ProcessPhoenix.triggerRebirth(getBaseContext()); //Restart app
        } else if (key.equals("gameLength") || key.equals("diceNumber") || key.equals("diceShape")) {
            // Changing a game rule setting discards the stored match, so Continue is disabled on
            // the next resume.
            GameDatabase.getInstance().resetTables();
        }
    }

}
