/*
 * Collects a download in memory and, on success, hands the whole body to a Java FinishedCallback
 * instead of native code; cancellation and errors still go to native code under the callback id.
 */
package com.lanlerel.platformlib.common.filedownloader;

import com.lanlerel.platformlib.common.jni.Native;
import com.lanlerel.platformlib.common.services.FileDownloaderService;

import java.io.ByteArrayOutputStream;

public class FileDownloaderToMemoryJob extends FileDownloaderJobBase
{
	private ByteArrayOutputStream m_Output;
	private FinishedCallback m_FinishedCallback;

	public FileDownloaderToMemoryJob (FileDownloaderService iDownloader, String iUrl, byte[] iPostData, int iCallbackId, FinishedCallback iFinishedCallback)
	{
		super (iDownloader, iUrl,null, iPostData, iCallbackId);
		m_FinishedCallback = iFinishedCallback;
	}

	@Override
	protected void OnStart() throws Exception
	{
		// The buffer exists only after OnStart, but the bad-URL path reports Error, which never
		// reads it.
		m_Output = new ByteArrayOutputStream();
	}

	@Override
	protected void OnChunkReceived (byte[] iData, int iSize) throws Exception
	{
		m_Output.write (iData, 0, iSize);
	}
	
	@Override
	protected void OnFinished (FileDownloaderJobBase.eResult iResult, String iErrorMessage)
	{
		if (iResult == eResult.Downloaded)
		{
			byte[] data = m_Output.toByteArray();
			// No native success callback is sent here; the finished callback owns the result.
			m_FinishedCallback.OnFinished (data);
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

	public interface FinishedCallback
	{
		void OnFinished (byte[] iData);
	}
}
