package com.lanlerel.platformlib.common.ad;

/**
 * An ad network that AdService routes requests to by provider name.
 */
public interface AdProviderInterface
{
	/**
	 * Must match the provider name that callers pass to AdService.
	 */
	String getProviderName();

	void setUserId(String iUserId);

	boolean isInterstitialAdAvailable();

	boolean isRewardedAdAvailable();

	boolean isOfferWallAvailable();

	void showInterstitial(AdCallback iCallback);

	void showRewarded(AdCallback iCallback);

	void showOfferWall(AdCallback iCallback);
}
