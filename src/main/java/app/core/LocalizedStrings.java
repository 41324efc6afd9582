package app.core;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

/**
 * String resources in a chosen language, and the device's id and name.
 */
public class LocalizedStrings {

    /**
     * Returns the string resource in the language of languageCode, e.g. "ko"; any format
     * specifiers are left for the caller to fill.
     */
    public static String getString(Context context, int resId, String languageCode) {
        // A copy, so the context's own configuration keeps its locale.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(languageCode));
        // A new configuration context on each call; only this lookup uses the chosen language.
        return context.createConfigurationContext(configuration).getString(resId);
    }

    /**
     * The Android id of this device.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Maker and model, e.g. "samsung SM-G991N".
     */
    public static String getDeviceName() {
        // Joined by one space, not trimmed, with casing as the device reports it.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
