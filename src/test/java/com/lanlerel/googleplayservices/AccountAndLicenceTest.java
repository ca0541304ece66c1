/*
 * Runs the game activity under Robolectric and checks how the account, EULA, auth token,
 * advertising id, licence and expansion download interfaces answer the native side. Each request
 * carries a callback id, and Engine records each answer as callback id, result code and value;
 * tests wait on an id with Engine.await. A screen started for result is answered by hand through
 * screenAnswers, after the call that starts it. start clears Engine after creating the activity,
 * so only the test's own callbacks are recorded.
 */
package com.lanlerel.googleplayservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.lanlerel.bethesdaf2p.GameActivity;
import com.lanlerel.googleapkexpansiondownloader.ApkExpansionDownloader;
import com.lanlerel.platformlib.common.jni.Java;
import com.lanlerel.platformlib.common.services.StorageInfoService;
import com.lanlerel.platformlib.interfaces.AdInfoInterface;
import com.lanlerel.platformlib.interfaces.LicenseCheckInterface;
import com.lanlerel.platformlib.interfaces.UserAccountInterface;

import host.Engine;
import host.LicensingServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AccountAndLicenceTest
{
	private static final Account ANN = new Account("ann@example.org", "com.google");

	private Application application;
	private GameActivity activity;
	private UserAccountInterface accounts;

	@Before
	public void start()
	{
		application = RuntimeEnvironment.getApplication();
		activity = Robolectric.buildActivity(GameActivity.class).create().start().resume().get();
		accounts = (UserAccountInterface) Java.getInterface("UserAccountInterface");
		Engine.clear();
	}


	/**
	 * Answers the next screen started for result as the user would: idling the main looper lets a
	 * posted start happen first, then the code and data go back through the shadow activity.
	 */
	private void screenAnswers(int resultCode, Intent data)
	{
		ShadowLooper.idleMainLooper();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(started.intent, resultCode, data);
	}

	@Test
	public void accountComesFromTheDeviceOrThePicker() throws Exception
	{
		shadowOf(AccountManager.get(activity)).addAccount(ANN);
		// The account is on the device but GET_ACCOUNTS is not granted yet, so getAccount gives an
		// empty string.
		assertEquals("", accounts.getAccount());
		accounts.showAccountPicker(1);
		// Asked while picker 1 is still open, picker 2 is answered at once with code 4 and null,
		// so it is recorded first.
		accounts.showAccountPicker(2);
		screenAnswers(Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "bob@example.org"));
		accounts.showAccountPicker(3);
		// Cancelling picker 3 keeps the name picked in picker 1: it is reported with code 0, and
		// getAccount returns it later.
		screenAnswers(Activity.RESULT_CANCELED, null);
		assertEquals("[callback 2 4 null, callback 1 0 bob@example.org, callback 3 0 bob@example.org]", Engine.calls("callback").toString());
		assertEquals("bob@example.org", accounts.getAccount());

		// With the cached name cleared, a cancelled picker still ends with code 0, now with an
		// empty name.
		accounts.clearCache();
		accounts.showAccountPicker(4);
		screenAnswers(Activity.RESULT_CANCELED, null);
		assertEquals("callback 4 0 ", Engine.await(4).toString());

		shadowOf(application).grantPermissions(Manifest.permission.GET_ACCOUNTS);
		assertEquals("ann@example.org", accounts.getAccount());
	}

	@Test
	public void eulaStateIsKeptAcrossARestart()
	{
		// The state set here must be read back by the interface looked up after a new activity is
		// created.
		accounts.setEulaState(2);
		Robolectric.buildActivity(GameActivity.class).create();
		assertEquals(2, ((UserAccountInterface) Java.getInterface("UserAccountInterface")).getEulaState());
	}

	@Test
	public void authTokenIsTheAccountsTokenOrNeedsConsent() throws Exception
	{
		AccountManager manager = AccountManager.get(activity);
		shadowOf(manager).addAccount(ANN);
		// An empty name ends with code 1 and an account not on the device with code 2, both
		// without a screen.
		accounts.getAuthToken("", 1);
		accounts.getAuthToken("nobody@example.org", 2);
		assertEquals("callback 1 1 null", Engine.await(1).toString());
		assertEquals("callback 2 2 null", Engine.await(2).toString());

		accounts.getAuthToken(ANN.name, 3);
		// The consent screen is started asynchronously, so poll every 20 ms for at most 250
		// rounds, about 5 seconds.
		for (int i = 0; i < 250 && shadowOf(activity).peekNextStartedActivityForResult() == null; i++)
		{
			Thread.sleep(20);
		}
		assertEquals("com.google.android.gms.auth.CONSENT", shadowOf(activity).peekNextStartedActivityForResult().intent.getAction());
		// While consent for request 3 is pending, a second request for the same account is
		// answered at once with code 4.
		accounts.getAuthToken(ANN.name, 4);
		assertEquals("callback 4 4 null", Engine.await(4).toString());
		// The user grants it on the consent screen.
		manager.setAuthToken(ANN, "oauth2:email", "token-1");
		screenAnswers(Activity.RESULT_OK, null);
		assertEquals("callback 3 0 token-1", Engine.await(3).toString());

		// An invalidated token needs consent again; cancelling it ends request 5 with code 1 and
		// null.
		manager.invalidateAuthToken("com.google", "token-1");
		accounts.getAuthToken(ANN.name, 5);
		for (int i = 0; i < 250 && shadowOf(activity).peekNextStartedActivityForResult() == null; i++)
		{
			Thread.sleep(20);
		}
		screenAnswers(Activity.RESULT_CANCELED, null);
		assertEquals("callback 5 1 null", Engine.await(5).toString());
	}

	@Test
	public void advertisingIdIsLookedUpOnCreate() throws Exception
	{
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class);
		AdInfoInterface adInfo = (AdInfoInterface) Java.getInterface("AdInfoInterface");
		assertTrue(adInfo.isLimitAdTrackingEnabled());
		assertEquals("", adInfo.getAdId());
		// Creating the activity starts the lookup, which fills in the same interface object later;
		// poll it for up to about 5 seconds.
		controller.create();
		for (int i = 0; i < 250 && adInfo.getAdId().isEmpty(); i++)
		{
			Thread.sleep(20);
		}
		assertFalse(adInfo.isLimitAdTrackingEnabled());
		assertEquals(36, adInfo.getAdId().length());
	}

	@Test
	public void licenceCheckIsRefusedOrCannotBind() throws Exception
	{
		// The bound licensing server refuses the app: the check still ends with code 0, and its
		// LicenseInfo carries NOT_LICENSED and the nonce 42 passed in.
		LicensingServer.bind(application);
		LicenseCheckInterface licence = (LicenseCheckInterface) Java.getInterface("LicenseCheckInterface");
		licence.verifyGameLicense("com.lanlerel.bethesdaf2p", 42, 1);
		LicenseCheckInterface.LicenseInfo info = (LicenseCheckInterface.LicenseInfo) Engine.await(1).arg(2);
		assertEquals(0, Engine.await(1).arg(1));
		assertEquals(LicensingServer.NOT_LICENSED, info.m_ResponseCode);
		assertEquals(42, info.m_Nonce);

		shadowOf(application).declareActionUnbindable("com.android.vending.licensing.ILicensingService");
		Robolectric.buildActivity(GameActivity.class).create();
		((LicenseCheckInterface) Java.getInterface("LicenseCheckInterface")).verifyGameLicense("com.lanlerel.bethesdaf2p", 43, 2);
		assertEquals("callback 2 1 null", Engine.await(2).toString());
	}

	@Test
	public void expansionDownloadStartsOnlyWhenFilesAreMissingAndIsRefused() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(application).clearStartedServices();
		Robolectric.buildActivity(GameActivity.class).create();
		// The downloader is the second service started on create; the other one is the only
		// service left once the expansion files exist.
		Intent download = shadowOf(application).getAllStartedServices().get(1);
		assertEquals(ApkExpansionDownloader.class.getName(), download.getComponent().getClassName());

		LicensingServer.bind(application);
		// With the licence refused, the downloader stops itself after the main looper runs and
		// leaves one service connection unbound.
		DownloaderService service = Robolectric.buildService(ApkExpansionDownloader.class, download).create().startCommand(0, 1).get();
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertEquals(1, shadowOf(application).getUnboundServiceConnections().size());

		// Empty main and patch files at the expected paths, folders made first, are enough to skip
		// the download.
		for (String path : new String[] { StorageInfoService.getApkExpansionMainFilePath(application, true),
				StorageInfoService.getApkExpansionPatchFilePath(application, true) })
		{
			new File(path).getParentFile().mkdirs();
			new File(path).createNewFile();
		}
		shadowOf(application).clearStartedServices();
		Robolectric.buildActivity(GameActivity.class).create();
		// Only the push registration is started.
		assertEquals(1, shadowOf(application).getAllStartedServices().size());
	}
}
