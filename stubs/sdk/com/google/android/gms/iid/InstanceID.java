// Stand-in for Google Play services' InstanceID (outside SDK), a push service: a token for each
// sender and scope, made once and kept by the app.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class InstanceID
{
	private final SharedPreferences m_Preferences;

	private InstanceID(Context context)
	{
		m_Preferences = context.getSharedPreferences("InstanceID", Context.MODE_PRIVATE);
	}

	public static InstanceID getInstance(Context context)
	{
		return new InstanceID(context);
	}

	public synchronized String getToken(String authorizedEntity, String scope, Bundle extras)
	{
		String key = authorizedEntity + "|" + scope;
		String token = m_Preferences.getString(key, null);
		if (token == null)
		{
			// The token is a local random UUID; the real InstanceID fetches one from the server.
			token = UUID.randomUUID().toString();
			m_Preferences.edit().putString(key, token).apply();
		}
		return token;
	}
}
