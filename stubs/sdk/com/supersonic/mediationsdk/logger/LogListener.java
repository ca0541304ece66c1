// Stand-in for the ad mediation SDK's LogListener (outside SDK).
package com.supersonic.mediationsdk.logger;

public interface LogListener
{
	void onLog(SupersonicLogger.SupersonicTag tag, String message, int logLevel);
}
