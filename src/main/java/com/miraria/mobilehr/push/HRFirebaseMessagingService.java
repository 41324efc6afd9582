/*
 * Receives Firebase Cloud Messaging pushes and new registration tokens. A message is dropped when
 * no login id is stored; otherwise the screen is briefly woken and the data is passed to
 * HRAppMessageNotification.showMessage. Each new token is saved through AppPrefs.
 */
package com.miraria.mobilehr.push;

import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.core.AppPrefs;

public class HRFirebaseMessagingService extends FirebaseMessagingService {
	/**
	 * One wake lock shared by all messages; wakeLockSync guards its lazy creation and use.
	 */
	private static PowerManager.WakeLock wakeLock;
	private static final Object wakeLockSync = new Object();

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onMessageReceived(@NonNull RemoteMessage message) {
		if (TextUtils.isEmpty(AppPrefs.getLoginId())) return;

		synchronized (wakeLockSync) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			if (pm != null) {
				if (wakeLock == null) {
					wakeLock = pm
							.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
									"HRApp:SMSReceiver");
					// Not reference counted, so a single release frees it however many times it
					// was acquired.
					wakeLock.setReferenceCounted(false);
				}
				// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and the 10
				// * 1000 ms timeout caps how long it can be held.
				wakeLock.acquire(10 * 1000);
				wakeLock.release();
			}
		}
		HRAppMessageNotification.showMessage(this, message.getData());
	}

	@Override
	public void onNewToken(String token) {
		super.onNewToken(token);
		AppPrefs.saveFcmToken(token);
	}
}
