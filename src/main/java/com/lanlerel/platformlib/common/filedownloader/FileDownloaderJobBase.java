/*
 * Downloads one URL over HTTP on its own thread and feeds the body to subclass hooks: OnStart
 * before connecting, OnChunkReceived for each block read, then OnFinished with Downloaded,
 * Cancelled or Error. cancelJob may be called from another thread and is noticed between blocks. A
 * partial wake lock is held during the transfer, and a finally block calls finishedDownload to
 * tell the owning service when run ends.
 */
package com.lanlerel.platformlib.common.filedownloader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;

import com.lanlerel.platformlib.common.services.FileDownloaderService;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public abstract class FileDownloaderJobBase extends Thread
{
	private FileDownloaderService m_DownloaderService;
	
	private URL m_Url;
	private String[] m_Headers;
	private byte[] m_PostData;
	/**
	 * Set by cancelJob on another thread and read by the download thread, hence volatile.
	 */
	private volatile boolean m_Cancelled;
	
	protected int m_CallbackId;

	public static final int RESULT_OK = 0;
	public static final int RESULT_ERROR = 1;
	public static final int RESULT_CANCELLED = 2;
	public static final int RESULT_CHUNK = 3;

	public enum eResult { Downloaded, Cancelled, Error }

	public FileDownloaderJobBase (FileDownloaderService iDownloader, String iUrl, String[] iHeaders, byte[] iPostData, int iCallbackId)
	{
		try
		{
			m_DownloaderService = iDownloader;
			m_CallbackId = iCallbackId;
			m_Url = new URL (iUrl);
			m_Headers = iHeaders;
			m_PostData = iPostData;
			m_Cancelled = false;
		}
		catch (MalformedURLException ex)
		{
			// A bad URL reports Error while the object is being built, before subclass fields are
			// set; m_Url stays null, and run then ends without reporting it again.
			OnFinished (eResult.Error, ex.getMessage());
		}
	}

	public void cancelJob()
	{
		m_Cancelled = true;
	}

	public int getJobId()
	{
		return m_CallbackId;
	}

	@SuppressLint("Wakelock")
	@Override
	public void run ()
	{
		InputStream inputStream = null;
		HttpURLConnection connection = null;
		boolean downloaded = false;
		int responseCode;

		PowerManager powerManager = (PowerManager) m_DownloaderService.getContext().getSystemService (Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock = powerManager.newWakeLock (PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());

		try
		{
			wakeLock.acquire();
		}
		catch (Exception ex)
		{
			
		}			

		try
		{
			if (m_Url == null)
				return;
			OnStart ();

			connection = (HttpURLConnection) m_Url.openConnection();
			// A read that waits over 10 seconds throws and is reported as Error.
			connection.setReadTimeout (10000);
			if (m_Headers != null && m_Headers.length > 0)
			{
     			for (String header : m_Headers)
	      		{
     				// Headers are "Name: value", split at the first colon and trimmed: "Accept:
     				// text/plain" gives Accept and text/plain. Without a colon, substring throws
     				// and the catch reports Error.
     				int pos = header.indexOf (':');
     				String header_name = header.substring (0, pos).trim();
     				String header_value = header.substring (pos + 1).trim();
     				connection.addRequestProperty (header_name, header_value);
      			}
			}
			
			// A non-empty body makes the request a POST with raw bytes; otherwise it stays a GET.
			if (m_PostData != null && m_PostData.length > 0)
			{
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setRequestMethod ("POST");
				connection.setRequestProperty ("Content-Type", "application/octet-stream");
				DataOutputStream dataOutputStream = new DataOutputStream(connection.getOutputStream());
				dataOutputStream.write(m_PostData);
				dataOutputStream.flush();
				dataOutputStream.close();
			}
			
			responseCode = connection.getResponseCode();
			// Codes 200 to 399 count as success; a 404 reports "Http response code: 404".
			if (responseCode < 200 || responseCode > 399)
			{
				OnFinished (eResult.Error, String.format ("Http response code: %d", responseCode));
			}
			else
			{
				inputStream = connection.getInputStream();

				byte[] buffer = new byte[8192];
				int read;
				while ((read = inputStream.read (buffer)) != -1)
				{
					// Cancellation is seen only after a read returns, and that block is dropped.
					if (m_Cancelled)
					{
						OnFinished (eResult.Cancelled, "");
						return;
					}
					
					OnChunkReceived (buffer, read);
				}
				downloaded = true;
			}
		}
		catch (Exception ex)
		{
			OnFinished (eResult.Error, ex.getMessage());
		}
		finally
		{
			try
			{
				if (inputStream != null)
				{
					try
					{
						inputStream.close();
					}
					catch (IOException ignored) {}
				}
				if (connection != null)
				{
					connection.disconnect();
				}
				
				// Success is reported only here, after the stream and connection are closed.
				if (downloaded)
				{
					OnFinished (eResult.Downloaded, "");
				}
			}
			finally
			{
				try
				{
					// The inner finally releases the lock and informs the service even if
					// OnFinished throws.
					wakeLock.release();
				}
				catch (Exception ex)
				{
					
				}			
				m_DownloaderService.finishedDownload (this);				
			}
		}
	}

	protected abstract void OnStart() throws Exception;
	protected abstract void OnChunkReceived(byte[] iData, int iSize) throws Exception;
	protected abstract void OnFinished(eResult iResult, String iErrorMessage);
}
