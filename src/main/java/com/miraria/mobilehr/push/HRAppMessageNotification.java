/*
 * Posts the app's Android notifications from three sources: local time card alarms, a notice that
 * the user is in range of a location, and server push data. Channel ids come from manifest
 * meta-data and are cached in static fields, and on Android O and later a channel must be created
 * before anything is posted to it. Work-time push data posts nothing; it updates the stored punch
 * status and reschedules alarms instead. Other push data becomes a notification whose tap opens
 * MainActivity with the push fields as extras, followed by a local broadcast.
 */
package com.miraria.mobilehr.push;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.miraria.hanbirohrmplus.R;
import com.miraria.mobilehr.MainActivity;
import com.miraria.mobilehr.MainApplication;
import com.miraria.mobilehr.oldversion.timecard.TimeCardManager;
import com.miraria.mobilehr.oldversion.timecard.model.WorkTimeWeek;
import com.miraria.mobilehr.oldversion.timecard.provider.AlarmItem;
import com.miraria.mobilehr.oldversion.timecard.provider.WorkTime;

import java.util.Map;

import app.core.PunchStatusStore;
import app.core.AppPrefs;
import app.core.LocalizedStrings;
import me.leolin.shortcutbadger.ShortcutBadger;

public class HRAppMessageNotification {

	/**
	 * Push type whose schedule field carries a week's work times as JSON; it updates alarms
	 * instead of showing a notification.
	 */
	private static final String TYPE_WORK_TIME_CARD_WEEK = "push_change_worktime";
	/**
	 * Location type codes; showLocalAlarmInRangeMessage gives only BEACON and WIFI their own
	 * label, and any other code, including NFC and the ADMIN_ ones, gets the GPS label.
	 */
	public static final String GPS = "0", WIFI = "1", BEACON = "2", NFC = "3", ADMIN_WIFI = "5", ADMIN_GPS = "6", ADMIN_BEACON = "7";
	/**
	 * Fixed notification ids; posting again under an id replaces the notification already shown
	 * with it.
	 */
	public static final int NOTIFICATION_ID_PUNCH_IN = 1, NOTIFICATION_ID_PUNCH_OUT = 2, NOTIFICATION_ID_TARDINESS = 3, NOTIFICATION_ID_OVERTIME = 4, NOTIFICATION_ID_IN_RANGE = 5;
	public static final String ACTION_NOTIFICATION_TOUCH = "com.miraria.mobilehr.ACTION_NOTIFICATION_TOUCH";
	/**
	 * Broadcast locally after a push notification is posted.
	 */
	public static final String ACTION_NOTIFICATION_RECEIVED = "com.miraria.mobilehr.ACTION_NOTIFICATION_RECEIVED";
	/**
	 * Static field; MainActivity writes it when a notification is opened.
	 */
	public static Bundle currentPushNotificationItem;

	/**
	 * Channel ids cached by the getters below; while one is null or empty, the next call reads the
	 * meta-data again.
	 */
	private static String CHANNEL_COMMON_PUSH_NOTIFICATION, CHANNEL_PUSH_ALARM_EVENT, CHANNEL_PUSH_ALARM_REPORT_RANGE_EVENT;

