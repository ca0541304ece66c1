// Stand-in for the ad mediation SDK's SupersonicError (outside SDK).
package com.supersonic.mediationsdk.logger;

public class SupersonicError
{
	private final int m_ErrorCode;
	private final String m_ErrorMessage;

	public SupersonicError(int errorCode, String errorMessage)
	{
		m_ErrorCode = errorCode;
		m_ErrorMessage = errorMessage;
	}

	public int getErrorCode()
	{
		return m_ErrorCode;
	}

	public String getErrorMessage()
	{
		return m_ErrorMessage;
	}
}
