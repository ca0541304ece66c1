/*
 * Keeps one activity in a static field set by init and passes getInterface lookups by name to it,
 * so init must run first.
 */
package com.lanlerel.platformlib.common.jni;

import com.lanlerel.platformlib.common.PlatformLibActivity;

public class Java
{	
	private static PlatformLibActivity m_Activity = null;
	
	public static void init(PlatformLibActivity iActivity)
	{
		m_Activity = iActivity;
	}
	
	public static Object getInterface(String iInterfaceName)
	{
		return m_Activity.getInterface(iInterfaceName);
	}
}
