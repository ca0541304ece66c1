package com.lanlerel.platformlib.common.ad;

import android.util.Log;

import com.lanlerel.platformlib.common.PlatformLibActivity;
import com.lanlerel.platformlib.common.PlatformLibService;
import com.lanlerel.platformlib.common.services.AdService;

/**
 * Registers itself with the activity's AdService on registration; every optional capability
 * defaults to unavailable or failing.
 */
public abstract class AdProviderBase extends PlatformLibService implements AdProviderInterface
{
	private static final String TAG = "AdProviderBase";
	
	
	@Override
	public void registerService (PlatformLibActivity iActivity)
	{
		super.registerService (iActivity);
		
		// Without an AdService the provider is never added and only logs, so it stays registered
		// but unused.
		Object service = m_Activity.getInterface ("AdInterface");
		if (service instanceof AdService)
		{
			AdService adService = (AdService) service;
			adService.addAdProvider (this);
		}
		else
		{
			Log.wtf (TAG, "Ad providers requires AdService to function!");
		}
	}

	@Override
	public void setUserId (String iUserId)
	{
		// Optional to override, default implementation is empty
	}
	
	@Override
	public boolean isInterstitialAdAvailable ()
	{
		// Optional to override, no ad is available by default
		return false;
	}

	@Override
	public boolean isRewardedAdAvailable ()
	{
		// Optional to override, no ad is available by default
		return false;
	}

	@Override
	public boolean isOfferWallAvailable ()
	{
		// Optional to override, no offer wall is available by default
		return false;
	}

	/**
	 * Failing at once keeps a caller that waits on this callback from hanging when a subclass has
	 * no interstitial support.
	 */
	@Override
	public void showInterstitial (AdCallback iCallback)
	{
		// Optional to override, fails by default
		iCallback.failed ();
	}
	
	@Override
	public void showRewarded (AdCallback iCallback)
	{
		// Optional to override, fails by default
		iCallback.failed ();
	}
	
	@Override
	public void showOfferWall (AdCallback iCallback)
	{
		// Optional to override, fails by default
		iCallback.failed ();
	}
	
}
