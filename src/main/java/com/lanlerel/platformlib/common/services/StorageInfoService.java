/*
 * Reports storage locations for the app: internal and external file directories, their free space,
 * and the paths of APK expansion (obb) files built from the package name and version numbers in
 * the manifest meta-data. The obb path builders have two forms. The static form takes a Context
 * and reads the meta-data on every call. The instance form uses the activity and caches both
 * versions in fields after the first read. Paths come back as empty strings when external storage
 * is not mounted, and free-space queries fall back from external to internal storage.
 */
package com.lanlerel.platformlib.common.services;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.lanlerel.platformlib.common.PlatformLibService;
import com.lanlerel.platformlib.common.utils.FileUtils;
import com.lanlerel.platformlib.interfaces.StorageInterface;

import java.io.File;

public class StorageInfoService extends PlatformLibService implements StorageInterface
{
	/**
	 * -1 means the version has not been read yet.
	 */
	private int  m_MainFileVersion  = -1;
	private int  m_PatchFileVersion = -1;

	@Override
	public String getInterfaceName()
	{
		return FileUtils.getFileExtension(StorageInterface.class.getName());
	}

	@Override
	public String getInternalStoragePath()
	{
		File dataFolder = m_Activity.getFilesDir();
		String sPath = "";
		if (dataFolder != null)
		{
			sPath = dataFolder.getAbsolutePath();
		}
		return sPath;
	}

	@Override
	public String getExternalStoragePath()
	{
		String sPath = "";
		// An empty string is returned when external storage is not mounted or the app has no
		// external files directory.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			File externalPublicDirectory = m_Activity.getExternalFilesDir(null);
			if (externalPublicDirectory != null)
			{
				sPath = externalPublicDirectory.getAbsolutePath();
			}
		}
		return sPath;
	}

	@Override
	public String getApkExpansionPath()
	{
		return getApkExpansionPath(m_Activity);
	}

	public static String getApkExpansionPath(Context iContext)
	{
		String sPath = "";
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			sPath = Environment.getExternalStorageDirectory().toString() + "/Android/obb/" + iContext.getPackageName() + "/";
		}
		return sPath;
	}

	@Override
	public String getApkExpansionMainFilePath(boolean iFullPath)
	{
		String sMainFilePath = "";
		if (m_Activity.isAmazonBuild())
		{
			// On that build type a fixed name replaces the computed obb file name.
			sMainFilePath = "file.na";
		}
		else
		{
			sMainFilePath = getApkExpansionFilePath(iFullPath, true);
		}
		return sMainFilePath;
	}

	public static String getApkExpansionMainFilePath(Context iContext, boolean iFullPath)
	{
		return getApkExpansionFilePath(iContext, iFullPath, true);
	}

	@Override
	public String getApkExpansionPatchFilePath(boolean iFullPath)
	{
		return getApkExpansionFilePath(iFullPath, false);
	}

	public static String getApkExpansionPatchFilePath(Context iContext, boolean iFullPath)
	{
		return getApkExpansionFilePath(iContext, iFullPath, false);
	}

	@Override
	public long getInternalStorageFreeSpace()
	{
		File dataFolder = m_Activity.getFilesDir();
		return dataFolder.getAbsoluteFile().getFreeSpace();
	}

	@Override
	public long getExternalStorageFreeSpace()
	{
		try
		{
			File dataFolder = m_Activity.getExternalFilesDir(null);
			// Any exception, such as a null directory, falls back to the internal storage figure.
			return dataFolder.getFreeSpace();
		}
		catch(Exception e)
		{
			return getInternalStorageFreeSpace();
		}
	}

	// Private Funcs
	private static String getApkExpansionFilePath(Context iContext, boolean iFullPath, boolean bIsMainFile)
	{
		String sFilePath = "";

		// When storage is not mounted the prefix stays empty, so even a full path comes back as
		// just the file name.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			sFilePath = Environment.getExternalStorageDirectory().toString() + "/Android/obb/" + iContext.getPackageName() + "/";
		}

		int nFileVersion;
		try
		{
			ApplicationInfo appInfo = iContext.getApplicationContext().getPackageManager().getApplicationInfo(iContext.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);

			if (bIsMainFile)
			{
				// Bundle.getInt returns 0 for a missing key, giving a version of 0.
				nFileVersion = appInfo.metaData.getInt("ContentVersion");
			}
			else
			{
				nFileVersion = appInfo.metaData.getInt("ConfigVersion");
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// If the package cannot be found, only the directory (or an empty string) is returned,
			// with no file name.
			return sFilePath;
		}

		String sFileName = (bIsMainFile) ? "main." : "patch.";
		// Example: ContentVersion 12 and package com.example.app give main.12.com.example.app.obb,
		// placed under <external>/Android/obb/com.example.app/ when iFullPath is true.
		sFileName += nFileVersion + "." + iContext.getPackageName() + ".obb";
		sFilePath += sFileName;

		if (!iFullPath)
		{
			sFilePath = sFileName;
		}
		return sFilePath;
	}

	private String getApkExpansionFilePath(boolean iFullPath, boolean bIsMainFile)
	{
		String sPath = "";
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			sPath = Environment.getExternalStorageDirectory().toString() + "/Android/obb/" + m_Activity.getPackageName() + "/";
		}

		// Unlike the static form, this uses cached versions, and -1 shows up in the name if the
		// meta-data lookup failed.
		int nFileVersion = getExpansionFileVersion(bIsMainFile);
		String sFileName = (bIsMainFile) ? "main." : "patch.";
		sFileName += nFileVersion + "." + m_Activity.getPackageName() + ".obb";
		sPath += sFileName;

		if (!iFullPath)
		{
			sPath = sFileName;
		}
		return sPath;
	}

	private int getExpansionFileVersion(boolean iForMainFile)
	{
		int nFileVersion = -1;

		// If we already called this function, return the one we stored
		if (m_MainFileVersion > -1 && iForMainFile)
		{
			nFileVersion = m_MainFileVersion;
		}
		else if (m_PatchFileVersion > -1 && !iForMainFile)
		{
			nFileVersion = m_PatchFileVersion;
		}
		else
		{
			// Otherwise read both versions from the manifest meta-data and store them for later calls
			try
			{
				// Both versions are read at once, so a main-file request also fills the patch
				// cache.
				ApplicationInfo appInfo = m_Activity.getApplicationContext().getPackageManager().getApplicationInfo(m_Activity.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);

				m_MainFileVersion = appInfo.metaData.getInt("ContentVersion");
				m_PatchFileVersion = appInfo.metaData.getInt("ConfigVersion");

				nFileVersion = (iForMainFile) ? m_MainFileVersion : m_PatchFileVersion;

			}
			catch (PackageManager.NameNotFoundException e) {}
		}

		return nFileVersion;
	}
}
