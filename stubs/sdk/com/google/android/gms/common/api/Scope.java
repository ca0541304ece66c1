// Stand-in for Google Play services' Scope (outside SDK): an OAuth scope a client asks for.
package com.google.android.gms.common.api;

/**
 * Two scopes with the same URI are not equal here, unlike Play services.
 */
public final class Scope
{
	private final String m_Uri;

	public Scope(String uri)
	{
		m_Uri = uri;
	}

	@Override
	public String toString()
	{
		return m_Uri;
	}
}
