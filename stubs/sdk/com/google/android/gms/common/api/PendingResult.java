// Stand-in for Google Play services' PendingResult (outside SDK). The stand-in answers each request
// at once: await returns the answer, and a result callback gets it on the main thread.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result>
{
	private final R m_Result;

	public PendingResult(R result)
	{
		m_Result = result;
	}

	/**
	 * Returns at once on any thread here, unlike Play services, where await on the main thread
	 * throws.
	 */
	public R await()
	{
		return m_Result;
	}

	public void setResultCallback(final ResultCallback<? super R> callback)
	{
		new Handler(Looper.getMainLooper()).post(() -> callback.onResult(m_Result));
	}
}
