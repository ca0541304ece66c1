// Stand-in for Google Play services' GoogleApiAvailability (outside SDK): the services are always
// there.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability
{
	private static final GoogleApiAvailability s_Instance = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance()
	{
		return s_Instance;
	}

	public int isGooglePlayServicesAvailable(Context context)
	{
		return ConnectionResult.SUCCESS;
	}

	public boolean isUserResolvableError(int errorCode)
	{
		// Always false, unlike Play services, where a missing or outdated install is
		// user-resolvable.
		return false;
	}

	public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode)
	{
		return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode).create();
	}
}
