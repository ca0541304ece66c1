package com.lanlerel.platformlib.interfaces;

/**
 * Downloads to a file, to memory or as a stream; each job is known by its callback id.
 */
public interface FileDownloaderInterface
{
	void downloadToFile(String iUrl, String iDownloadPath, String iPostData, int iOffset, int iCallbackId);

	void downloadToMemory(String iUrl, String iPostData, int iCallbackId);

	void downloadToMemoryByteArray(String iUrl, byte[] iPostData, int iCallbackId);

	void downloadToStream(String iUrl, String iHeaders, String iPostData, int iCallbackId);

	void downloadPicture(String iUrl, int iCallbackId);

	/**
	 * Takes the int job id, unlike backgroundDownloadCancel, which takes a long download id.
	 */
	void cancelDownload(int iJobId);

	void backgroundDownloadToFile(String iUrl, String iDownloadPath);

	void backgroundDownloadQuery(int iCallbackId);

	void backgroundDownloadCancel(long iDownloadId);
}
