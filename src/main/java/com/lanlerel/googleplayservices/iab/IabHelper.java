/*
 * Drives billing through a bound service stub. startSetup binds, and checkBillingSupported runs
 * and reports only after the connection arrives, so every other call needs a successful setup
 * first. Inventory queries and consumes run on new threads and post their listener calls to the
 * main looper. A purchase spans launchPurchaseFlow and handleActivityResult, which are linked by
 * the stored request code and listener. m_AsyncOperation is the shared guard: each operation sets
 * it at start and clears it when it finishes, and a second start throws.
 */
package com.lanlerel.googleplayservices.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Client of the store's in-app billing service (API version 3): binds it, checks billing support,
 * queries purchases and product details, buys and consumes. A purchase counts only when its
 * signature verifies with the app's public key. One asynchronous operation runs at a time, and
 * listeners are called on the main thread.
 */
public class IabHelper
{
	private static final String TAG = "IabHelper";

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * The helper's own codes are negative, and isFailure treats them as failures just like any
	 * nonzero store code.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String ITEM_TYPE_SUBS = "subs";

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context m_Context;
	private final String m_PublicKey;
	/**
	 * Worker threads post listener calls through this handler, which is bound to the main looper,
	 * so those listeners run on the main thread.
	 */
	private final Handler m_MainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Set when the service connects and cleared on disconnect or dispose; every billing call
	 * dereferences it.
	 */
	private IInAppBillingService m_Service;
	private ServiceConnection m_Connection;
	/**
	 * Filled in by checkBillingSupported; queryInventoryAsync queries subscriptions only when this
	 * is true.
	 */
	private boolean m_SubscriptionsSupported;
	/**
	 * Name of the running asynchronous operation, or null when none runs.
	 */
	private String m_AsyncOperation;
	/**
	 * Request code of the pending buy screen; handleActivityResult ignores results that carry any
	 * other code.
	 */
	private int m_PurchaseRequestCode;
	private OnIabPurchaseFinishedListener m_PurchaseListener;

	public IabHelper(Context iContext, String iBase64PublicKey)
	{
		// Keeps the application context, so the helper and its service binding don't hold on to an
		// activity.
		m_Context = iContext.getApplicationContext();
		m_PublicKey = iBase64PublicKey;
	}

	public void startSetup(final OnIabSetupFinishedListener iListener)
	{
		// Setup is reported only once the service connects; a disconnect just drops the stub.
		m_Connection = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName iName, IBinder iService)
			{
				m_Service = IInAppBillingService.Stub.asInterface(iService);
				iListener.onIabSetupFinished(checkBillingSupported());
			}

