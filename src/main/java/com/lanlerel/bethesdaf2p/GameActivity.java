/*
 * Builds the game's activity by registering each platform service in the constructor, so the base
 * activity holds all of them before any lifecycle call arrives. onCreate first runs the base
 * activity's setup. It then asks the expansion downloader library whether expansion files must be
 * fetched, and starts ApkExpansionDownloader if so. The identifiers in the constants go only into
 * the online, push, ad and analytics services' constructors.
 */
package com.lanlerel.bethesdaf2p;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.lanlerel.adprovider_ironsource.AdProviderIronSource;
import com.lanlerel.googleapkexpansiondownloader.ApkExpansionDownloader;
import com.lanlerel.googleplayservices.GoogleLicenseCheckService;
import com.lanlerel.googleplayservices.GooglePlayAdInfoService;
import com.lanlerel.googleplayservices.GooglePlayCloudSaveService;
import com.lanlerel.googleplayservices.GooglePlayLeaderboardService;
import com.lanlerel.googleplayservices.GooglePlayOnlineService;
import com.lanlerel.googleplayservices.GooglePlayStoreService;
import com.lanlerel.googleplayservices.GooglePlayTrophyService;
import com.lanlerel.googleplayservices.GooglePushNotificationService;
import com.lanlerel.googleplayservices.GoogleUserAccountService;
import com.lanlerel.platformlib.R;
import com.lanlerel.platformlib.common.PlatformLibActivity;
import com.lanlerel.platformlib.common.services.AdService;
import com.lanlerel.platformlib.common.services.CustomVirtualKeyboardService;
import com.lanlerel.platformlib.facebook.FacebookService;
import com.lanlerel.platformlib.flurry.FlurryInterface;

/**
 * The game's launcher activity: the platform services on top of the engine's activity.
 */
public class GameActivity extends PlatformLibActivity
{
	// Identifiers of the outside services
	public static final String GAMES_SERVER_CLIENT_ID = "000000000000-example.apps.googleusercontent.com";
	public static final String PUSH_SENDER_ID = "000000000000";
	public static final String AD_APP_KEY = "example-ad-app-key";
	public static final String ANALYTICS_API_KEY = "EXAMPLEANALYTICSKEY0000";

	/**
	 * Registration happens at construction, before onCreate, so each service is already known to
	 * the base activity when its lifecycle begins.
	 */
	public GameActivity()
	{
		// Services that look up others when they register are added after those.
		addService(new CustomVirtualKeyboardService());
		addService(new GooglePlayOnlineService(GAMES_SERVER_CLIENT_ID));
		addService(new GooglePlayLeaderboardService());
		addService(new GooglePlayTrophyService());
		addService(new GooglePlayCloudSaveService(R.drawable.cloud_save_cover));
		addService(new GooglePlayStoreService());
		addService(new GoogleUserAccountService());
		addService(new GooglePlayAdInfoService());
		addService(new GoogleLicenseCheckService());
		// The push service receives the sender id and the same notification drawable twice, once
		// for each of its two icon parameters.
		addService(new GooglePushNotificationService(PUSH_SENDER_ID, R.drawable.notification_icon, R.drawable.notification_icon));
		addService(new AdService());
		addService(new AdProviderIronSource(AD_APP_KEY));
		addService(new FacebookService());
		addService(new FlurryInterface(ANALYTICS_API_KEY));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The base activity's onCreate must run first, as Android requires super.onCreate before
		// the activity continues its own setup.
		super.onCreate(savedInstanceState);
		// Starts the expansion-file download when a file is missing, as the downloader's alarm does.
		try
		{
			// The marshaller compares the expansion files with what the package expects and starts
			// the given downloader service only when a download is required.
			DownloaderClientMarshaller.startDownloadServiceIfRequired(this, getIntent(), ApkExpansionDownloader.class);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// A failed package lookup is only printed, so onCreate returns normally and the game
			// goes on without starting a download.
			e.printStackTrace();
		}
	}
}
