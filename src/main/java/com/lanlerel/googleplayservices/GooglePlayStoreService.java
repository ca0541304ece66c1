/*
 * Bridges native code to in-app billing, with replies going back through Native.onCallback as a
 * callback id, a status code and an optional payload. init creates the IabHelper and, once setup
 * succeeds, sets m_IabHelperSetup, which decides whether activity results are handed to the
 * helper. queryInventory caches the store's Inventory in m_Inventory, which purchase and consume
 * read first and then update when the store reports success, so a successful queryInventory must
 * come before either of them. Helper calls are posted to the UI thread, and their listeners report
 * the result later.
 */
package com.lanlerel.googleplayservices;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.lanlerel.googleplayservices.iab.IabHelper;
import com.lanlerel.googleplayservices.iab.IabResult;
import com.lanlerel.googleplayservices.iab.Inventory;
import com.lanlerel.googleplayservices.iab.Purchase;
import com.lanlerel.googleplayservices.iab.SkuDetails;
import com.lanlerel.platformlib.common.PlatformLibService;
import com.lanlerel.platformlib.common.RequestCodeGenerator;
import com.lanlerel.platformlib.common.jni.Native;
import com.lanlerel.platformlib.common.utils.FileUtils;
import com.lanlerel.platformlib.interfaces.StoreInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GooglePlayStoreService extends PlatformLibService implements StoreInterface
{
	// constants

	private final static String TAG = "GooglePlayStoreService";

	/**
	 * Extra status codes for Native.onCallback, beside the 0 (success), 1 (store result failure,
	 * payload is its response code) and 2 (exception or internal error, payload is a message) used
	 * in the methods below.
	 */
	private final static int RESULT_ALREADY_IN_PROGRESS = 4;
	private final static int RESULT_SKU_NOT_FOUND_IN_INVENTORY = 5;
	private final static int RESULT_ALREADY_OWNED_NOT_IN_INVENTORY = 6;
	private final static int RESULT_ALREADY_OWNED_IN_CANCELED_INVENTORY = 7;
	private final static int RESULT_USER_CANCELED = 8;

	/**
	 * Taken once, when the class loads, and passed to launchPurchaseFlow so the helper can
	 * recognise the purchase result that comes back through onActivityResult.
	 */
	private final static int REQUEST_CODE_PURCHASE = RequestCodeGenerator.getId();

	// variables

	private IabHelper m_IabHelper;
	/**
	 * Set only when setup finishes successfully; onDestroy clears the helper but not this flag,
	 * which is why onActivityResult also checks the helper for null.
	 */
	private boolean m_IabHelperSetup;
	/**
	 * Null until the first successful queryInventory; purchase and consume answer with code 2
	 * while it is null.
	 */
	private Inventory m_Inventory;

	@Override
	public String getInterfaceName() {
		return FileUtils.getFileExtension(StoreInterface.class.getName());
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		if (m_IabHelper != null) {
			// Releasing and clearing the helper lets a later init build a fresh one.
			m_IabHelper.dispose();
			m_IabHelper = null;
		}
	}

	@Override
	public void onActivityResult(int iRequestCode, int iResultCode, Intent iData)
	{
		super.onActivityResult(iRequestCode, iResultCode, iData);

		if (m_IabHelperSetup && m_IabHelper != null) {
			// Forwards every result, so the helper itself must pick out REQUEST_CODE_PURCHASE;
			// this is how the purchase listener below gets called.
			m_IabHelper.handleActivityResult(iRequestCode, iResultCode, iData);
		}
	}

	@Override
	public void init(final String iBase64PublicKey, final int iCallbackId)
	{
		// The helper is assigned before setup finishes, so a second init made while setup is still
		// running also gets code 0 at once.
		if (m_IabHelper != null) {
			Native.onCallback(iCallbackId, 0, null);
		}
		else {
			m_IabHelper = new IabHelper(m_Activity, iBase64PublicKey);

			m_IabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					if (result.isFailure()) {
						Log.d(TAG, "IabHelper init failed");
						// On failure the helper is disposed and cleared so init can be retried,
						// and native code gets status 1.
						m_IabHelper.dispose();
						m_IabHelper = null;
						Native.onCallback(iCallbackId, 1, null);
					}
					else {
						m_IabHelperSetup = true;
						Native.onCallback(iCallbackId, 0, null);
					}
				}
			});
		}
	}

	@Override
	public void queryInventory(final int iCallbackId)
	{
		m_Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// The flag is false here and true in querySkuInfo, which is the method that
					// reads SKU details from the result.
					m_IabHelper.queryInventoryAsync(false, new IabHelper.QueryInventoryFinishedListener() {
						@Override
						public void onQueryInventoryFinished(IabResult result, Inventory inv) {
							if (result.isFailure()) {
								Log.d(TAG, String.format("queryInventory failed: IabError: code: %d, msg: %s",
										result.getResponse(), result.getMessage()));
								Native.onCallback(iCallbackId, 1, result.getResponse());
							}
							else {
								// Replaces the whole cache, so purchases added or erased locally
								// are overwritten by the store's current view.
								m_Inventory = inv;

								List<Purchase> purchases = m_Inventory.getAllPurchases();
								// Each owned purchase becomes a PurchaseInfo of sku, original JSON
								// and signature; with no purchases, native code gets an empty
								// array and code 0.
								final PurchaseInfo[] infos = new PurchaseInfo[ purchases.size() ];
								for ( int i = 0; i < purchases.size(); ++i ) {
									Purchase purchase = purchases.get(i);

									infos[i] = new PurchaseInfo(purchase.getSku(), purchase.getOriginalJson(), purchase.getSignature());
								}

								Native.onCallback(iCallbackId, 0, infos);
							}
						}
					});
				}
				catch (IllegalStateException e) {
					// An IllegalStateException from the helper is reported as
					// RESULT_ALREADY_IN_PROGRESS (4) with no payload; any other exception gives
					// code 2 with its text.
					Native.onCallback(iCallbackId, RESULT_ALREADY_IN_PROGRESS, null);
				}
				catch (Exception ex) {
					String error = String.format("IabException: %s", ex.toString());
					Log.d(TAG, "queryInventory failed: " + error);
					Native.onCallback(iCallbackId, 2, error);
				}
			}
		});
	}

	@Override
	public void querySkuInfo(final String iSkus, final int iCallbackId)
	{
		m_Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Splits on commas with no trimming, so "a,b" asks for ["a", "b"] while "a, b"
					// asks for "a" and " b"; an empty string asks for the single SKU "".
					final List<String> skuList = Arrays.asList(iSkus.split(","));
					m_IabHelper.queryInventoryAsync(true, skuList, new IabHelper.QueryInventoryFinishedListener() {
						@Override
						public void onQueryInventoryFinished(IabResult result, Inventory inv) {
							if (result.isFailure()) {
								Log.d(TAG, String.format("querySkuInfo failed: IabError: code: %d, msg: %s",
										result.getResponse(), result.getMessage()));
								Native.onCallback(iCallbackId, 1, result.getResponse());
							}
							else {
								final List<SkuInfo> infos = new ArrayList<>();
								// Walks the requested list rather than the inventory, so results
								// follow request order, SKUs without details are dropped, and a
								// SKU listed twice yields two entries.
								for (int i = 0; i < skuList.size(); ++i) {
									SkuDetails detail = inv.getSkuDetails(skuList.get(i));
									if (detail != null) {
										SkuInfo info = new SkuInfo();
										info.m_Sku = detail.getSku();
										// Only "inapp" and "subs" set m_Type; any other type
										// string leaves it as the SkuInfo constructor left it.
										switch (detail.getType()) {
											case "inapp":
												info.m_Type = PRODUCT_TYPE_CONSUMABLE;
												break;
											case "subs":
												info.m_Type = PRODUCT_TYPE_SUBSCRIPTION;
												break;
											default:
												// do nothing
										}
										info.SetPrice(detail.getPrice());
										info.m_Title = detail.getTitle();
										info.m_Description = detail.getDescription();
										info.m_IsoPrice = detail.getIsoPrice();
										info.m_IsoCurrency = detail.getIsoCurrency();
										infos.add(info);
									}
								}

								// toArray() with no argument hands native code an Object[] whose
								// elements are SkuInfo.
								Native.onCallback(iCallbackId, 0, infos.toArray());
							}
						}
					});
				}
				catch (IllegalStateException e) {
					Native.onCallback(iCallbackId, RESULT_ALREADY_IN_PROGRESS, null);
				}
				catch (Exception ex) {
					String error = String.format("IabException: %s", ex.toString());
					Log.d(TAG, "querySkuInfo failed: " + error);
					Native.onCallback(iCallbackId, 2, error);
				}
			}
		});
	}

	@Override
	public void purchase(final String iSku, final String iDeveloperPayload, final int iCallbackId)
	{
		// purchase relies on the cache from queryInventory to find out what is already owned.
		if (m_Inventory == null) {
			Log.d(TAG, "purchase failed, inventory not initialized");
			Native.onCallback(iCallbackId, 2, "InternalError: inventory not initialized");
		}
		else {
			final Purchase ownedPurchase = m_Inventory.getPurchase(iSku);
			// A SKU already in the cache is reported as success (0) with the stored purchase, and
			// no store screen opens; the reply uses the requested iSku as its sku.
			if (ownedPurchase != null) {
				Log.d(TAG, "purchase, already owned");
				Native.onCallback(iCallbackId, 0, new PurchaseInfo(iSku, ownedPurchase.getOriginalJson(), ownedPurchase.getSignature()));
			}
			else {
				m_Activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							m_IabHelper.launchPurchaseFlow(m_Activity, iSku, REQUEST_CODE_PURCHASE, new IabHelper.OnIabPurchaseFinishedListener() {
								@Override
								public void onIabPurchaseFinished(IabResult result, Purchase info) {
									if (result.isFailure()) {
										// -1005: purchase canceled by the user
										if (result.getResponse() == -1005) {
											Log.d(TAG, "purchase failed: user canceled");
											// The cancel case gets its own status, 8, with no
											// payload, while other failures send 1 with the
											// response code.
											Native.onCallback(iCallbackId, RESULT_USER_CANCELED, null);
										} else {
											Log.d(TAG, String.format("purchase failed: IabError: code: %d, msg: %s",
													result.getResponse(), result.getMessage()));
											Native.onCallback(iCallbackId, 1, result.getResponse());
										}
									}
									else {
										// Recording the new purchase lets consume find it and
										// makes a repeat purchase of the same SKU return the owned
										// entry.
										m_Inventory.addPurchase(info);
										Native.onCallback(iCallbackId, 0, new PurchaseInfo(info.getSku(), info.getOriginalJson(), info.getSignature()));
									}
								}
							});
						}
						catch (IllegalStateException e) {
							Native.onCallback(iCallbackId, RESULT_ALREADY_IN_PROGRESS, null);
						}
						catch (Exception ex) {
							String error = String.format("IabException: %s", ex.toString());
							Log.d(TAG, "purchase failed: " + error);
							Native.onCallback(iCallbackId, 2, error);
						}
					}
				});
			}
		}
	}

	@Override
	public void consume(final String iSku, final int iCallbackId)
	{
		if (m_Inventory == null) {
			Log.d(TAG, "consume failed, inventory not initialized");
			Native.onCallback(iCallbackId, 2, "InternalError: inventory not initialized");
		}
		else {
			final Purchase ownedPurchase = m_Inventory.getPurchase(iSku);
			// Only a SKU present in the cache can be consumed; otherwise the reply is
			// RESULT_SKU_NOT_FOUND_IN_INVENTORY (5) with a message.
			if (ownedPurchase == null) {
				Log.d(TAG, "consume, sku not found in inventory");
				Native.onCallback(iCallbackId, RESULT_SKU_NOT_FOUND_IN_INVENTORY, "InternalError: sku not found");
			}
			else {
				m_Activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							m_IabHelper.consumeAsync(ownedPurchase, new IabHelper.OnConsumeFinishedListener() {
								@Override
								public void onConsumeFinished(Purchase purchase, IabResult result) {
									if (result.isFailure()) {
										Log.d(TAG, String.format("consume failed: IabError: code: %d, msg: %s",
												result.getResponse(), result.getMessage()));
										Native.onCallback(iCallbackId, 1, result.getResponse());
									}
									else {
										// Erasing after the store confirms means the next purchase
										// of this SKU opens the store flow again instead of
										// reporting it owned.
										m_Inventory.erasePurchase(iSku);
										Native.onCallback(iCallbackId, 0, null);
									}
								}
							});
						}
						catch (IllegalStateException e) {
							Native.onCallback(iCallbackId, RESULT_ALREADY_IN_PROGRESS, null);
						}
						catch (Exception ex) {
							String error = String.format("IabException: %s", ex.toString());
							Log.d(TAG, "consume failed: " + error);
							Native.onCallback(iCallbackId, 2, error);
						}
					}
				});
			}
		}
	}

	@Override
	public void openStorePage(final String iPackageName)
	{
		try {
			m_Activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + iPackageName)));
		}
		catch (ActivityNotFoundException e) {
			m_Activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + iPackageName)));
		}
	}
}
