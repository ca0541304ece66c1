// Stand-in for the Facebook SDK's ServerProtocol (outside SDK): the Graph API's base address, the
// one the system property facebook.graph.url gives (the public one when unset).
package com.facebook.internal;

public final class ServerProtocol
{
	public static String getGraphUrlBase()
	{
		// Reads a system property, which the SDK does not.
		return System.getProperty("facebook.graph.url", "https://graph.facebook.com");
	}
}
