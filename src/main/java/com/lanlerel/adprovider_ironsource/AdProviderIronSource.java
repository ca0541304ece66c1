/*
 * Adapts the Supersonic mediation SDK to the platform's AdProviderBase so the app can show
 * interstitial and rewarded video ads. onCreate must run first: it obtains the SDK agent and
 * registers this object as both listeners. setUserId then starts both ad initialisations. Results
 * arrive through the listener callbacks below. Those callbacks keep the two availability flags
 * current and report the outcome of a show to the single pending AdCallback.
 */
package com.lanlerel.adprovider_ironsource;

import android.os.Bundle;
import android.util.Log;

import com.supersonic.mediationsdk.integration.IntegrationHelper;
import com.supersonic.mediationsdk.logger.LogListener;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.logger.SupersonicLogger;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.InterstitialListener;
import com.supersonic.mediationsdk.sdk.RewardedVideoListener;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;
import com.lanlerel.platformlib.common.ad.AdCallback;
import com.lanlerel.platformlib.common.ad.AdProviderBase;

public class AdProviderIronSource extends AdProviderBase implements InterstitialListener, RewardedVideoListener
{
	private Supersonic m_MediationAgent;

	private String     m_UserID;
	private String     m_AppKey;

	/**
	 * One slot shared by interstitial and rewarded shows. Each callback that reports nulls it, so
	 * a given AdCallback is told success or failed at most once.
	 */
	private AdCallback m_Callback;

	/**
	 * Written only by SDK callbacks: true after a ready, init-success or availability event, false
	 * after a failure or a consumed interstitial.
	 */
	private boolean    m_InterstitialAdAvailable;
	private boolean    m_RewardedAdAvailable;

	public AdProviderIronSource(String iAppKey)
	{
		super();
		m_AppKey = iAppKey;
	}

	@Override
	public String getInterfaceName()
	{
		return "AdProviderIronSourceService";
	}

	@Override
	public void onCreate(Bundle iSavedInstanceState)
	{
		super.onCreate(iSavedInstanceState);

		m_MediationAgent = SupersonicFactory.getInstance();
		m_MediationAgent.setLogListener(new LogListener() {
			@Override
			public void onLog(SupersonicLogger.SupersonicTag tag, String message, int logLevel) {
				// Every SDK message is logged at warning level under the SDK tag's name, whatever
				// logLevel it carries.
				Log.w(tag.name(), message);
			}
		});

		m_MediationAgent.setInterstitialListener(this);
		m_MediationAgent.setRewardedVideoListener(this);

		// Asks the SDK helper to check the app's integration against the current activity.
		IntegrationHelper.validateIntegration(m_Activity);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Guards against lifecycle calls arriving before onCreate has created the agent.
		if (m_MediationAgent != null)
			m_MediationAgent.onPause(m_Activity);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (m_MediationAgent != null)
			m_MediationAgent.onResume(m_Activity);
	}

	@Override
	public String getProviderName()
	{
		return "IronSource";
	}

	@Override
	public void setUserId(String iUserId)
	{
		m_UserID = iUserId;
		// Uses the agent without a null check, so it needs onCreate to have run. Both calls pass
		// the same app key and user ID, and their outcomes come back through
		// onInterstitialInitSuccess/Failed and onRewardedVideoInitSuccess/Fail.
		m_MediationAgent.initInterstitial(m_Activity, m_AppKey, m_UserID);
		m_MediationAgent.initRewardedVideo(m_Activity, m_AppKey, m_UserID);
	}

	@Override
	public boolean isInterstitialAdAvailable()
	{
		return m_InterstitialAdAvailable;
	}

	@Override
	public boolean isRewardedAdAvailable()
	{
		return m_RewardedAdAvailable;
	}

	@Override
	public void showInterstitial(AdCallback iCallback)
	{
		// Replaces any callback from an earlier show that has not reported yet, so only the latest
		// caller is told the result.
		m_Callback = iCallback;
		m_MediationAgent.showInterstitial();
	}

	@Override
	public void showRewarded(AdCallback iCallback)
	{
		m_Callback = iCallback;
		m_MediationAgent.showRewardedVideo();
	}

	@Override
	public void onInterstitialInitSuccess()
	{
		// Interstitials are only loaded once init succeeds; onInterstitialReady or
		// onInterstitialLoadFailed then sets the flag.
		m_MediationAgent.loadInterstitial();
	}

	@Override
	public void onInterstitialInitFailed(SupersonicError supersonicError)
	{
		m_InterstitialAdAvailable = false;
		Log.w("IronSource", "ErrorCode: " + supersonicError.getErrorCode() + " " + supersonicError.getErrorMessage());
	}

	@Override
	public void onInterstitialReady()
	{
		m_InterstitialAdAvailable = true;
	}

	@Override
	public void onInterstitialLoadFailed(SupersonicError supersonicError)
	{
		m_InterstitialAdAvailable = false;
		Log.w("IronSource", "ErrorCode: " + supersonicError.getErrorCode() + " " + supersonicError.getErrorMessage());
	}

	@Override
	public void onInterstitialOpen() {}
	@Override
	public void onInterstitialClose() {
		if (m_Callback != null) {
			m_Callback.success();
			m_Callback = null;
		}

		// The shown ad is used up; another is requested after each close, and onInterstitialReady
		// marks it available again.
		m_InterstitialAdAvailable = false;
		m_MediationAgent.loadInterstitial();
	}
	@Override
	public void onInterstitialShowSuccess() {}

	@Override
	public void onInterstitialShowFailed(SupersonicError supersonicError)
	{
		// A failed show reports failure to the caller but leaves the availability flag as it was.
		Log.w("IronSource", "ErrorCode: " + supersonicError.getErrorCode() + " " + supersonicError.getErrorMessage());
		if (m_Callback != null) {
			m_Callback.failed();
			m_Callback = null;
		}
	}
	@Override
	public void onInterstitialClick() {}

	@Override
	public void onRewardedVideoInitSuccess()
	{
		// Rewarded availability is set true on init success; onVideoAvailabilityChanged then
		// follows the videos as they run out or come back.
		m_RewardedAdAvailable = true;
	}

	@Override
	public void onRewardedVideoInitFail(SupersonicError supersonicError)
	{
		m_RewardedAdAvailable = false;
		Log.w("IronSource", "ErrorCode: " + supersonicError.getErrorCode() + " " + supersonicError.getErrorMessage());
	}

	@Override
	public void onRewardedVideoAdOpened() {}
	@Override
	public void onRewardedVideoAdClosed() {}
	@Override
	public void onVideoAvailabilityChanged(boolean available) {
		// The SDK pushes rewarded availability changes here, overriding the value set at init.
		m_RewardedAdAvailable = available;
	}
	@Override
	public void onVideoStart() {}
	@Override
	public void onVideoEnd() {
		// Both this and onRewardedVideoAdRewarded report success. Whichever arrives first consumes
		// the callback, and the null check makes the other do nothing.
		if (m_Callback != null) {
			m_Callback.success();
			m_Callback = null;
		}
	}
	@Override
	public void onRewardedVideoAdRewarded(Placement placement) {
		if (m_Callback != null) {
			m_Callback.success();
			m_Callback = null;
		}
	}

	@Override
	public void onRewardedVideoShowFail(SupersonicError supersonicError) {
		// Failure is reported before logging; the rewarded availability flag is left to
		// onVideoAvailabilityChanged.
		if (m_Callback != null) {
			m_Callback.failed();
			m_Callback = null;
		}

		Log.w("IronSource", "ErrorCode: " + supersonicError.getErrorCode() + " " + supersonicError.getErrorMessage());
	}
}
