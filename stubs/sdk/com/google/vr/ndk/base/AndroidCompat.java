// Stand-in for Google VR's AndroidCompat (outside SDK): hands on to Android's own calls for
// sustained performance and VR mode.
package com.google.vr.ndk.base;

import android.app.Activity;
import android.content.ComponentName;

public class AndroidCompat
{
	public static boolean setSustainedPerformanceMode(Activity activity, boolean enabled)
	{
		// This always reports success; the library returns false where the mode is unsupported.
		activity.getWindow().setSustainedPerformanceMode(enabled);
		return true;
	}

	public static boolean setVrModeEnabled(Activity activity, boolean enabled)
	{
		try
		{
			activity.setVrModeEnabled(enabled, new ComponentName(activity, activity.getClass()));
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
