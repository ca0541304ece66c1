// Stand-in for Google Play services' AdvertisingIdClient (outside SDK), an ad service: the id is
// made once and kept by the app; ad tracking is not limited.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AdvertisingIdClient
{
	public static final class Info
	{
		private final String m_Id;
		private final boolean m_LimitAdTrackingEnabled;

		Info(String id, boolean limitAdTrackingEnabled)
		{
			m_Id = id;
			m_LimitAdTrackingEnabled = limitAdTrackingEnabled;
		}

		public String getId()
		{
			return m_Id;
		}

		public boolean isLimitAdTrackingEnabled()
		{
			return m_LimitAdTrackingEnabled;
		}
	}

	public static synchronized Info getAdvertisingIdInfo(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences("AdvertisingIdClient", Context.MODE_PRIVATE);
		String id = preferences.getString("id", null);
		if (id == null)
		{
			id = UUID.randomUUID().toString();
			preferences.edit().putString("id", id).apply();
		}
		// A random id kept per app and never limited, while Play services gives the device's id
		// and the user's setting.
		return new Info(id, false);
	}
}
