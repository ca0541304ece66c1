/*
 * Writes a download into a file starting at a byte offset, then closes the file and reports the
 * outcome to native code under the job's callback id.
 */
package com.lanlerel.platformlib.common.filedownloader;

import com.lanlerel.platformlib.common.jni.Native;
import com.lanlerel.platformlib.common.services.FileDownloaderService;

import java.io.IOException;
import java.io.RandomAccessFile;

public class FileDownloaderToFileJob extends FileDownloaderJobBase
{
	private String m_DownloadToPath;
	private int m_Offset;
	private RandomAccessFile m_FileStream;

	public FileDownloaderToFileJob (FileDownloaderService iDownloader, String iUrl, String iDownloadToPath, byte[] iPostData, int iOffset, int iCallbackId)
	{
		super (iDownloader, iUrl, null, iPostData, iCallbackId);
		m_DownloadToPath = iDownloadToPath;
		m_Offset = iOffset;
	}

	@Override
	protected void OnStart() throws Exception
	{
		// Mode "rw" creates a missing file and keeps existing bytes, so data before the offset
		// survives.
		m_FileStream = new RandomAccessFile (m_DownloadToPath, "rw");
		try
		{
			// skipBytes never moves past the end of the file, so an offset beyond its length
			// starts writing at the end.
			m_FileStream.skipBytes(m_Offset);
		}
		catch (IOException e)
		{
		}
	}

	@Override
	protected void OnChunkReceived (byte[] iData, int iSize) throws Exception
	{
		m_FileStream.write (iData, 0, iSize);
	}

	@Override
	protected void OnFinished (FileDownloaderJobBase.eResult iResult, String iErrorMessage)
	{
		// Every outcome ends the job, so the file is closed before native code hears of it.
		try
		{
			// The stream is null when the URL was bad, since OnStart never ran.
			if (m_FileStream != null)
				m_FileStream.close();
		}
		catch (IOException e)
		{
		}

		if (iResult == eResult.Downloaded)
		{
			Native.onCallback (m_CallbackId, FileDownloaderJobBase.RESULT_OK, null);
		}
		else if (iResult == eResult.Cancelled)
		{
			Native.onCallback (m_CallbackId, FileDownloaderJobBase.RESULT_CANCELLED, null);
		}
		else
		{
			Native.onCallback (m_CallbackId, FileDownloaderJobBase.RESULT_ERROR, iErrorMessage);
		}
	}
}
