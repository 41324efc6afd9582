/*
 * Sets up the Flutter engine for the app's screen. It registers two plugins and wires the settings
 * MethodChannel to a SettingsMethodHandler that holds this activity. It also keeps the extras of
 * an intent opened from a notification touch in a static field of HRAppMessageNotification, both
 * at launch and when a new intent reaches the running activity.
 */
package com.miraria.mobilehr;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.miraria.mobilehr.push.HRAppMessageNotification;
import com.miraria.punch_native_plugin.PunchNativePlugin;

import app.core.SettingsMethodHandler;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

/**
 * The Flutter screen. Adds the app's plugins and the settings channel to the engine, and keeps the
 * data of a push notification the user opened for getLastNotification.
 */
public class MainActivity extends FlutterActivity {
    /**
     * Must match the channel name the Dart side opens; calls on any other name never reach the
     * handler.
     */
    private static final String SETTINGS_CHANNEL = "com.miraria.plugin.hrapp/settings";

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        flutterEngine.addPlugin(new HrAppNotificationPlugin());
        flutterEngine.addPlugin(new PunchNativePlugin());

        SettingsMethodHandler settingsMethodHandler = new SettingsMethodHandler(getApplicationContext());
        settingsMethodHandler.setActivity(this);
        new MethodChannel(flutterEngine.getDartExecutor(), SETTINGS_CHANNEL).setMethodCallHandler(settingsMethodHandler);

        keepNotificationData(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent() in configureFlutterEngine sees only the launch intent, so a touch delivered
        // to the already running activity is caught here.
        keepNotificationData(intent);
    }

    private void keepNotificationData(Intent intent) {
        // Other intents leave the stored extras as they are, so the last touched notification's
        // data stays until another touch replaces it.
        if (intent != null && HRAppMessageNotification.ACTION_NOTIFICATION_TOUCH.equals(intent.getAction())) {
            HRAppMessageNotification.currentPushNotificationItem = intent.getExtras();
        }
    }
}
