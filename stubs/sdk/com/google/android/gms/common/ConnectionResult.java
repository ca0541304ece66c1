// Stand-in for Google Play services' ConnectionResult (outside SDK): why a sign-in failed and the
// screen, started for result, that resolves it.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;

public class ConnectionResult
{
	public static final int SUCCESS = 0;
	public static final int SIGN_IN_REQUIRED = 4;

	private final int m_ErrorCode;
	private final Intent m_Resolution;

	public ConnectionResult(int errorCode, Intent resolution)
	{
		m_ErrorCode = errorCode;
		m_Resolution = resolution;
	}

	public int getErrorCode()
	{
		return m_ErrorCode;
	}

	public boolean hasResolution()
	{
		return m_Resolution != null;
	}

	public void startResolutionForResult(Activity activity, int requestCode)
	{
		activity.startActivityForResult(m_Resolution, requestCode);
	}

	@Override
	public String toString()
	{
		return "ConnectionResult{errorCode=" + m_ErrorCode + "}";
	}
}
