package com.lanlerel.googleplayservices.iab;

/**
 * The outcome of one billing operation: the store's response code, or one of IabHelper's own
 * negative codes, with a message.
 */
public class IabResult
{
	private final int m_Response;
	private final String m_Message;

	public IabResult(int iResponse, String iMessage)
	{
		m_Response = iResponse;
		m_Message = iMessage;
	}

	public int getResponse()
	{
		return m_Response;
	}

	public String getMessage()
	{
		return m_Message;
	}

	/**
	 * Only code 0 is success. Every store error and every negative helper code counts as a
	 * failure.
	 */
	public boolean isFailure()
	{
		return m_Response != IabHelper.BILLING_RESPONSE_RESULT_OK;
	}
}
