/*
 * Receives broadcast alarms and passes only those with action TimeCardManager.ACTION_ALARM,
 * together with their intent, to TimeCardManager.showNotificationEvent.
 */
package com.miraria.mobilehr.oldversion.timecard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EventAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (TimeCardManager.ACTION_ALARM.equals(intent.getAction())) {
			TimeCardManager.showNotificationEvent(context, intent);
		}
		
	}

}
