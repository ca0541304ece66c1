/*
 * Routes ad requests from native code to registered providers, chosen by provider name. Providers
 * are added with addAdProvider and kept in order, and each query or show call uses the first one
 * whose name equals the argument. Show calls give that provider an AdCallback holding this service
 * and the native callback id. onProviderCallback turns its outcome into Native.onCallback result 0
 * for success or 1 with the error message, and result 2 means no provider matched.
 */
package com.lanlerel.platformlib.common.services;

import com.lanlerel.platformlib.common.PlatformLibService;
import com.lanlerel.platformlib.common.ad.AdCallback;
import com.lanlerel.platformlib.common.ad.AdProviderInterface;
import com.lanlerel.platformlib.common.jni.Native;
import com.lanlerel.platformlib.common.utils.FileUtils;
import com.lanlerel.platformlib.interfaces.AdInterface;

import java.util.ArrayList;
import java.util.List;

public class AdService extends PlatformLibService implements AdInterface 
{
	private static final String TAG = "AdService";
	/**
	 * Registration order decides which provider wins when two share a name, since every lookup
	 * stops at the first match.
	 */
	private List<AdProviderInterface> m_Providers = new ArrayList<AdProviderInterface>();
	
	@Override
	public String getInterfaceName() 
	{
		// The lookup name is derived from AdInterface's full class name by
		// FileUtils.getFileExtension.
		return FileUtils.getFileExtension(AdInterface.class.getName());
	}
	
	@Override
	public void setUserId(String iUserId)
	{
		// Every registered provider gets the user id, not just one.
		for(AdProviderInterface lProvider : m_Providers)
		{
			lProvider.setUserId(iUserId);
		}
	}
	
	@Override
	public boolean isInterstitialAdAvailable(String iProviderName)
	{
		// Stays false when no provider has the given name, so an unknown name reads as
		// unavailable.
		boolean lResult = false;
		
		for(AdProviderInterface lProvider : m_Providers)
		{
			if(lProvider.getProviderName().equals(iProviderName))
			{
				lResult = lProvider.isInterstitialAdAvailable();
				break;
			}
		}
		
		return lResult;
	}
	
	@Override
	public boolean isRewardedAdAvailable(String iProviderName)
	{
		boolean lResult = false;
		
		for(AdProviderInterface lProvider : m_Providers)
		{
			if(lProvider.getProviderName().equals(iProviderName))
			{
				lResult = lProvider.isRewardedAdAvailable();
				break;
			}
		}
		
		return lResult;
	}
	
	@Override
	public boolean isOfferWallAvailable(String iProviderName) 
	{
		boolean lResult = false;
		
		for(AdProviderInterface lProvider : m_Providers)
		{
			if(lProvider.getProviderName().equals(iProviderName))
			{
				lResult = lProvider.isOfferWallAvailable();
				break;
			}
		}
		
		return lResult;
	}
	
	@Override
	public void showInterstitialAd(String iProviderName, final int iCallbackId)
	{
		for(AdProviderInterface lProvider : m_Providers)
		{
			if(lProvider.getProviderName().equals(iProviderName))
			{				
				// The outcome is not reported here; it reaches native code only when
				// onProviderCallback is later called with this AdCallback.
				lProvider.showInterstitial(new AdCallback(this, iCallbackId));			
				return;
			}
		}
		
		// No provider was found that start an interstitial ad, so we report an error
		Native.onCallback(iCallbackId, 2, null);
	}
	
	@Override
	public void showRewardedAd(String iProviderName, final int iCallbackId)
	{
		for(AdProviderInterface lProvider : m_Providers)
		{
			if(lProvider.getProviderName().equals(iProviderName))
			{				
				lProvider.showRewarded(new AdCallback(this, iCallbackId));			
				return;
			}		
		}
		
		// No provider was found that start an rewarded ad, so we report an error
		Native.onCallback(iCallbackId, 2, null);
	}
	
	@Override
	public void showOfferWall(String iProviderName, final int iCallbackId) 
	{
		for(AdProviderInterface lProvider : m_Providers)
		{
			if(lProvider.getProviderName().equals(iProviderName))
			{				
				// The matching provider shows its offer wall.
				lProvider.showOfferWall(new AdCallback(this, iCallbackId));			
				return;
			}		
		}
		
		// No provider was found that start an offer wall ad, so we report an error
		Native.onCallback(iCallbackId, 2, null);
	}
	
	@Override
	public void setBannerEnabled(boolean iEnabled) 
	{
		
	}
	
	@Override
	public boolean isLimitAdTrackingEnabled()
	{
		return true;
	}

	@Override
	public String getAdId()
	{
		return "";
	}

	public void onProviderCallback(AdCallback iCallback)
	{		
		if(iCallback.isSuccess())
		{			
			Native.onCallback(iCallback.getCallbackId(), 0, null);
		}
		else
		{
			Native.onCallback(iCallback.getCallbackId(), 1, iCallback.getErrorMessage());
		}
	}
	
	public void addAdProvider(AdProviderInterface iAdProvider)
	{
		// Providers are never removed; adding the same provider twice keeps both entries, but
		// lookups still stop at the first.
		m_Providers.add(iAdProvider);
	}
}