			@Override
			public void onServiceDisconnected(ComponentName iName)
			{
				m_Service = null;
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// setPackage limits the bind intent to the store's package, so only that app's billing
		// service can answer it.
		serviceIntent.setPackage("com.android.vending");
		boolean bound = false;
		try
		{
			// bindService can return false or throw SecurityException; both cases leave bound
			// false and lead to the unavailable result below.
			bound = m_Context.bindService(serviceIntent, m_Connection, Context.BIND_AUTO_CREATE);
		}
		catch (SecurityException e)
		{
			Log.d(TAG, "Billing service bind failed: " + e);
		}
		if (!bound)
		{
			// Clearing the connection stops dispose from unbinding a service that was never bound.
			m_Connection = null;
			iListener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	private IabResult checkBillingSupported()
	{
		if (m_Service == null)
		{
			return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
		}
		try
		{
			String packageName = m_Context.getPackageName();
			// In-app billing support is required. For example, a response of 3 is returned as the
			// failure, and subscriptions are then never checked.
			int response = m_Service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
			if (response != BILLING_RESPONSE_RESULT_OK)
			{
				return new IabResult(response, "Billing v3 not supported.");
			}
			// Subscription support is optional: a non-OK answer only turns off subscription
			// queries, and setup still succeeds.
			m_SubscriptionsSupported = m_Service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
			return new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
		}
		catch (RemoteException e)
		{
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
		}
	}

	public void dispose()
	{
		// Unbinds only after a successful bind. Dropping the purchase listener makes any later
		// handleActivityResult return false.
		if (m_Connection != null)
		{
			m_Context.unbindService(m_Connection);
		}
		m_Connection = null;
		m_Service = null;
		m_PurchaseListener = null;
	}

	/**
	 * synchronized because worker threads end operations while the caller's thread starts them; a
	 * second start throws instead of waiting in a queue.
	 */
	private synchronized void flagStartAsync(String iOperation)
	{
		if (m_AsyncOperation != null)
		{
			throw new IllegalStateException("Can't start async operation (" + iOperation + ") because another async operation ("
					+ m_AsyncOperation + ") is in progress.");
		}
		m_AsyncOperation = iOperation;
	}

	private synchronized void flagEndAsync()
	{
		m_AsyncOperation = null;
	}

	public void queryInventoryAsync(boolean iQuerySkuDetails, QueryInventoryFinishedListener iListener)
	{
		queryInventoryAsync(iQuerySkuDetails, null, iListener);
	}

	/**
	 * Queries the owned purchases and, if asked, the details of those and of iMoreSkus, for in-app
	 * products and, where supported, subscriptions.
	 */
	public void queryInventoryAsync(final boolean iQuerySkuDetails, final List<String> iMoreSkus, final QueryInventoryFinishedListener iListener)
	{
		// Throws IllegalStateException on the caller's thread, before any thread starts, if
		// another operation is running.
		flagStartAsync("refresh inventory");
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final Inventory inventory = new Inventory();
				int response;
				try
				{
					response = queryItems(inventory, ITEM_TYPE_INAPP, iQuerySkuDetails, iMoreSkus);
					// Subscriptions are queried only after the in-app query succeeded and when
					// setup found them supported; their response then becomes the overall result.
					if (response == BILLING_RESPONSE_RESULT_OK && m_SubscriptionsSupported)
					{
						response = queryItems(inventory, ITEM_TYPE_SUBS, iQuerySkuDetails, iMoreSkus);
					}
				}
				catch (Exception e)
				{
					// Every exception, including JSON parse errors and a null service stub,
					// becomes a remote-exception result.
					Log.d(TAG, "Inventory query failed: " + e);
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				final IabResult result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Inventory refresh successful." : "Error refreshing inventory.");
				// The flag is cleared before the listener is posted, so the listener can start the
				// next operation.
				flagEndAsync();
				m_MainHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// The inventory is passed on only on success; a failure gives null.
						iListener.onQueryInventoryFinished(result, result.isFailure() ? null : inventory);
					}
				});
			}
		}).start();
	}

	/**
	 * Adds the owned purchases of one type whose signatures verify and, if asked, the details of
	 * those and of iMoreSkus.
	 */
	private int queryItems(Inventory iInventory, String iItemType, boolean iQuerySkuDetails, List<String> iMoreSkus) throws Exception
	{
		String packageName = m_Context.getPackageName();
		// The continuation token is null, so only the first page of owned purchases is read.
		Bundle owned = m_Service.getPurchases(API_VERSION, packageName, iItemType, null);
		int response = owned.getInt("RESPONSE_CODE");
		if (response != BILLING_RESPONSE_RESULT_OK)
		{
			return response;
		}
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		// Purchase data and signatures are parallel lists matched by index. Entries that fail
		// verification are logged and left out, so their SKUs are not queried for details either.
		for (int i = 0; i < purchases.size(); ++i)
		{
			if (verifyPurchase(purchases.get(i), signatures.get(i)))
			{
				Purchase purchase = new Purchase(purchases.get(i), signatures.get(i));
				iInventory.addPurchase(purchase);
				skus.add(purchase.getSku());
			}
			else
			{
				Log.d(TAG, "Purchase signature verification failed, not added: " + purchases.get(i));
			}
		}
		if (!iQuerySkuDetails)
		{
			// Without a details query, the owned purchases alone count as success.
			return BILLING_RESPONSE_RESULT_OK;
		}
		if (iMoreSkus != null)
		{
			// Extra SKUs are appended after the owned ones. Duplicates are sent as given, and
			// Inventory keeps one details entry per SKU.
			skus.addAll(iMoreSkus);
		}
		Bundle query = new Bundle();
		query.putStringArrayList("ITEM_ID_LIST", skus);
		// The details query uses the current item type, so with subscriptions supported the extra
		// SKUs are looked up once as in-app products and again as subscriptions.
		Bundle details = m_Service.getSkuDetails(API_VERSION, packageName, iItemType, query);
		response = details.getInt("RESPONSE_CODE");
		if (response == BILLING_RESPONSE_RESULT_OK)
		{
			for (String json : details.getStringArrayList("DETAILS_LIST"))
			{
				iInventory.addSkuDetails(new SkuDetails(json));
			}
		}
		return response;
	}

	/**
	 * Starts the store's buy screen for an in-app product; its answer comes to handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity iActivity, String iSku, int iRequestCode, OnIabPurchaseFinishedListener iListener)
	{
		// The flag stays set while the buy screen is open; handleActivityResult or a failure below
		// clears it.
		flagStartAsync("launchPurchaseFlow");
		IabResult failure;
		try
		{
			Bundle buyIntentBundle = m_Service.getBuyIntent(API_VERSION, m_Context.getPackageName(), iSku, ITEM_TYPE_INAPP, "");
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response == BILLING_RESPONSE_RESULT_OK)
			{
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				// The code and listener are stored before the launch so the returning result can
				// be matched to this purchase.
				m_PurchaseRequestCode = iRequestCode;
				m_PurchaseListener = iListener;
				iActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), iRequestCode, new Intent(), 0, 0, 0);
				return;
			}
			failure = new IabResult(response, "Unable to buy item.");
		}
		catch (IntentSender.SendIntentException e)
		{
			failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
		}
		catch (RemoteException e)
		{
			failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow.");
		}
		m_PurchaseListener = null;
		flagEndAsync();
		// Failures are reported synchronously on the caller's thread, unlike the posted results of
		// the other operations.
		iListener.onIabPurchaseFinished(failure, null);
	}

	/**
	 * Reads the buy screen's answer; false when the result is not for the purchase in progress.
	 */
	public boolean handleActivityResult(int iRequestCode, int iResultCode, Intent iData)
	{
		// Results with other request codes return false so the activity can route them elsewhere;
		// a result arriving after dispose returns false too.
		if (iRequestCode != m_PurchaseRequestCode || m_PurchaseListener == null)
		{
			return false;
		}
		// The listener and flag are cleared before any checks, so each branch below ends the
		// purchase exactly once.
		OnIabPurchaseFinishedListener listener = m_PurchaseListener;
		m_PurchaseListener = null;
		flagEndAsync();

		IabResult result;
		Purchase purchase = null;
		if (iResultCode == Activity.RESULT_CANCELED)
		{
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		}
		else if (iData == null)
		{
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result.");
		}
		else
		{
			// A missing response code is read as OK, and the decision then rests on the data and
			// signature.
			int response = iData.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
			String purchaseData = iData.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = iData.getStringExtra("INAPP_DATA_SIGNATURE");
			if (response != BILLING_RESPONSE_RESULT_OK)
			{
				result = new IabResult(response, "Problem purchasing item.");
			}
			else if (purchaseData == null || signature == null || !verifyPurchase(purchaseData, signature))
			{
				// Purchase data counts only with a signature that verifies; a missing field fails
				// the same way.
				result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
			}
			else
			{
				try
				{
					purchase = new Purchase(purchaseData, signature);
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success.");
				}
				catch (Exception e)
				{
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
				}
			}
		}
		// The listener is called directly, on the thread that delivers the activity result.
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	public void consumeAsync(final Purchase iPurchase, final OnConsumeFinishedListener iListener)
	{
		flagStartAsync("consume");
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				int response;
				try
				{
					// The token comes from the purchaseToken field of the purchase JSON.
					response = m_Service.consumePurchase(API_VERSION, m_Context.getPackageName(), iPurchase.getToken());
				}
				catch (RemoteException e)
				{
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				// The message embeds the raw code, for example "Consume of sku gold: 0" on
				// success.
				final IabResult result = new IabResult(response, "Consume of sku " + iPurchase.getSku() + ": " + response);
				flagEndAsync();
				m_MainHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						iListener.onConsumeFinished(iPurchase, result);
					}
				});
			}
		}).start();
	}

	/**
	 * True when iSignature is the store's SHA1withRSA signature of iData under the app's public key.
	 */
	private boolean verifyPurchase(String iData, String iSignature)
	{
		try
		{
			// The key is decoded from its Base64 X.509 form on every call; a malformed key throws
			// here, and the exception is caught below.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(m_PublicKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initVerify(key);
			signature.update(iData.getBytes());
			return signature.verify(Base64.decode(iSignature, Base64.DEFAULT));
		}
		catch (Exception e)
		{
			// Any error from the key, the Base64 or the signature check counts as unverified
			// instead of being thrown.
			Log.d(TAG, "Signature verification failed: " + e);
			return false;
		}
	}
}
