package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

/**
 * Keeps the running punch type and the system's allow-mock-location setting for the punch plugin.
 */
public final class MockSettingsChecker {
    private static final String PREFS_NAME = "punch_native_plugin";
    private static final String KEY_PUNCH_TYPE = "punch_type";

    private static Context appContext;
    private static boolean mockChecked;
    private static boolean mockSettingsOn;

    private MockSettingsChecker() {
    }

    public static void init(Context context) {
        // The application context, so the static field holds no Activity. init must run before any
        // other method, or they throw NullPointerException.
        appContext = context.getApplicationContext();
    }

    /**
     * Stored in preferences, so the lifecycle callbacks find it; null removes it.
     */
    public static void setPunchType(String punchType) {
        prefs().edit().putString(KEY_PUNCH_TYPE, punchType).apply();
    }

    /**
     * The stored punch type, "" when none.
     */
    public static String getPunchType() {
        return prefs().getString(KEY_PUNCH_TYPE, "");
    }

    /**
     * false makes the next isMockSettingsOn read the setting again.
     */
    public static void setMockChecked(boolean checked) {
        mockChecked = checked;
    }

    /**
     * The system's allow-mock-location setting, read once until setMockChecked(false).
     */
    public static boolean isMockSettingsOn() {
        if (!mockChecked) {
            // A missing setting reads as 0, which means off. The result is cached in static fields
            // that all callers share.
            mockSettingsOn = Settings.Secure.getInt(appContext.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 0) != 0;
            mockChecked = true;
        }
        return mockSettingsOn;
    }

    private static SharedPreferences prefs() {
        // A MODE_PRIVATE file that only this app can read.
        return appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
