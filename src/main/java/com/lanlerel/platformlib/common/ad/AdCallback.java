/*
 * Carries one ad request's outcome to the AdService that issued it: success or failed records the
 * result, then hands this object to onProviderCallback, which reads the id, flag and message.
 */
package com.lanlerel.platformlib.common.ad;

import com.lanlerel.platformlib.common.services.AdService;

public class AdCallback
{
	private AdService m_Service;
	
	private int m_CallbackId;
	private boolean m_IsSuccess;
	private String m_ErrorMessage;
	
	public AdCallback (AdService iService, int iCallbackId)
	{
		m_Service = iService;
		m_CallbackId = iCallbackId;
	}

	public void success ()
	{
		m_IsSuccess = true;
		m_Service.onProviderCallback (this);
	}

	public void failed (String iErrorMessage)
	{
		m_IsSuccess = false;
		m_ErrorMessage = iErrorMessage;
		m_Service.onProviderCallback (this);
	}

	public void failed ()
	{
		// A failure without a reason gets an empty message.
		failed ("");
	}
	
	public boolean isSuccess ()
	{
		return m_IsSuccess;
	}

	public String getErrorMessage ()
	{
		return m_ErrorMessage;
	}

	public int getCallbackId ()
	{
		return m_CallbackId;
	}
}
