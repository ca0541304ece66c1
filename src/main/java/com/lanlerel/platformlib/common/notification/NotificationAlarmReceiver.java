/*
 * Receives the alarm broadcast and passes its id, title and message extras to
 * NotificationServiceBase.displayNotification. An extra missing from the intent reaches that call
 * as null.
 */
package com.lanlerel.platformlib.common.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanlerel.platformlib.common.services.NotificationServiceBase;

/**
 * Shows a local notification when the alarm set by NotificationServiceBase.create fires.
 */
public class NotificationAlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context iContext, Intent iIntent)
	{
		NotificationServiceBase.displayNotification(iContext, iIntent.getStringExtra("id"), iIntent.getStringExtra("title"), iIntent.getStringExtra("message"));
	}
}