	/**
	 * Cancels every notification this app posted and sets both the stored unread count and the
	 * launcher badge to zero.
	 */
	public static void clearAllNotification(Context context) {
		final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager != null)
			manager.cancelAll();
		AppPrefs.setUnreadCount(0);
		ShortcutBadger.applyCount(context, 0);
	}

	/**
	 * Registers the time card alarm channel at default importance with no badge; before O there
	 * are no channels, so it returns at once.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	public static void createAlarmEventChannel(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
		final String channelName = context.getString(R.string.channel_alarm_notification_title);
		final String channelDescription = context.getString(R.string.channel_alarm_push_notification_desc);

		final NotificationChannel channel = new NotificationChannel(getAlarmEventChannel(context), channelName, NotificationManager.IMPORTANCE_DEFAULT);
		channel.setShowBadge(false);

		channel.setDescription(channelDescription);
		final NotificationManager manager = context.getSystemService(NotificationManager.class);
		if (manager != null)
			manager.createNotificationChannel(channel);
	}

	@TargetApi(Build.VERSION_CODES.O)
	public static void createAlarmReportRangeEventChannel(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
		final String channelName = context.getString(R.string.channel_alarm_in_range_notification_title);
		final String channelDescription = context.getString(R.string.channel_alarm_in_range_notification_desc);

		final NotificationChannel channel = new NotificationChannel(getAlarmReportRangeEventChannel(context), channelName, NotificationManager.IMPORTANCE_DEFAULT);
		channel.setShowBadge(false);
		channel.setDescription(channelDescription);
		final NotificationManager manager = context.getSystemService(NotificationManager.class);
		if (manager != null)
			manager.createNotificationChannel(channel);
	}

	/**
	 * Push messages get high importance, so they can show as heads-up, and a launcher badge.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	public static void createCommonPushNotificationEventChannel(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
		final String channelName = context.getString(R.string.channel_common_push_notification_title);
		final String channelDescription = context.getString(R.string.channel_common_push_notification_desc);

		final NotificationChannel channel = new NotificationChannel(getCommonPushNotificationChannel(context), channelName, NotificationManager.IMPORTANCE_HIGH);
		channel.setShowBadge(true);
		channel.setDescription(channelDescription);
		final NotificationManager manager = context.getSystemService(NotificationManager.class);
		if (manager != null)
			manager.createNotificationChannel(channel);
	}

	/**
	 * Reads the id from the application's manifest meta-data on first use and caches it. If the
	 * package lookup fails, or there is no meta-data bundle (the NullPointerException case), the
	 * error is printed and a RuntimeException is thrown. A missing key gives null, which is
	 * returned, and because null counts as empty the lookup runs again on the next call.
	 */
	public static String getAlarmEventChannel(Context context) {
		if (TextUtils.isEmpty(CHANNEL_PUSH_ALARM_EVENT)) try {
			return CHANNEL_PUSH_ALARM_EVENT = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("CHANNEL_PUSH_ALARM_EVENT");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		else return CHANNEL_PUSH_ALARM_EVENT;
		throw new RuntimeException();
	}

	/**
	 * Same lookup and caching as getAlarmEventChannel, under the key
	 * CHANNEL_PUSH_ALARM_REPORT_RANGE_EVENT.
	 */
	public static String getAlarmReportRangeEventChannel(Context context) {
		if (TextUtils.isEmpty(CHANNEL_PUSH_ALARM_REPORT_RANGE_EVENT)) try {
			return CHANNEL_PUSH_ALARM_REPORT_RANGE_EVENT = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("CHANNEL_PUSH_ALARM_REPORT_RANGE_EVENT");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		else return CHANNEL_PUSH_ALARM_REPORT_RANGE_EVENT;
		throw new RuntimeException();
	}

	public static String getCommonPushNotificationChannel(Context context) {
		if (TextUtils.isEmpty(CHANNEL_COMMON_PUSH_NOTIFICATION)) try {
			return CHANNEL_COMMON_PUSH_NOTIFICATION = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("CHANNEL_COMMON_PUSH_NOTIFICATION");
		} catch (PackageManager.NameNotFoundException | NullPointerException e) {
			e.printStackTrace();
		}
		else return CHANNEL_COMMON_PUSH_NOTIFICATION;
		throw new RuntimeException();
	}

	/**
	 * Builds the tap intent that opens MainActivity. NEW_TASK allows starting it from a
	 * non-activity context such as the messaging service, and CLEAR_TOP with SINGLE_TOP reuses a
	 * running MainActivity. requestId keeps the PendingIntents of different notifications apart.
	 * UPDATE_CURRENT puts in the newest extras when a requestId repeats, and ONE_SHOT lets each
	 * intent fire only once.
	 */
	private static PendingIntent getPendingIntent(Context context, String action, Bundle data, int requestId) {
		final Intent intent = new Intent(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setAction(action);
		intent.putExtras(data);
		return PendingIntent.getActivity(context, requestId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Last in-range state seen by showLocalAlarmInRangeMessage; it starts as false.
	 */
	public static boolean SHOW_IN_RANGE;

	public static void showLocalAlarmInRangeMessage(Activity activity, boolean isPunchIn, String locationType, boolean inRange, String languageCode) {
		// Only a change of state goes on. For example, inRange true, true, false, true posts on
		// the first and fourth calls. The second call is ignored as unchanged, and the third only
		// records leaving range.
		if (SHOW_IN_RANGE == inRange) return;
		SHOW_IN_RANGE = inRange;
		if (!SHOW_IN_RANGE) return;

		// Location labels use the app-wide language through translate, while the title and message
		// use languageCode.
		String type = translate(activity, R.string.common_gps);
		if (BEACON.equals(locationType)) type = translate(activity, R.string.common_beacon);
		else if (WIFI.equals(locationType)) type = translate(activity, R.string.common_wifi);

		final String title = LocalizedStrings.getString(activity, isPunchIn ? R.string.common_punch_in : R.string.common_punch_out, languageCode);

		// The text is looked up in the given language, then String.format fills in the location type.
		String message = LocalizedStrings.getString(activity, R.string.alarm_notify_your_location_in_range, languageCode);
		message = String.format(message, type);

		final NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, getAlarmReportRangeEventChannel(activity));
		builder.setAutoCancel(true);
		builder.setContentTitle(title);
		builder.setContentText(message);
		builder.setSmallIcon(R.mipmap.ic_launcher);
		builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
		builder.setWhen(System.currentTimeMillis());
		builder.setDefaults(Notification.DEFAULT_ALL);
		final Notification notification = builder.build();
		final Bundle data = new Bundle();

		// The request code and the notification id are both NOTIFICATION_ID_IN_RANGE, so a new
		// notice replaces the previous one; the tap carries no extras.
		notification.contentIntent = getPendingIntent(activity, ACTION_NOTIFICATION_TOUCH, data, NOTIFICATION_ID_IN_RANGE);

		final NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(NOTIFICATION_ID_IN_RANGE, notification);
	}

	/**
	 * The body is the start time; for punch_out and overtime it is the end time instead. Unknown
	 * event types show the app name with an empty body.
	 */
	public static void showLocalAlarmMessage(Context context, int notificationId, AlarmItem item, String startTime, String endTime) {
		String message = startTime;
		String title;
		if (TimeCardManager.EVENT_PUNCH_IN.equals(item.getEventType())) {
			title = translate(context, R.string.alarm_notify_punch_in_upcoming_title);
		} else if (TimeCardManager.EVENT_PUNCH_OUT.equals(item.getEventType())) {
			message = endTime;
			title = translate(context, R.string.alarm_notify_punch_out_upcoming_title);
		} else if (TimeCardManager.EVENT_TARDINESS.equals(item.getEventType())) {
			title = translate(context, R.string.alarm_notify_tardiness_title);
		} else if (TimeCardManager.EVENT_OVERTIME.equals(item.getEventType())) {
			message = endTime;
			title = translate(context, R.string.alarm_notify_overtime_title);
		} else {
			title = context.getString(R.string.app_name);
			message = "";
		}
		// For example, with 2 repeats the title becomes the title followed by " (2 " plus the
		// translated word for messages and ")".
		if (item.getNumberOfRepeat() > 0) title += " (" + item.getNumberOfRepeat() + " " + translate(context, R.string.common_messages) + ")";
		// The item date is always put in front, so an unknown event type still shows the date and
		// ": ".
		message = item.getDate() + ": " + message;

		final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getAlarmEventChannel(context));
		builder.setAutoCancel(true);
		builder.setContentTitle(title);
		builder.setContentText(message);
		builder.setSmallIcon(R.mipmap.ic_launcher);
		builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
		builder.setWhen(System.currentTimeMillis());
		builder.setDefaults(Notification.DEFAULT_ALL);
		final Notification notification = builder.build();
		final Bundle data = new Bundle();
		// The caller's notificationId is both the request code and the posting id, so alarms that
		// share an id replace each other.
		notification.contentIntent = getPendingIntent(context, ACTION_NOTIFICATION_TOUCH, data, notificationId);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(notificationId, notification);
	}

	/**
	 * The Map is copied into a Bundle so the push fields can travel as intent extras.
	 */
	static void showMessage(Context context, Map<String, String> data) {
		if (data == null) return;
		Bundle bundle = new Bundle();
		for (String k : data.keySet())
			bundle.putString(k, data.get(k));

		// Logged-out users get only cEMER pushes; a missing type reads as null and is dropped as
		// well.
		if (!AppPrefs.isLoggedIn() && !"cEMER".equals(bundle.getString("type"))) return;
		String message;
		NotificationCompat.Builder builder;
		final String schedule = bundle.getString("schedule");
		final String type = bundle.getString("type");
		final String sender = bundle.getString("sender");

		// Parses the week and, if checkPunchStatusCurrentDay finds an entry, stores today's
		// punch-in and punch-out state, then registers alarms for the week's work times. Any parse
		// or storage error is printed and swallowed, and this branch always returns without
		// posting.
		if (TYPE_WORK_TIME_CARD_WEEK.equals(type)) {
			try {
				final Gson gson = new Gson();
				WorkTimeWeek workTimeWeek = gson.fromJson(schedule, WorkTimeWeek.class);
				if (workTimeWeek != null) {
					WorkTime workTime = workTimeWeek.checkPunchStatusCurrentDay();
					if (workTime != null) {
						PunchStatusStore store = PunchStatusStore.getInstance();
						store.setPunchDate(workTime.getDate());
						store.setPunchedIn(workTime.isPunchIn());
						store.setPunchedOut(workTime.isPunchOut());
						store.save();
					}
					TimeCardManager.registerWorkTimeManagerToAlarm(context, workTimeWeek.getWorkTimeList());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		message = bundle.getString("msg");

		// One id from AppPrefs serves as both the posting id and the PendingIntent request code.
		int notificationId = AppPrefs.nextNotificationId();

		builder = new NotificationCompat.Builder(context, getCommonPushNotificationChannel(context));
		builder.setAutoCancel(true);
		builder.setContentTitle(sender);
		builder.setContentText(message);
		builder.setTicker(message);
		builder.setSmallIcon(R.mipmap.ic_launcher);
		builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
		builder.setWhen(System.currentTimeMillis());
		builder.setDefaults(Notification.DEFAULT_ALL);
		final Notification notification = builder.build();
		// All push fields go along as extras, so the tap hands MainActivity the whole payload.
		notification.contentIntent = getPendingIntent(context, ACTION_NOTIFICATION_TOUCH, bundle, notificationId);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(notificationId, notification);
		// In-process listeners are told only after the notification is posted.
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent().setAction(ACTION_NOTIFICATION_RECEIVED));
	}

	/**
	 * Returns the string resource in the language MainApplication.languageCode.
	 */
	private static String translate(Context context, int id) {
		return LocalizedStrings.getString(context, id, MainApplication.languageCode);
	}
}
