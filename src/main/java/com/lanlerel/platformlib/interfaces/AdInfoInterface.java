package com.lanlerel.platformlib.interfaces;

/**
 * The device's advertising id and its limit-tracking setting.
 */
public interface AdInfoInterface
{
	/**
	 * True means the user asked not to be tracked for ads.
	 */
	boolean isLimitAdTrackingEnabled();

	String getAdId();
}
