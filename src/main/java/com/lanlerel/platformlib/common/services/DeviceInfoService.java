/*
 * Reports device facts to native code from Android system services, the default locale and Build
 * constants. Each getter is independent; the ones that need a Context use the activity inherited
 * from PlatformLibService.
 */
package com.lanlerel.platformlib.common.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.lanlerel.platformlib.common.PlatformLibService;
import com.lanlerel.platformlib.common.utils.FileUtils;
import com.lanlerel.platformlib.interfaces.DeviceInfoInterface;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceInfoService extends PlatformLibService implements DeviceInfoInterface 
{
	@Override
	public String getInterfaceName() 
	{
		return FileUtils.getFileExtension(DeviceInfoInterface.class.getName());
	}

	@Override
	public String getAndroidId() 
	{
		// Per-device id string from secure settings, read through the activity's content resolver.
		return Settings.Secure.getString(m_Activity.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	@Override
	public int getNetworkType() 
	{
		// Codes: 0 none, 1 ethernet, 2 wifi, 3 2G, 4 3G, 5 LTE, 255 unknown; every branch below
		// overwrites this initial 1.
		int lResult = 1;
		
		ConnectivityManager connectivityManager = (ConnectivityManager) m_Activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();		
		if(activeNetwork == null)
		{
			// No network available
			lResult = 0;
		}
		else if(activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET)
		{
			// Ethernet connection
			lResult = 1;
		}
		else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) 
		{
			// WiFi connection
			lResult = 2;
		}
		else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
		{
			// Mobile networks are graded by radio subtype, and any subtype not listed falls to
			// 255.
			switch(activeNetwork.getSubtype())
			{
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_IDEN:	
					lResult = 3; // 2G
					break;
				
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_HSDPA:						
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_UMTS:
					lResult = 4; // 3G
					break;
				
				case TelephonyManager.NETWORK_TYPE_LTE:
					lResult = 5; // 4G - LTE
					break;					
				
				case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				default:
					lResult = 255;					
					break;
			}
		}
		else
		{
			// Other connection type
			lResult = 255;
		}
		
		return lResult;
	}
	
	@Override
	public String getCountryCode()
	{
		Locale lLocale = Locale.getDefault();	
		// Country from the default locale, for example "US" for en_US; it is an empty string when
		// the locale has no country.
		return lLocale.getCountry();
	}	

	@Override
	public String getLocale() 
	{
		Locale lLocale = Locale.getDefault();	
		// Language only, for example "en" for en_US, not a full locale tag.
		return lLocale.getLanguage();		
	}
	
	@Override
	public String getOsVersion() 
	{
		return android.os.Build.VERSION.RELEASE;
	}
	
	@Override
	public String getDeviceName()
	{
		// Manufacturer and model joined by one space.
		return android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
	}
	
	@Override
	public long getTotalRam() 
	{
		// Total RAM is not reported
		return 0;
	}	
	
	@Override
	public int getTimeZoneOffset()
	{
		TimeZone tz = TimeZone.getDefault();
		Date now = new Date();
		// getOffset includes daylight saving at this instant; for example, UTC+5:30 gives 19800000
		// ms, which divided by 1000 is 19800 seconds.
		int offsetFromUtc = tz.getOffset(now.getTime()) / 1000; // To seconds
		return offsetFromUtc;
	}

	@Override
	public int getDisplayDpiX()
	{
		Display display = ((WindowManager)m_Activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// Physical pixels per inch across the screen, truncated toward zero by the cast, so 403.4
		// becomes 403.
		return (int)dm.xdpi;
	}

	@Override
	public int getDisplayDpiY()
	{
		Display display = ((WindowManager)m_Activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// Same reading for the vertical axis.
		return (int)dm.ydpi;
	}
}
