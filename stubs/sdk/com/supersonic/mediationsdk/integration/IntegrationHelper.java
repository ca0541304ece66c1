// Stand-in for the ad mediation SDK's IntegrationHelper (outside SDK): nothing to check here.
package com.supersonic.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public class IntegrationHelper
{
	public static void validateIntegration(Activity activity)
	{
		Log.i("IntegrationHelper", "Stand-in SDK: no adapters to verify for " + activity.getPackageName());
	}
}
