// Stand-in for the expansion-file downloader library's DownloaderService (outside SDK). The real
// service asks the store's licensing server where the files are; here the server always refuses,
// so the service asks with the app's key and salt, is refused, and stops without downloading.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.licensing.ILicenseResultListener;
import com.android.vending.licensing.ILicensingService;

import java.security.SecureRandom;

public abstract class DownloaderService extends Service
{
	private static final String TAG = "DownloaderService";

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.d(TAG, "Licence check with key " + (getPublicKey() == null ? "(none)" : "set") + " and a salt of " + getSALT().length + " bytes");
		ServiceConnection connection = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder)
			{
				try
				{
					ILicensingService.Stub.asInterface(binder).checkLicense(new SecureRandom().nextLong(), getPackageName(), new ILicenseResultListener.Stub()
					{
						@Override
						public void verifyLicense(int responseCode, String signedData, String signature)
						{
							// Every answer, even a licensed one, stops the service; the library
							// would go on to download the files.
							Log.d(TAG, "Licensing server answered " + responseCode + ": no download");
							finish();
						}
					});
				}
				catch (Exception e)
				{
					Log.d(TAG, "Licence check failed: " + e);
					finish();
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{
			}

			private void finish()
			{
				unbindService(this);
				stopSelf();
			}
		};
		Intent licensing = new Intent(ILicensingService.class.getName()).setPackage("com.android.vending");
		if (!bindService(licensing, connection, BIND_AUTO_CREATE))
		{
			stopSelf();
		}
		return START_NOT_STICKY;
	}
}
