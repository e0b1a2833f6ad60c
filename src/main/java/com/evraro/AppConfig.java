package com.evraro;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's saved settings, as the app writes them to its preferences file. */
public final class AppConfig {
    private static final String PREFS = "evraro_config";
    private static final String KEY_USER_OVERRIDDEN = "user_overridden";
    private static final String KEY_SELECTED_PROFILE = "selected_profile";

    private AppConfig() { }

    /** True when the user chose a vehicle profile by hand instead of the detected one. */
    public static boolean isUserOverridden(Context context) {
        return prefs(context).getBoolean(KEY_USER_OVERRIDDEN, false);
    }

    /** The vehicle profile id the user chose, e.g. "voyah_generic"; null when none is saved. */
    public static String getSelectedProfile(Context context) {
        return prefs(context).getString(KEY_SELECTED_PROFILE, null);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
