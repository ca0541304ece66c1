// Stand-in for the ad mediation SDK's agent (outside SDK), an ad service: plain. Init with an app
// key succeeds (an empty key fails); a loaded interstitial is ready, and showing it opens, succeeds
// and closes; a rewarded video after init opens, starts, ends, rewards and closes. Showing what is
// not ready fails. Listeners are called on the main thread; log lines go to the log listener.
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.supersonic.mediationsdk.logger.LogListener;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.logger.SupersonicLogger;
import com.supersonic.mediationsdk.model.Placement;

/**
 * Fakes the ad agent locally: init succeeds on any non-empty app key, and each show runs its whole
 * callback sequence at once on the main thread, whereas the real SDK fetches ads from its servers
 * and displays them.
 */
public class Supersonic
{
	public static final int ERROR_INIT_FAILED = 508;
	public static final int ERROR_NO_ADS_TO_SHOW = 509;

	private final Handler m_MainHandler = new Handler(Looper.getMainLooper());
	private LogListener m_LogListener;
	private InterstitialListener m_InterstitialListener;
	private RewardedVideoListener m_RewardedVideoListener;
	private boolean m_InterstitialInitialized;
	private boolean m_InterstitialReady;
	private boolean m_RewardedVideoInitialized;

	Supersonic()
	{
	}

	public void setLogListener(LogListener listener)
	{
		m_LogListener = listener;
	}

	public void setInterstitialListener(InterstitialListener listener)
	{
		m_InterstitialListener = listener;
	}

	public void setRewardedVideoListener(RewardedVideoListener listener)
	{
		m_RewardedVideoListener = listener;
	}

	public void onPause(Activity activity)
	{
		log("onPause");
	}

	public void onResume(Activity activity)
	{
		log("onResume");
	}

	public void initInterstitial(Activity activity, String appKey, String userId)
	{
		log("initInterstitial(appKey: " + appKey + ", userId: " + userId + ")");
		final boolean valid = appKey != null && !appKey.isEmpty();
		m_MainHandler.post(() -> {
			m_InterstitialInitialized = valid;
			if (valid)
			{
				m_InterstitialListener.onInterstitialInitSuccess();
			}
			else
			{
				m_InterstitialListener.onInterstitialInitFailed(new SupersonicError(ERROR_INIT_FAILED, "Init failed: no app key"));
			}
		});
	}

	public void initRewardedVideo(Activity activity, String appKey, String userId)
	{
		log("initRewardedVideo(appKey: " + appKey + ", userId: " + userId + ")");
		final boolean valid = appKey != null && !appKey.isEmpty();
		m_MainHandler.post(() -> {
			m_RewardedVideoInitialized = valid;
			if (valid)
			{
				m_RewardedVideoListener.onRewardedVideoInitSuccess();
			}
			else
			{
				m_RewardedVideoListener.onRewardedVideoInitFail(new SupersonicError(ERROR_INIT_FAILED, "Init failed: no app key"));
			}
		});
	}

	public void loadInterstitial()
	{
		log("loadInterstitial");
		m_MainHandler.post(() -> {
			m_InterstitialReady = m_InterstitialInitialized;
			if (m_InterstitialReady)
			{
				m_InterstitialListener.onInterstitialReady();
			}
			else
			{
				m_InterstitialListener.onInterstitialLoadFailed(new SupersonicError(ERROR_INIT_FAILED, "Interstitial not initialized"));
			}
		});
	}

	public void showInterstitial()
	{
		log("showInterstitial");
		m_MainHandler.post(() -> {
			if (!m_InterstitialReady)
			{
				m_InterstitialListener.onInterstitialShowFailed(new SupersonicError(ERROR_NO_ADS_TO_SHOW, "No interstitial ready to show"));
				return;
			}
			m_InterstitialReady = false;
			m_InterstitialListener.onInterstitialOpen();
			m_InterstitialListener.onInterstitialShowSuccess();
			m_InterstitialListener.onInterstitialClose();
		});
	}

	public void showRewardedVideo()
	{
		log("showRewardedVideo");
		m_MainHandler.post(() -> {
			if (!m_RewardedVideoInitialized)
			{
				m_RewardedVideoListener.onRewardedVideoShowFail(new SupersonicError(ERROR_NO_ADS_TO_SHOW, "Rewarded video not initialized"));
				return;
			}
			m_RewardedVideoListener.onRewardedVideoAdOpened();
			m_RewardedVideoListener.onVideoStart();
			m_RewardedVideoListener.onVideoEnd();
			// The reward is always one fixed placement worth 1, whereas the real SDK reports the
			// placement and reward set up for the app.
			m_RewardedVideoListener.onRewardedVideoAdRewarded(new Placement("DefaultRewardedVideo", "Reward", 1));
			m_RewardedVideoListener.onRewardedVideoAdClosed();
		});
	}

	private void log(String message)
	{
		if (m_LogListener != null)
		{
			m_LogListener.onLog(SupersonicLogger.SupersonicTag.API, message, 1);
		}
	}
}
