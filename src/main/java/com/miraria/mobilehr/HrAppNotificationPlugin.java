/*
 * Bridges a Flutter method channel to native time-card, punch-status, badge and push-notification
 * state. Dart calls arrive in onMethodCall, which dispatches on the method name and reads the
 * call's arguments. It then updates PunchStatusStore, TimeCardSetting, AppPrefs or the work-time
 * alarms, and replies through Result. The channel exists from onAttachedToEngine until
 * onDetachedFromEngine, while the activity field is set and cleared by the ActivityAware
 * callbacks. Most handlers that touch alarms, notifications or badges need an attached activity
 * and skip that work when it is null, with some of them replying false.
 */
package com.miraria.mobilehr;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.miraria.mobilehr.oldversion.timecard.TimeCardManager;
import com.miraria.mobilehr.oldversion.timecard.model.TimeCardSetting;
import com.miraria.mobilehr.oldversion.timecard.model.WorkTimeWeek;
import com.miraria.mobilehr.oldversion.timecard.provider.WorkTime;
import com.miraria.mobilehr.push.HRAppMessageNotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.core.AppPrefs;
import app.core.LocalizedStrings;
import app.core.PunchStatusStore;
import app.core.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import me.leolin.shortcutbadger.ShortcutBadger;

public class HrAppNotificationPlugin implements FlutterPlugin, ActivityAware, MethodCallHandler {

    /**
     * Created in setupChannel and nulled in teardownChannel, so it is only usable between engine
     * attach and detach.
     */
    private MethodChannel channel;
    /**
     * Current host activity, or null whenever none is attached, including during a configuration
     * change; handlers use it as the Context for alarms, notifications and badges.
     */
    private Activity activity;

    /**
     * Copies every key of the Bundle into a raw HashMap so push extras can be sent to Dart as a
     * map; values are passed as stored, so they must be types the channel codec can encode, and a
     * null Bundle would throw, which is why the caller checks first.
     */
    static Map bundleToMap(Bundle extras) {
        Map map = new HashMap();

        Set<String> ks = extras.keySet();
        Iterator<String> iterator = ks.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            map.put(key, extras.get(key));
        }

