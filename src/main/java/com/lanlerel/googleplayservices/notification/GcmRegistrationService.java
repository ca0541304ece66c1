package com.lanlerel.googleplayservices.notification;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.lanlerel.googleplayservices.GooglePushNotificationService;
import com.lanlerel.platformlib.common.services.NotificationServiceBase;

/**
 * Gets the push registration token for the sender id off the main thread and hands it to the
 * notification service.
 */
public class GcmRegistrationService extends IntentService
{
	/**
	 * Also used as the name of the worker thread.
	 */
	private static final String TAG = "GcmRegistrationService";

	public GcmRegistrationService()
	{
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent iIntent)
	{
		try
		{
			// IntentService runs this on its worker thread, so the blocking token request does not
			// tie up the main thread.
			String token = InstanceID.getInstance(this).getToken(GooglePushNotificationService.getSenderId(), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
			NotificationServiceBase.setPushToken(token);
		}
		catch (Exception e)
		{
			// On failure only a log line is written, and no token is handed on.
			Log.d(TAG, "Failed to get the push token: " + e);
		}
	}
}
