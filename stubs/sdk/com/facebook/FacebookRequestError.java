// Stand-in for the Facebook SDK's FacebookRequestError (outside SDK): the Graph API's error object.
// An invalid or expired token (code 190) or session (102) is recoverable by logging in again.
package com.facebook;

public final class FacebookRequestError
{
	public enum Category
	{
		LOGIN_RECOVERABLE, OTHER
	}

	private final int m_ErrorCode;
	private final String m_ErrorType;
	private final String m_ErrorMessage;

	public FacebookRequestError(int errorCode, String errorType, String errorMessage)
	{
		m_ErrorCode = errorCode;
		m_ErrorType = errorType;
		m_ErrorMessage = errorMessage;
	}

	public int getErrorCode()
	{
		return m_ErrorCode;
	}

	public Category getCategory()
	{
		// Only codes 190 and 102 are sorted out here; the SDK also has a transient category.
		return m_ErrorCode == 190 || m_ErrorCode == 102 ? Category.LOGIN_RECOVERABLE : Category.OTHER;
	}

	@Override
	public String toString()
	{
		return "{HttpStatus: errorCode: " + m_ErrorCode + ", errorType: " + m_ErrorType + ", errorMessage: " + m_ErrorMessage + "}";
	}
}
