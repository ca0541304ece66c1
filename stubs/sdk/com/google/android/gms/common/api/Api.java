// Stand-in for Google Play services' Api (outside SDK): names an API a client asks for.
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions>
{
	public interface ApiOptions
	{
		interface NotRequiredOptions extends ApiOptions
		{
		}
	}

	private final String m_Name;

	public Api(String name)
	{
		m_Name = name;
	}

	@Override
	public String toString()
	{
		return m_Name;
	}
}
