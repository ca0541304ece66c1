// Stand-in for the expansion-file downloader library's DownloaderClientMarshaller (outside SDK):
// nothing to do while the expansion files that the manifest's versions name are present;
// otherwise it starts the download service.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.lanlerel.platformlib.common.services.StorageInfoService;

import java.io.File;

public class DownloaderClientMarshaller
{
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int DOWNLOAD_REQUIRED = 2;

	public static int startDownloadServiceIfRequired(Context context, Intent notificationClient, Class<?> serviceClass)
			throws PackageManager.NameNotFoundException
	{
		// Here both expansion files must merely exist; the library checks its own download records
		// instead.
		if (new File(StorageInfoService.getApkExpansionMainFilePath(context, true)).exists()
				&& new File(StorageInfoService.getApkExpansionPatchFilePath(context, true)).exists())
		{
			return NO_DOWNLOAD_REQUIRED;
		}
		context.startService(new Intent(context, serviceClass));
		return DOWNLOAD_REQUIRED;
	}
}
