package com.lanlerel.platformlib.interfaces;

/**
 * Interstitial, rewarded and offer wall ads by provider name; results go to the callback id.
 */
public interface AdInterface
{
	void setUserId(String iUserId);

	boolean isInterstitialAdAvailable(String iProviderName);

	boolean isRewardedAdAvailable(String iProviderName);

	boolean isOfferWallAvailable(String iProviderName);

	/**
	 * In the test the result code reaches iCallbackId as 0 after a shown ad, 1 when none is ready,
	 * and 2 for an unknown provider.
	 */
	void showInterstitialAd(String iProviderName, int iCallbackId);

	void showRewardedAd(String iProviderName, int iCallbackId);

	void showOfferWall(String iProviderName, int iCallbackId);

	void setBannerEnabled(boolean iEnabled);

	boolean isLimitAdTrackingEnabled();

	String getAdId();
}
