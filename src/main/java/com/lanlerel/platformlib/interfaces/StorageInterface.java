package com.lanlerel.platformlib.interfaces;

/**
 * Storage paths, expansion file names and free space.
 */
public interface StorageInterface
{
	String getInternalStoragePath();

	String getExternalStoragePath();

	String getApkExpansionPath();

	/**
	 * iFullPath chooses between the full path and the bare file name.
	 */
	String getApkExpansionMainFilePath(boolean iFullPath);

	String getApkExpansionPatchFilePath(boolean iFullPath);

	long getInternalStorageFreeSpace();

	long getExternalStorageFreeSpace();
}
