/*
 * Checks the main menu and the screens it opens, reusing MatchTest's helpers. The tests cover the
 * full-screen start state, the settings and credits screens, and the warning before a stored match
 * is replaced. They also cover AppRater's prompt across repeated menu starts and the language
 * switch, which restarts the process.
 */
package com.galdevik.alcoludo;

import static com.galdevik.alcoludo.MatchTest.cellText;
import static com.galdevik.alcoludo.MatchTest.follow;
import static com.galdevik.alcoludo.MatchTest.startMenu;
import static com.galdevik.alcoludo.MatchTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;
import android.widget.TextView;

import com.galdevik.alcoludo.ui.activities.CreditsActivity;
import com.galdevik.alcoludo.ui.activities.GameConfActivity;
import com.galdevik.alcoludo.ui.activities.MainMenuActivity;
import com.galdevik.alcoludo.ui.activities.SettingsActivity;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.mopub.mobileads.MoPubView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The main menu, the screens it opens, the rating prompt and the language. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void startShowsTheFullScreenMenu() {
        MainMenuActivity menu = startMenu();

        // The title is a custom action bar view, and the fullscreen bit must be set in the
        // window's flags.
        assertEquals("AlcoLudo", ((TextView) menu.getSupportActionBar().getCustomView()).getText().toString());
        assertTrue((menu.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals("Play", text(menu, R.id.playBtn));
        // With no stored match, Continue starts disabled.
        assertFalse(menu.findViewById(R.id.continueBtn).isEnabled());
        assertTrue(menu.findViewById(R.id.adview) instanceof MoPubView);
    }

    @Test
    public void settingsAndCreditsOpenTheirScreens() {
        MainMenuActivity menu = startMenu();
        menu.findViewById(R.id.settingsBtn).performClick();
        PreferenceActivity settings = follow(menu, SettingsActivity.class);
        // These are the keys read by GameActivity and by the language switch.
        for (String key : new String[]{"language", "gameLength", "diceNumber", "diceShape"}) {
            assertNotNull(key, settings.findPreference(key));
        }

        menu.findViewById(R.id.creditsBtn).performClick();
        CreditsActivity credits = follow(menu, CreditsActivity.class);
        assertTrue(text(credits, R.id.creditsText).startsWith("AlcoLudo\n"));
        // Back on the credits screen finishes it.
        credits.onBackPressed();
        assertTrue(credits.isFinishing());
    }

    @Test
    public void playWarnsBeforeReplacingAStoredMatch() {
        MatchTest.startMatch("Ann", "Bob");
        MainMenuActivity menu = startMenu();
        menu.findViewById(R.id.playBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertNull(shadowOf(menu).getNextStartedActivity());
        // button1 is the platform dialog's positive button; confirming lets the setup screen open.
        warning.findViewById(android.R.id.button1).performClick();
        follow(menu, GameConfActivity.class);
    }

    /**
     * Each menu start counts as one launch for AppRater. After the given number of starts, this
     * taps a button on the latest dialog and idles the looper so its listener has run.
     */
    private static AlertDialog launchAndClick(int launches, int button) {
        for (int launch = 0; launch < launches; launch++) {
            startMenu();
        }
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return prompt;
    }

    @Test
    public void fifthLaunchAsksForARatingAndRateOpensTheStorePage() {
        // Launches one to four stay below the threshold of 5, so no dialog exists yet.
        for (int launch = 1; launch < 5; launch++) {
            startMenu();
        }
        assertNull(ShadowDialog.getLatestDialog());

        launchAndClick(1, DialogInterface.BUTTON_POSITIVE);
        // Rate starts the store view intent, which is recorded on the application's queue of
        // started activities.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.galdevik.alcoludo", store.getDataString());
    }

    @Test
    public void laterAsksAgainAndNoThanksStopsThePrompts() {
        // Later on the fifth launch leaves the opt-out unset, so the sixth launch shows a second,
        // different dialog.
        AlertDialog later = launchAndClick(5, DialogInterface.BUTTON_NEUTRAL);
        AlertDialog noThanks = launchAndClick(1, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(later != noThanks);

        // After No thanks, further starts show no dialog, so the latest one is still the declined
        // prompt.
        startMenu();
        startMenu();
        assertEquals(noThanks, ShadowDialog.getLatestDialog());
    }

    /** Picks the language as Settings does and checks that the app asks to restart. */
    private static void choose(MainMenuActivity menu, String language) {
        // commit writes synchronously, so the change is saved before the check below.
        PreferenceManager.getDefaultSharedPreferences(menu).edit().putString("language", language).commit();
        // The menu must react to the change by starting ProcessPhoenix to restart the app.
        assertEquals(ProcessPhoenix.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        // The restarted process starts with the system language again.
        RuntimeEnvironment.setQualifiers("en");
    }

    @Test
    public void chosenLanguageIsAppliedAndSurvivesTheRestart() {
        // After the restart the stored choice decides the language, not the English qualifier, so
        // both the menu and the tasks of a new board are Polish.
        choose(startMenu(), "pl");
        MainMenuActivity menu = startMenu();
        assertEquals("Graj", text(menu, R.id.playBtn));
        assertEquals("0. Wypij łyk.", cellText(MatchTest.startMatch("Ann", "Bob"), 0));

        // Switching back to English restarts again and the menu text returns to English.
        choose(menu, "en");
        assertEquals("Play", text(startMenu(), R.id.playBtn));
    }
}
