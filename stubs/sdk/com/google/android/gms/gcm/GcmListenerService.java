// Stand-in for Google Cloud Messaging's GcmListenerService (outside SDK), a push service: started
// with a received message, it hands the message's extras to onMessageReceived.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service
{
	public abstract void onMessageReceived(String from, Bundle data);

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Bundle data = intent.getExtras() != null ? intent.getExtras() : new Bundle();
		onMessageReceived(data.getString("from"), data);
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
