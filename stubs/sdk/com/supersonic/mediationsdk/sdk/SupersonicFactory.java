// Stand-in for the ad mediation SDK's SupersonicFactory (outside SDK): one agent per process.
package com.supersonic.mediationsdk.sdk;

public class SupersonicFactory
{
	private static Supersonic s_Instance;

	public static synchronized Supersonic getInstance()
	{
		if (s_Instance == null)
		{
			s_Instance = new Supersonic();
		}
		return s_Instance;
	}
}
