/*
 * Tests the in-app billing store interface of the game activity against the host BillingService,
 * which start binds with two inapp products and one subs product before the activity is built. own
 * hands the billing service purchases signed with an RSA key pair that start makes only while the
 * static field is empty; init gives the store the matching public key, and only purchases signed
 * with it show up in the inventory. Each request carries a callback id, and its code and value are
 * read back from Engine.
 */
package com.lanlerel.googleplayservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Base64;

import com.lanlerel.bethesdaf2p.GameActivity;
import com.lanlerel.platformlib.common.jni.Java;
import com.lanlerel.platformlib.interfaces.StoreInterface;

import host.BillingService;
import host.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StoreTest
{
	private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
	private static KeyPair s_Keys;

	private BillingService billing;
	private GameActivity activity;
	private StoreInterface store;

	@Before
	public void start() throws Exception
	{
		if (s_Keys == null)
		{
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			s_Keys = generator.generateKeyPair();
		}
		// Prices are in millionths: 1990000 with USD is read back as 1.99 and currency USD.
		billing = BillingService.bind(RuntimeEnvironment.getApplication())
				.addProduct("gems", "inapp", "$1.99", 1990000, "USD", "Gems", "A bag of gems")
				.addProduct("coins", "inapp", "$0.99", 990000, "USD", "Coins", "A pile of coins")
				.addProduct("vip", "subs", "$4.99", 4990000, "USD", "VIP", "A month of VIP");
		activity = Robolectric.buildActivity(GameActivity.class).create().start().resume().get();
		store = (StoreInterface) Java.getInterface("StoreInterface");
		Engine.clear();
	}

	private static String publicKey()
	{
		// The public key's X.509 encoding as single-line Base64, the form init takes.
		return Base64.encodeToString(s_Keys.getPublic().getEncoded(), Base64.NO_WRAP);
	}

	/** A purchase as the store hands it out, signed with the test's own key. */
	private void own(String sku, String token) throws Exception
	{
		// The purchase JSON carries productId and purchaseToken; it is signed with SHA1withRSA and
		// the Base64 signature is stored with it.
		String data = "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\"}";
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(s_Keys.getPrivate());
		signature.update(data.getBytes());
		billing.own(sku, data, Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
	}


	private void init() throws InterruptedException
	{
		store.init(publicKey(), 100);
		assertEquals("callback 100 0 null", Engine.await(100).toString());
	}

	@Test
	public void initSetsUpBillingOnceAndFailsWithoutIt() throws Exception
	{
		init();
		store.init(publicKey(), 2);
		assertEquals("callback 2 0 null", Engine.await(2).toString());

		// With billing unsupported, or with the billing bind action unbindable, init on a newly
		// created activity ends with code 1.
		billing.setSupported(false);
		activity = Robolectric.buildActivity(GameActivity.class).create().get();
		((StoreInterface) Java.getInterface("StoreInterface")).init(publicKey(), 3);
		assertEquals("callback 3 1 null", Engine.await(3).toString());

		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(BIND);
		activity = Robolectric.buildActivity(GameActivity.class).create().get();
		((StoreInterface) Java.getInterface("StoreInterface")).init(publicKey(), 4);
		assertEquals("callback 4 1 null", Engine.await(4).toString());
	}

	@Test
	public void skuInfoGivesTypesAndPricesOfKnownSkus() throws Exception
	{
		init();
		// The unknown sku is left out, so two infos come back; inapp gives type 2 and subs type 3.
		store.querySkuInfo("gems,vip,unknown", 2);
		Object[] infos = (Object[]) Engine.await(2).arg(2);
		assertEquals(2, infos.length);
		StoreInterface.SkuInfo gems = (StoreInterface.SkuInfo) infos[0];
		assertEquals(2, gems.m_Type);
		assertEquals("Gems", gems.m_Title);
		assertEquals("$", gems.m_CurrencySymbol);
		assertEquals(1.99f, gems.m_NumericPrice, 0);
		assertEquals("$ %n", gems.m_PriceFormat);
		assertEquals(1.99f, gems.m_IsoPrice, 0);
		assertEquals("USD", gems.m_IsoCurrency);
		assertEquals(3, ((StoreInterface.SkuInfo) infos[1]).m_Type);

		Locale locale = Locale.getDefault();
		// Under Locale.GERMANY the comma is the decimal separator, so 1,99 followed by a no-break
		// space and € parses to 1.99; the default locale is restored in finally so later tests are
		// unaffected.
		Locale.setDefault(Locale.GERMANY);
		try
		{
			StoreInterface.SkuInfo euro = new StoreInterface.SkuInfo();
			euro.SetPrice("1,99\u00A0€");
			assertEquals(1.99f, euro.m_NumericPrice, 0);
			assertEquals("€", euro.m_CurrencySymbol);
			assertEquals("%n \u00A0€", euro.m_PriceFormat);
		}
		finally
		{
			Locale.setDefault(locale);
		}
	}

	@Test
	public void inventoryHoldsSignedPurchasesOnly() throws Exception
	{
		own("coins", "token-coins");
		// A gems purchase whose signature was not made with the test key, so the inventory drops
		// it.
		billing.own("gems", "{\"productId\":\"gems\",\"purchaseToken\":\"forged\"}", Base64.encodeToString(new byte[128], Base64.NO_WRAP));
		init();
		store.queryInventory(2);
		StoreInterface.PurchaseInfo[] owned = (StoreInterface.PurchaseInfo[]) Engine.await(2).arg(2);
		assertEquals(1, owned.length);
		assertEquals("coins", owned[0].m_Sku);
	}

	@Test
	public void purchaseIsUnpaidUnlessOwnedAndConsumeRemovesIt() throws Exception
	{
		init();
		store.purchase("gems", "", 2);
		// Purchasing before any queryInventory fails at once with code 2 and an error message as
		// value.
		assertEquals("callback 2 2 InternalError: inventory not initialized", Engine.await(2).toString());

		own("coins", "token-coins");
		store.queryInventory(3);
		Engine.await(3);
		store.purchase("gems", "", 4);
		ShadowLooper.idleMainLooper();
		// Idling lets the gems purchase launch its intent sender; the request kept here is
		// answered later.
		ShadowActivity.IntentSenderRequest buy = shadowOf(activity).getLastIntentSenderRequest();
		// Only one billing operation at a time.
		store.queryInventory(5);
		assertEquals("callback 5 4 null", Engine.await(5).toString());
		// Cancelling the purchase flow through its request code ends the gems purchase with code
		// 8.
		shadowOf(activity).callOnActivityResult(buy.requestCode, Activity.RESULT_CANCELED, null);
		assertEquals("callback 4 8 null", Engine.await(4).toString());

		store.purchase("coins", "", 6);
		// A sku already owned is answered with its PurchaseInfo.
		assertEquals("coins", ((StoreInterface.PurchaseInfo) Engine.await(6).arg(2)).m_Sku);
		store.consume("coins", 7);
		assertEquals("callback 7 0 null", Engine.await(7).toString());
		store.consume("coins", 8);
		// A second consume of the same sku ends with code 5, and the inventory is then empty.
		assertEquals(5, Engine.await(8).arg(1));
		store.queryInventory(9);
		assertEquals(0, ((Object[]) Engine.await(9).arg(2)).length);
	}

	@Test
	public void storePageOpensTheMarketOrTheWeb()
	{
		store.openStorePage("com.example.game");
		assertEquals("market://details?id=com.example.game", shadowOf(activity).getNextStartedActivity().getDataString());

		// With activity checks on, the market URI no longer resolves; the store falls back to the
		// web details URL, which the registered browser handles, and nothing else is started.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.game"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "Browser";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
		store.openStorePage("com.example.game");
		assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
