// Stand-in for Google Cloud Messaging's constants (outside SDK).
package com.google.android.gms.gcm;

public class GoogleCloudMessaging
{
	public static final String INSTANCE_ID_SCOPE = "GCM";
}
