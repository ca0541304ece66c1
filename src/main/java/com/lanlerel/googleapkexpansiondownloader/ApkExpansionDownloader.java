/*
 * Configures the expansion-file downloader service from the downloader library. It supplies the
 * licensing public key read from the app's manifest metadata, a salt, and the alarm receiver class
 * the library uses to resume downloads.
 */
package com.lanlerel.googleapkexpansiondownloader;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class ApkExpansionDownloader extends DownloaderService
{
	private static final byte[] SALT = new byte[]{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	@Override public String getPublicKey()
	{
		String PublicKey = "";
		try {
			// Reads the meta-data entry "MarketPublicKey". If the package lookup fails, the empty
			// string set above is returned.
			ApplicationInfo appInfo = getApplicationContext().getPackageManager().getApplicationInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
			PublicKey = appInfo.metaData.getString("MarketPublicKey");
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		return PublicKey;
	}

	@Override public byte[] getSALT()
	{
		return SALT;
	}

	@Override public String getAlarmReceiverClassName()
	{
		// Lets the library schedule alarms that reach ApkExpansionDownloaderAlarmReceiver.
		return ApkExpansionDownloaderAlarmReceiver.class.getName();
	}
}
