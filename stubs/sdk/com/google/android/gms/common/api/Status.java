// Stand-in for Google Play services' Status (outside SDK): 0 is success, anything else a failure.
package com.google.android.gms.common.api;

public final class Status implements Result
{
	public static final Status SUCCESS = new Status(0, null);

	private final int m_Code;
	private final String m_Message;

	public Status(int code, String message)
	{
		m_Code = code;
		m_Message = message;
	}

	public boolean isSuccess()
	{
		// Only 0 counts as success here; Play services also counts negative codes as success.
		return m_Code == 0;
	}

	public int getStatusCode()
	{
		return m_Code;
	}

	public String getStatusMessage()
	{
		return m_Message;
	}

	@Override
	public Status getStatus()
	{
		return this;
	}

	@Override
	public String toString()
	{
		return "Status{code=" + m_Code + ", message=" + m_Message + "}";
	}
}
