// Stand-in for Google VR's GvrApi (outside SDK): hands out a handle for the native GVR context.
package com.google.vr.ndk.base;

import java.util.concurrent.atomic.AtomicLong;

public class GvrApi
{
	private static final AtomicLong s_NextContext = new AtomicLong(1);
	/**
	 * This is a counter, not a native context pointer as in GVR.
	 */
	private final long m_NativeContext = s_NextContext.getAndIncrement();

	public long getNativeGvrContext()
	{
		return m_NativeContext;
	}
}
