package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.miraria.mobilehr.oldversion.timecard.model.TimeCardSetting;
import com.miraria.mobilehr.push.HRAppMessageNotification;

/**
 * The app's stored preferences, kept in SharedPreferences. init must run once, with the
 * application context, before any other call.
 */
public class AppPrefs {
    private static final String PREFS_NAME = "hrapp_prefs";
    private static final String KEY_FCM_TOKEN = "fcm_token";
    private static final String KEY_LOGGED_IN = "logged_in";
    private static final String KEY_BADGE_COUNT = "badge_count";
    private static final String KEY_PUNCH_STATUS = "punch_status";
    private static final String KEY_PREVIOUS_LOGIN = "previous_login";
    private static final String KEY_TIME_CARD_SETTING = "time_card_setting";
    private static final String KEY_NOTIFICATION_ID = "notification_id";

    /**
     * Null until init; before that, every method throws NullPointerException.
     */
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveFcmToken(String token) {
        // apply writes to disk later, but getters see the new value at once.
        prefs.edit().putString(KEY_FCM_TOKEN, token).apply();
    }

    /**
     * The token last saved by saveFcmToken, or null.
     */
    public static String getDeviceToken() {
        return prefs.getString(KEY_FCM_TOKEN, null);
    }

    public static void setLoggedIn(boolean loggedIn) {
        prefs.edit().putBoolean(KEY_LOGGED_IN, loggedIn).apply();
    }

    public static boolean isLoggedIn() {
        return prefs.getBoolean(KEY_LOGGED_IN, false);
    }

    /**
     * The login type saved by applyLoggedSettings in the punch status; empty when none is saved.
     */
    public static String getLoginId() {
        // getPunchStatus never returns null; with nothing saved it returns an empty store.
        String loginType = getPunchStatus().getLoginType();
        return loginType != null ? loginType : "";
    }

    public static int getBadgeCount() {
        return prefs.getInt(KEY_BADGE_COUNT, 0);
    }

    public static void setBadgeCount(int count) {
        prefs.edit().putInt(KEY_BADGE_COUNT, count).apply();
    }

    /**
     * The unread count is what the badge shows, so it is the stored badge count.
     */
    public static void setUnreadCount(int count) {
        setBadgeCount(count);
    }

    static PunchStatusStore getPunchStatus() {
        return load(KEY_PUNCH_STATUS);
    }

    static void setPunchStatus(PunchStatusStore status) {
        // Punch status and previous login are stored as Gson JSON under separate keys.
        prefs.edit().putString(KEY_PUNCH_STATUS, JsonUtil.getGson().toJson(status)).apply();
    }

    public static PunchStatusStore getPreviousLogin() {
        return load(KEY_PREVIOUS_LOGIN);
    }

    public static void setPreviousLogin(PunchStatusStore status) {
        prefs.edit().putString(KEY_PREVIOUS_LOGIN, JsonUtil.getGson().toJson(status)).apply();
    }

    /**
     * An empty store when none is saved under key.
     */
    private static PunchStatusStore load(String key) {
        String json = prefs.getString(key, null);
        // Saved text that is not valid JSON makes Gson throw instead of returning an empty store.
        return json != null ? JsonUtil.getGson().fromJson(json, PunchStatusStore.class) : new PunchStatusStore();
    }

    /**
     * The saved time-card setting, or the defaults when none is saved.
     */
    public static TimeCardSetting loadDefaultTimeCardSetting() {
        String json = prefs.getString(KEY_TIME_CARD_SETTING, null);
        return json != null ? JsonUtil.getGson().fromJson(json, TimeCardSetting.class) : new TimeCardSetting();
    }

    public static void saveTimeCardSetting(TimeCardSetting setting) {
        prefs.edit().putString(KEY_TIME_CARD_SETTING, JsonUtil.getGson().toJson(setting)).apply();
    }

    /**
     * A new notification id each call, counting on from the fixed ids of the alarm notices.
     */
    public static int nextNotificationId() {
        // The first call returns NOTIFICATION_ID_IN_RANGE + 1 and the second + 2; the count
        // persists across restarts.
        int id = prefs.getInt(KEY_NOTIFICATION_ID, HRAppMessageNotification.NOTIFICATION_ID_IN_RANGE) + 1;
        prefs.edit().putInt(KEY_NOTIFICATION_ID, id).apply();
        return id;
    }
}
