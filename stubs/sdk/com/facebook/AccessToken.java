// Stand-in for the Facebook SDK's AccessToken (outside SDK): the signed-in user's token.
package com.facebook;

import java.util.Date;

public final class AccessToken
{
	/**
	 * Held in memory only; the Facebook SDK also saves the current token across launches.
	 */
	private static AccessToken s_Current;

	private final String m_Token;
	private final String m_ApplicationId;
	private final String m_UserId;
	private final Date m_Expires;

	public AccessToken(String accessToken, String applicationId, String userId, Date expirationTime)
	{
		m_Token = accessToken;
		m_ApplicationId = applicationId;
		m_UserId = userId;
		m_Expires = expirationTime;
	}

	public static synchronized AccessToken getCurrentAccessToken()
	{
		return s_Current;
	}

	public static synchronized void setCurrentAccessToken(AccessToken accessToken)
	{
		s_Current = accessToken;
	}

	public String getToken()
	{
		return m_Token;
	}

	public String getApplicationId()
	{
		return m_ApplicationId;
	}

	public String getUserId()
	{
		return m_UserId;
	}

	public boolean isExpired()
	{
		return new Date().after(m_Expires);
	}
}
