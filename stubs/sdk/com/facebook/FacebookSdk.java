// Stand-in for the Facebook SDK's FacebookSdk (outside SDK): the app's Facebook application id comes
// from the manifest meta-data com.facebook.sdk.ApplicationId.
package com.facebook;

import android.content.Context;
import android.content.pm.PackageManager;

public final class FacebookSdk
{
	private static String s_ApplicationId;

	public static synchronized void sdkInitialize(Context context)
	{
		try
		{
			s_ApplicationId = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
					.getString("com.facebook.sdk.ApplicationId");
		}
		catch (PackageManager.NameNotFoundException e)
		{
			throw new FacebookException("Application id not found: " + e.getMessage());
		}
	}

	public static synchronized String getApplicationId()
	{
		return s_ApplicationId;
	}
}
