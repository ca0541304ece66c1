/*
 * Forwards each received block to native code as a RESULT_CHUNK callback, then sends one final OK,
 * cancelled or error callback; unlike the other jobs it passes request headers through.
 */
package com.lanlerel.platformlib.common.filedownloader;

import com.lanlerel.platformlib.common.jni.Native;
import com.lanlerel.platformlib.common.services.FileDownloaderService;

public class FileDownloaderToStreamJob extends FileDownloaderJobBase
{
	public FileDownloaderToStreamJob (FileDownloaderService iDownloader, String iUrl, String[] iHeaders, byte[] iPostData, int iCallbackId)
	{
		super (iDownloader, iUrl, iHeaders, iPostData, iCallbackId);
	}

	@Override
	protected void OnStart() throws Exception
	{
	}

	@Override
	protected void OnChunkReceived (byte[] iData, int iSize) throws Exception
	{
		// The base class reuses one 8192-byte buffer, so only the bytes read are copied; a
		// 300-byte read sends a 300-byte array.
		byte[] data = new byte[iSize];
		System.arraycopy (iData, 0, data, 0, iSize);
		Native.onCallback (m_CallbackId, FileDownloaderJobBase.RESULT_CHUNK, data);
	}

	@Override
	protected void OnFinished (FileDownloaderJobBase.eResult iResult, String iErrorMessage)
	{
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
