/*
 * Handles the downloader library's alarm broadcasts by letting the library restart
 * ApkExpansionDownloader when a download still has to run.
 */
package com.lanlerel.googleapkexpansiondownloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class ApkExpansionDownloaderAlarmReceiver extends BroadcastReceiver
{
	@Override public void onReceive(Context context, Intent intent)
	{
		try
		{
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ApkExpansionDownloader.class);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// A failed package lookup is only printed, so no download is started for that alarm.
			e.printStackTrace();
		}
	}
}
