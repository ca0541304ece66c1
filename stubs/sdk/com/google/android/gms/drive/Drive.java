// Stand-in for Google Drive's API names in Google Play services (outside SDK).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Drive
{
	public static final Api<Api.ApiOptions.NotRequiredOptions> API = new Api<>("Drive.API");
	public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");
}
