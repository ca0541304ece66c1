// Stand-in for the ad mediation SDK's SupersonicLogger tags (outside SDK).
package com.supersonic.mediationsdk.logger;

public class SupersonicLogger
{
	public enum SupersonicTag
	{
		API, CALLBACK
	}
}
