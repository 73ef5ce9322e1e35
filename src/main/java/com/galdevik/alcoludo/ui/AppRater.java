/*
 * State lives in the private "apprater" preferences, a launch counter and an opt-out flag, and
 * onAppLaunch is the only entry point that reads or changes them.
 */
package com.galdevik.alcoludo.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.galdevik.alcoludo.R;

/**
 * Counts launches and, from LAUNCHES_UNTIL_PROMPT launches on, asks the user to rate the app,
 * until the user declines for good.
 */
public class AppRater {

    private static final int LAUNCHES_UNTIL_PROMPT = 5;

    public static void onAppLaunch(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Once the flag is set the method returns before counting, so the counter stays at its
        // last value.
        if (prefs.getBoolean("dontShowAgain", false)) {
            return;
        }

        int launchCount = prefs.getInt("launchCount", 0) + 1;
        // apply writes to disk asynchronously but updates the in-memory value at once, so the next
        // call already reads the new count.
        prefs.edit().putInt("launchCount", launchCount).apply();

        // Every launch from the fifth on prompts: counts 5, 6 and 7 all show the dialog. Only No
        // thanks stops it, since Rate and Later leave the flag unset. The context must be able to
        // host a dialog, such as an activity.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.rate_title)
                    .setMessage(R.string.rate_message)
                    .setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Opens this app's own listing through ACTION_VIEW, built from the
                            // package name.
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + context.getPackageName())));
                        }
                    })
                    .setNeutralButton(R.string.later, null)
                    .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            prefs.edit().putBoolean("dontShowAgain", true).apply();
                        }
                    })
                    .show();
        }
    }
}
