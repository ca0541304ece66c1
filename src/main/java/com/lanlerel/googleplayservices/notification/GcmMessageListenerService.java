/*
 * Turns each incoming GCM message's data bundle into a push notification through
 * NotificationServiceBase.onPushReceived, reading missing keys as empty strings.
 */
package com.lanlerel.googleplayservices.notification;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.lanlerel.platformlib.common.services.NotificationServiceBase;

public class GcmMessageListenerService extends GcmListenerService
{
    @Override
    public void onMessageReceived(String iSenderId, Bundle iData)
    {
        String message = iData.getString("notification_message", "");
        String id = iData.getString("i", "");

        String disposable = iData.getString("d", "");
        String title = iData.getString("notification_title", "");
        String payload = iData.getString("p", "");

        // The "d" value becomes true only when it is exactly "1".
        NotificationServiceBase.onPushReceived(getApplicationContext(), id, title, message, payload, disposable.equals("1"));
    }
}
