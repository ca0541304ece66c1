/*
 * Forwards license checks from native code to the store's licensing service over a bound AIDL
 * connection. verifyGameLicense wraps each request, checkLicense binds if needed and queues it,
 * and runChecks sends the queued requests once m_Service is set. That happens at once when already
 * connected, or from onServiceConnected. Each answer comes back on its own ResultListener and is
 * reported through Native.onCallback with code 0 and the filled LicenseInfo. A failed bind reports
 * code 1 with null.
 */
package com.lanlerel.googleplayservices;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.licensing.ILicenseResultListener;
import com.android.vending.licensing.ILicensingService;
import com.lanlerel.platformlib.common.PlatformLibService;
import com.lanlerel.platformlib.common.jni.Native;
import com.lanlerel.platformlib.common.utils.FileUtils;
import com.lanlerel.platformlib.interfaces.LicenseCheckInterface;

import java.util.LinkedList;
import java.util.Queue;

public class GoogleLicenseCheckService extends PlatformLibService implements LicenseCheckInterface, ServiceConnection
{
	private static String     TAG = "GoogleLicenseCheckService";
	private ILicensingService m_Service;

	/**
	 * Requests wait here until a connection exists; runChecks drains the queue in arrival order.
	 */
	private Queue<LicenseRequest> m_PendingChecks = new LinkedList<LicenseRequest>();

	@Override
	public String getInterfaceName()
	{
		return FileUtils.getFileExtension(LicenseCheckInterface.class.getName());
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unbindService();
	}

	@Override
	public void verifyGameLicense(String iPackageName, long iNonce, int iCallbackId)
	{
		checkLicense(new LicenseRequest(iPackageName, iNonce, iCallbackId));
	}

	@Override
	public void onServiceConnected(ComponentName componentName, IBinder iBinder)
	{
		m_Service = ILicensingService.Stub.asInterface(iBinder);
		runChecks();
	}

	@Override
	public void onServiceDisconnected(ComponentName componentName)
	{
		// Clearing the reference makes the next check bind again instead of calling a dead binder.
		m_Service = null;
	}

	private void checkLicense(LicenseRequest iRequest)
	{
		// bindService returns true both when already connected and when a bind was started. In the
		// second case the queued request is sent later, from onServiceConnected.
		if (!bindService())
		{
			iRequest.failed();
			return;
		}

		m_PendingChecks.add(iRequest);
		runChecks();
	}

	private boolean bindService()
	{
		boolean lReturn = true;

		if (m_Service == null)
		{
			try
			{
				// Bound by the store's package: an intent without one can't bind on Android 5 and later.
				Intent serviceIntent = new Intent(ILicensingService.class.getName());
				serviceIntent.setPackage("com.android.vending");

				if (!m_Activity.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE))
					lReturn = false;
			}
			catch (Exception ex)
			{
				Log.d(TAG, "Service bind failed: " + ex);
				lReturn = false;
			}
		}
		return lReturn;
	}

	private void unbindService()
	{
		// Unbinds only while connected; a bind that never connected is not unbound here.
		if (m_Service != null)
		{
			try
			{
				m_Activity.unbindService(this);
			}
			catch (Exception ex)
			{
				Log.d(TAG, "Service unbind failed: " + ex);
			}
		}
	}

	private void runChecks()
	{
		if (m_Service != null)
		{
			LicenseRequest request;

			// poll removes each request before the call, so a request whose call throws is only
			// logged and never gets a callback.
			while ((request = m_PendingChecks.poll()) != null)
			{
				try
				{
					m_Service.checkLicense(request.m_Result.m_Nonce, request.m_Result.m_PackageName, new ResultListener(request));
				}
				catch (Exception e)
				{
					Log.d(TAG, "Exception in checkLicense call");
				}
			}
		}
	}

	private class ResultListener extends ILicenseResultListener.Stub
	{
		private LicenseRequest m_Request;

		ResultListener(LicenseRequest iRequest)
		{
			m_Request = iRequest;
		}

		@Override
		public void verifyLicense(int responseCode, String signedData, String signature) throws RemoteException
		{
			Log.d(TAG, String.format("ResponseCode: %d, SignedData: %s, Signature: %s", responseCode, signedData, signature));
			m_Request.m_Result.m_ResponseCode = responseCode;
			m_Request.m_Result.m_SignedData = signedData;
			m_Request.m_Result.m_Signature = signature;

			// The response code is stored, not interpreted; native code receives it inside
			// LicenseInfo together with the signed data and signature.
			m_Request.success();
		}
	}

	/**
	 * Pairs the native callback ID with the LicenseInfo that carries the package name and nonce
	 * out and the service's answer back.
	 */
	private class LicenseRequest
	{
		private int         m_CallbackId;
		public  LicenseInfo m_Result;

		LicenseRequest(String iPackageName, long iNonce, int iCallbackId)
		{
			m_CallbackId = iCallbackId;

			m_Result = new LicenseInfo();
			m_Result.m_PackageName = iPackageName;
			m_Result.m_Nonce = iNonce;
		}

		void success()
		{
			Native.onCallback(m_CallbackId, 0, m_Result);
		}

		void failed()
		{
			Native.onCallback(m_CallbackId, 1, null);
		}
	}
}