        return map;
    }

    /**
     * The channel name must match the one used on the Dart side; the context argument is not used
     * here.
     */
    private void setupChannel(BinaryMessenger messenger, Context context) {
        channel = new MethodChannel(messenger, "com.miraria.plugin.hrapp/notification");
        channel.setMethodCallHandler(this);
    }

    /**
     * Removes the handler before dropping the channel so no further calls reach this plugin, and
     * forgets the activity as well.
     */
    private void teardownChannel() {
        channel.setMethodCallHandler(null);
        channel = null;
        activity = null;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
        if (call.method.equals("getLastNotification")) {
            // The pending push item is read and then cleared, so a later call returns null until a
            // new notification is stored.
            Bundle bundle = HRAppMessageNotification.currentPushNotificationItem;
            HRAppMessageNotification.currentPushNotificationItem = null;

            if (bundle != null) {
                result.success(bundleToMap(bundle));
            } else {
                result.success(null);
            }
        } else if (call.method.equals("fetchDeviceToken")) {
            result.success(AppPrefs.getDeviceToken());
        } else if (call.method.equals("applyLoggedSettings")) {
            // Save the logged-in settings

            PunchStatusStore status = PunchStatusStore.getInstance();
            status.setActiveApp("hmail");
            status.setLoginType("token");
            status.save();

            AppPrefs.setLoggedIn(true);
            result.success(true);
        } else if (call.method.equals("resetLoggedSetting")) {
            // Reset saved settings

            PunchStatusStore.getInstance().clear();
            // Without an activity only the punch-status store is cleared; alarms, time-card
            // settings and notifications stay as they are, yet Dart still receives true.
            if (activity != null) {
                // Registers an empty work-time list, then resets settings and notifications; the
                // store is cleared a second time after the settings reset.
                TimeCardManager.registerWorkTimeManagerToAlarm(activity, new ArrayList());
                TimeCardSetting.getDefaultTimeCardSetting().clearAllSetting();
                PunchStatusStore.getInstance().clear();
                HRAppMessageNotification.clearAllNotification(activity);
            }
            result.success(true);
        } else if (call.method.equals("onLanguageChanged")) {
            // When language changed => store the new language code for localized notification
            MainApplication.languageCode = call.argument("newlang").toString();
            result.success(true);
        } else if (call.method.equals("onSetupApplicationCompletedWithData")) {
            // Setup application

            try {
                // Reset before the activity check, so it is set to false even when setup then
                // fails or no activity is attached.
                HRAppMessageNotification.SHOW_IN_RANGE = false;
                if (activity != null) {
                    List<Map<String, Object>> workTimeData = call.argument("workTimeData");
                    Map<String, Object> punchStatusData = call.argument("punchStatusData");
                    Map<String, Object> settingData = call.argument("settingData");

                    PunchStatusStore punchStatusStore = PunchStatusStore.getInstance();
                    // A missing map or missing date, in or out key throws, and the catch below
                    // turns that into false; values are stringified first, so both the string
                    // "true" and the boolean true parse as true.
                    punchStatusStore.setPunchDate(punchStatusData.get("date").toString());
                    punchStatusStore.setPunchedIn(Boolean.parseBoolean(punchStatusData.get("in").toString()));
                    punchStatusStore.setPunchedOut(Boolean.parseBoolean(punchStatusData.get("out").toString()));
                    punchStatusStore.save();

                    TimeCardSetting timeCardSetting = new TimeCardSetting(settingData);
                    timeCardSetting.saveToDisk();

                    List<WorkTime> list = WorkTimeWeek.getWorkTimeListFromData(workTimeData);

                    // Dart gets true only when registration returns exactly 1; any other value
                    // gives false even though the punch status and settings were already saved.
                    result.success(TimeCardManager.registerWorkTimeManagerToAlarm(activity, list) == 1);
                } else {
                    result.success(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                result.success(false);
            }
        } else if (call.method.equals("onReceivedSettingChanged")) {
            // Time card setting updated

            try {
                Map<String, Object> settingData = call.argument("settingData");

                // With no activity attached, nothing is saved and Dart receives false.
                if (activity != null) {
                    TimeCardSetting timeCardSetting = new TimeCardSetting(settingData);
                    timeCardSetting.saveToDisk();

                    TimeCardManager.restartWorkTimeManagerToAlarm(activity);
                    result.success(true);
                } else {
                    result.success(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                result.success(false);
            }
        } else if (call.method.equals("onPunchStatusChanged")) {
            // On punch status changed

            String date = call.argument("date").toString();
            boolean isInToday = Boolean.parseBoolean(call.argument("in").toString());
            boolean isOutToday = Boolean.parseBoolean(call.argument("out").toString());

            try {
                PunchStatusStore punchStatusStore = PunchStatusStore.getInstance();

                // With no activity attached, nothing is saved and Dart receives false.
                if (activity != null) {
                    punchStatusStore.setPunchDate(date);
                    punchStatusStore.setPunchedIn(isInToday);
                    punchStatusStore.setPunchedOut(isOutToday);
                    punchStatusStore.save();

                    // Alarms are restarted only after the new status has been saved.
                    TimeCardManager.restartWorkTimeManagerToAlarm(activity);
                    result.success(true);
                } else {
                    result.success(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                result.success(false);
            }
        } else if (call.method.equals("onYourLocationInRange")) {
            // Show a notification when the user's location is in range

            String type = call.argument("type").toString();
            boolean inRange = Boolean.parseBoolean(call.argument("inRange").toString());

            try {
                if (activity != null) {
                    PunchStatusStore punchStatusStore = PunchStatusStore.getInstance();
                    TimeCardSetting timeCardSetting = TimeCardSetting.getDefaultTimeCardSetting();

                    boolean isShowNotificationForPunchIn = false;
                    boolean isShowNotificationForPunchOut = false;

                    // Nothing is shown unless the stored punch date is today; punch-in and
                    // punch-out are then judged separately.
                    if (punchStatusStore.isPunchDateToday()) {

                        if (!punchStatusStore.hasPunchIn()
                                && timeCardSetting.getAdvanceSettingItem().isUseAutoNotifyCanPunchIn()) {

                            isShowNotificationForPunchIn = true;
                        }

                        if (!punchStatusStore.hasPunchOut()
                                && timeCardSetting.getAdvanceSettingItem().isUseAutoNotifyCanPunchOut()) {

                            // The punch-out notice additionally needs TimeCardManager to report
                            // that today's punch-out time has been reached.
                            isShowNotificationForPunchOut = TimeCardManager.isReachPunchOutTimeToday(activity);
                        }

                        if (isShowNotificationForPunchIn || isShowNotificationForPunchOut) {
                            // Only the punch-in flag is passed, so when both notices are due the
                            // call gets true; for example, no punch-in yet plus punch-out time
                            // reached still passes true.
                            HRAppMessageNotification.showLocalAlarmInRangeMessage(activity, isShowNotificationForPunchIn, type, inRange, MainApplication.languageCode);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Replies true whether or not a notification was shown or an exception was caught.
            result.success(true);
        } else if (call.method.equals("setNotificationBadgeByNumber")) {
            // Increase current badge number
            Object num = call.argument("badge");

            if (activity != null) {
                if (num != null) {
                    // Adds to the stored count: stored 3 with badge 2 gives 5, which is saved and
                    // applied to the launcher icon; a non-numeric value throws
                    // NumberFormatException here, outside any try.
                    int newNum = Integer.parseInt(num.toString());
                    int newCount = AppPrefs.getBadgeCount() + newNum;
                    AppPrefs.setBadgeCount(newCount);
                    ShortcutBadger.applyCount(activity, newCount);
                }
            }
            result.success(true);
        } else if (call.method.equals("setNotificationBadge")) {
            // Set current badge = number
            Object num = call.argument("badge");

            if (activity != null) {
                if (num != null) {
                    // Replaces the stored count instead of adding to it; for example, badge 0
                    // stores 0.
                    int newNum = Integer.parseInt(num.toString());
                    AppPrefs.setBadgeCount(newNum);
                    ShortcutBadger.applyCount(activity, newNum);
                }
            }
            result.success(true);
        } else if (call.method.equals("getAppVersion")) {
            // Get app version - return to dart
            result.success("2.2.8");
        } else if (call.method.equals("getDeviceInfo")) {
            // Get device info - to dart
            Map<String, Object> deviceInfo = new HashMap<>();
            // This branch does not check activity, so the device id lookup may receive null.
            deviceInfo.put("deviceID", LocalizedStrings.getDeviceId(activity));
            deviceInfo.put("deviceName", LocalizedStrings.getDeviceName());

            result.success(deviceInfo);
        } else if (call.method.equals("getPreviousLoggedIn")) {
            Map<String, Object> previousLogin = new HashMap<>();
            PunchStatusStore status = AppPrefs.getPreviousLogin();
            String defaultUserName = status.getUserName();
            // The previous login is handed out once: when it has a user name, the stored entry is
            // replaced by an empty PunchStatusStore, but the values already read from status are
            // still returned.
            if (!TextUtils.isEmpty(defaultUserName)) {
                // clear
                AppPrefs.setPreviousLogin(new PunchStatusStore());
            }
            previousLogin.put("userName", status.getUserName());
            previousLogin.put("domain", status.getDomain());
            previousLogin.put("password", status.getPassword());

            result.success(previousLogin);
        } else {
            // Any other method name is reported to Dart as not implemented.
            result.notImplemented();
        }
    }

    @Override
    public void onAttachedToEngine(@NonNull Binding binding) {
        setupChannel(binding.getBinaryMessenger(), binding.getContext());
    }

    @Override
    public void onDetachedFromEngine(@NonNull Binding binding) {
        teardownChannel();
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        // Each attach or reattach replaces the activity, and each detach callback sets it to null,
        // so handlers skip activity work in between.
        activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        activity = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivity() {
        activity = null;
    }
}
