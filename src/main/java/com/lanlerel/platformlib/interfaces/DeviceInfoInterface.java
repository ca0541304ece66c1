/*
 * Declares getters for device facts: identifiers, network type, locale and country, OS version,
 * memory, time zone offset and display density per axis.
 */
package com.lanlerel.platformlib.interfaces;

/**
 * Device, locale, network and display details.
 */
public interface DeviceInfoInterface
{
	String getAndroidId();

	int getNetworkType();

	String getCountryCode();

	String getLocale();

	String getOsVersion();

	String getDeviceName();

	long getTotalRam();

	int getTimeZoneOffset();

	int getDisplayDpiX();

	int getDisplayDpiY();
}
