/*
 * Push-notification service that keeps the sender id given to its constructor in a static field
 * and starts GcmRegistrationService when its onCreate runs. Because the field is static,
 * getSenderId works without an instance; it returns the id from the most recently constructed
 * instance, or null before any has been built.
 */
package com.lanlerel.googleplayservices;

import android.content.Intent;
import android.os.Bundle;

import com.lanlerel.googleplayservices.notification.GcmRegistrationService;
import com.lanlerel.platformlib.common.services.NotificationServiceBase;

public class GooglePushNotificationService extends NotificationServiceBase
{
	// variables

	private static String m_SenderId;

	public GooglePushNotificationService(String iSenderId, int iColoredIconResource, int iMaterialIconResource)
	{
		super(iColoredIconResource, iMaterialIconResource);

		m_SenderId = iSenderId;
	}

	public GooglePushNotificationService(String iSenderId, int iColoredIconResource, int iMaterialIconResource, int iMaterialIconColor)
	{
		super(iColoredIconResource, iMaterialIconResource, iMaterialIconColor);

		m_SenderId = iSenderId;
	}

	@Override
	public void onCreate(Bundle iSavedInstanceState)
	{
		// call super
		super.onCreate(iSavedInstanceState);

		// start registration service
		Intent intent = new Intent(m_Activity, GcmRegistrationService.class);
		// Registration runs as a separate Android service started from the hosting activity.
		m_Activity.startService(intent);
	}

	public static String getSenderId()
	{
		return m_SenderId;
	}
}
