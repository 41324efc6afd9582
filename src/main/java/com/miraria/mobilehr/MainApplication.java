package com.miraria.mobilehr;

import android.app.Application;

import com.miraria.mobilehr.push.HRAppMessageNotification;

import java.util.Locale;

import app.core.AppPrefs;

/**
 * Sets up the stored preferences and the notification channels before any screen or service runs.
 */
public class MainApplication extends Application {

    /**
     * Language of the notifications; Dart sets it through onLanguageChanged.
     */
    public static String languageCode = Locale.getDefault().getLanguage();

    @Override
    public void onCreate() {
        super.onCreate();
        // Preferences are set up before anything can read them.
        AppPrefs.init(this);
        // On Android 8 and later, notifications post only to channels that already exist, so these
        // run first.
        HRAppMessageNotification.createAlarmEventChannel(this);
        HRAppMessageNotification.createAlarmReportRangeEventChannel(this);
        HRAppMessageNotification.createCommonPushNotificationEventChannel(this);
    }
}
