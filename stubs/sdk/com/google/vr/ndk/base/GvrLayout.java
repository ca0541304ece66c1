// Stand-in for Google VR's GvrLayout (outside SDK): a FrameLayout that holds the presentation view
// until shut down. It has no rendering thread of its own to pause or resume.
package com.google.vr.ndk.base;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class GvrLayout extends FrameLayout
{
	private final GvrApi m_GvrApi = new GvrApi();

	public GvrLayout(Context context)
	{
		super(context);
	}

	public GvrApi getGvrApi()
	{
		return m_GvrApi;
	}

	public void setPresentationView(View view)
	{
		removeAllViews();
		addView(view);
	}

	public void onPause()
	{
	}

	public void onResume()
	{
	}

	public void shutdown()
	{
		removeAllViews();
	}

	/** The stand-in grants the request. */
	public boolean setAsyncReprojectionEnabled(boolean enabled)
	{
		return enabled;
	}
}
