/*
 * Stores the chosen language in the default shared preferences and applies it to the JVM default
 * locale and to the given context's resources. onCreate reapplies the saved language, or
 * defaultLanguage when none is saved, while setLocale both saves and applies a new one.
 */
package com.galdevik.alcoludo.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.Locale;

public class LocaleHelper {
    public static void onCreate(Context context, String defaultLanguage) {
        String language = getSavedLocale(context, defaultLanguage);
        setLocale(context, language);
    }

    public static void setLocale(Context context, String language){
        saveLocale(context, language);
        updateResources(context, language);
    }

    /**
     * Falls back to defaultLanguage only when nothing has been saved under the key.
     */
    private static String getSavedLocale(Context context, String defaultLanguage){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString("Locale.Helper.Selected.Language", defaultLanguage);
    }

    private static void saveLocale(Context context, String language){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("Locale.Helper.Selected.Language", language);
        // apply writes to disk in the background, but later reads in this process see the new
        // value at once.
        editor.apply();
    }

    /**
     * Changes the resources' configuration in place, so strings loaded through this context
     * afterwards use the new language.
     */
    private static void updateResources(Context context, String language){
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources resources = context.getResources();

        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
