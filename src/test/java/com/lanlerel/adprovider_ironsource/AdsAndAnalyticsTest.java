/*
 * Robolectric tests that build GameActivity, fetch the services it registered through
 * Java.getInterface, and check what they report. Ad results are read back from Engine's recorded
 * calls, which are cleared before each test. Analytics output is read from the log lines that
 * ShadowLog captures.
 */
package com.lanlerel.adprovider_ironsource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;

import com.lanlerel.bethesdaf2p.GameActivity;
import com.lanlerel.platformlib.common.jni.Java;
import com.lanlerel.platformlib.flurry.FlurryInterface;
import com.lanlerel.platformlib.flurry.FlurryParams;
import com.lanlerel.platformlib.interfaces.AdInterface;

import host.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsAndAnalyticsTest
{
	@Before
	public void clear()
	{
		Engine.clear();
	}

	@Test
	public void adsShowThroughTheNamedProviderAndReportTheOutcome()
	{
		// Taking the activity through create, start and resume registers the services before they
		// are looked up.
		Robolectric.buildActivity(GameActivity.class).create().start().resume();
		AdInterface ads = (AdInterface) Java.getInterface("AdInterface");
		// One show at a time: the provider keeps a single pending callback.
		ads.showRewardedAd("IronSource", 1);
		ShadowLooper.idleMainLooper();
		ads.showInterstitialAd("IronSource", 2);
		ShadowLooper.idleMainLooper();
		// Before a user id is set, the interstitial is unavailable, and the expected list shows
		// both early shows ending with code 1 and empty data.
		assertFalse(ads.isInterstitialAdAvailable("IronSource"));

		ads.setUserId("player-1");
		ShadowLooper.idleMainLooper();
		// After the user id is set and the main looper is idled, interstitial and rewarded ads
		// become available while the offer wall stays unavailable.
		assertTrue(ads.isInterstitialAdAvailable("IronSource"));
		assertTrue(ads.isRewardedAdAvailable("IronSource"));
		assertFalse(ads.isOfferWallAvailable("IronSource"));
		// An unknown provider name reports unavailable, and its three shows are expected to end
		// with code 2 and null data.
		assertFalse(ads.isInterstitialAdAvailable("Other"));
		ads.showInterstitialAd("IronSource", 3);
		ShadowLooper.idleMainLooper();
		ads.showRewardedAd("IronSource", 4);
		ShadowLooper.idleMainLooper();
		ads.showOfferWall("IronSource", 5);
		ads.showInterstitialAd("Other", 6);
		ads.showRewardedAd("Other", 7);
		ads.showOfferWall("Other", 8);

		// Successful shows give 0 and null, the offer wall gives 1 with empty data, and the
		// entries keep the order of their callback ids.
		assertEquals("[callback 1 1 , callback 2 1 , callback 3 0 null, callback 4 0 null, callback 5 1 , callback 6 2 null, callback 7 2 null, "
				+ "callback 8 2 null]", Engine.calls("callback").toString());
		ads.setBannerEnabled(true);
		assertTrue(ads.isLimitAdTrackingEnabled());
		assertEquals("", ads.getAdId());
	}

	private static List<String> analytics()
	{
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
		{
			// Keeps only messages under the two analytics tags, so logs from other services don't
			// affect the assertions.
			if (item.tag.equals("FlurryAgent") || item.tag.equals("Flurry"))
			{
				lines.add(item.msg);
			}
		}
		return lines;
	}

	@Test
	public void analyticsSessionFollowsTheActivityAndLogsEvents()
	{
		// Granting the accounts permission and adding a device account lets the analytics service
		// log that account as the user id.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("ann@example.org", "com.google"));
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).create().start();
		FlurryInterface flurry = (FlurryInterface) Java.getInterface("Flurry");
		FlurryParams params = (FlurryParams) flurry.CreateFlurryParam();
		params.AddParam("level", "3");
		params.AddParam("town", "12");
		params.SetTimed(true);
		flurry.SendEvent("level_up", params);
		FlurryParams timed = (FlurryParams) flurry.CreateFlurryParam();
		timed.SetTimed(true);
		flurry.SendEvent("boss", timed);
		flurry.SendEvent("plain", null);
		// Stopping the activity ends the session, so the event sent afterwards is logged as not
		// recorded.
		controller.stop();
		flurry.SendEvent("late", null);

		List<String> lines = analytics();
		assertTrue(lines.toString(), lines.containsAll(List.of("session started", "user id ann@example.org",
				"event level_up {level=3, town=12} timed user ann@example.org", "event boss {} timed user ann@example.org",
				"event plain {} user ann@example.org", "session ended", "event late not recorded: no session")));
		// The last captured analytics line is the failure status of that late event.
		assertEquals("FlurryEventRecordStatus( kFlurryEventFailed )", lines.get(lines.size() - 1));
	}
}
