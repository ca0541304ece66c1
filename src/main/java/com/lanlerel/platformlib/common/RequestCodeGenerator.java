package com.lanlerel.platformlib.common;

/**
 * Hands out activity request codes that no two services share; each fits in 16 bits.
 */
public class RequestCodeGenerator
{
	private static int m_NextId = 0;

	public static synchronized int getId()
	{
		// Cycles from 1 to 65535 and never returns 0. After 65535 comes 1 again.
		m_NextId = (m_NextId % 0xFFFF) + 1;
		return m_NextId;
	}
}
