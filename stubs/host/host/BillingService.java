// Stand-in for the store app's in-app billing service (version 3), bound for its intent by the
// console and by tests. It answers unpaid: nothing is owned unless a test's own call to own() puts
// it there; its buy screen is a plain intent whose answer is the host's part. The catalogue is set
// by whoever binds it.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class BillingService extends IInAppBillingService.Stub
{
	public static final String BUY_ACTION = "com.android.vending.billing.PURCHASE";

	private static final int RESULT_OK = 0;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_ITEM_UNAVAILABLE = 4;
	private static final int RESULT_ITEM_ALREADY_OWNED = 7;
	private static final int RESULT_ITEM_NOT_OWNED = 8;

	private final Application m_Application;
	private final Map<String, JSONObject> m_Catalogue = new LinkedHashMap<>();
	/** SKU, then its purchase data and signature. */
	private final Map<String, String[]> m_Owned = new LinkedHashMap<>();
	private boolean m_Supported = true;

	private BillingService(Application application)
	{
		m_Application = application;
	}

	/** Binds a new billing service for the app's billing intent. */
	public static BillingService bind(Application application)
	{
		BillingService service = new BillingService(application);
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName("com.android.vending", "BillingService"), service);
		return service;
	}

	public BillingService addProduct(String sku, String type, String price, long priceMicros, String currency, String title, String description)
			throws JSONException
	{
		m_Catalogue.put(sku, new JSONObject().put("productId", sku).put("type", type).put("price", price).put("price_amount_micros", priceMicros)
				.put("price_currency_code", currency).put("title", title).put("description", description));
		return this;
	}

	public void setSupported(boolean supported)
	{
		m_Supported = supported;
	}

	/** A test's own purchase: data and signature as the store would hand them out. */
	public void own(String sku, String purchaseData, String signature)
	{
		m_Owned.put(sku, new String[] { purchaseData, signature });
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		// Only apiVersion and the setSupported flag decide here; type and package name are
		// ignored, whereas the store answers subscriptions and in-app items separately.
		return m_Supported && apiVersion >= 3 ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		ArrayList<String> details = new ArrayList<>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
		{
			JSONObject product = m_Catalogue.get(sku);
			if (product != null && product.optString("type").equals(type))
			{
				details.add(product.toString());
			}
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", RESULT_OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		Bundle answer = new Bundle();
		if (!m_Catalogue.containsKey(sku))
		{
			answer.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
		}
		else if (m_Owned.containsKey(sku))
		{
			answer.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
		}
		else
		{
			answer.putInt("RESPONSE_CODE", RESULT_OK);
			Intent buy = new Intent(BUY_ACTION).putExtra("sku", sku).putExtra("developerPayload", developerPayload);
			answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(m_Application, 0, buy, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		}
		return answer;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		ArrayList<String> skus = new ArrayList<>();
		ArrayList<String> data = new ArrayList<>();
		ArrayList<String> signatures = new ArrayList<>();
		for (Map.Entry<String, String[]> owned : m_Owned.entrySet())
		{
			JSONObject product = m_Catalogue.get(owned.getKey());
			if (product != null && product.optString("type").equals(type))
			{
				skus.add(owned.getKey());
				data.add(owned.getValue()[0]);
				signatures.add(owned.getValue()[1]);
			}
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", RESULT_OK);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		for (Map.Entry<String, String[]> owned : m_Owned.entrySet())
		{
			if (purchaseToken.equals(token(owned.getValue()[0])))
			{
				m_Owned.remove(owned.getKey());
				return RESULT_OK;
			}
		}
		return RESULT_ITEM_NOT_OWNED;
	}

	private static String token(String purchaseData)
	{
		try
		{
			return new JSONObject(purchaseData).optString("purchaseToken");
		}
		catch (JSONException e)
		{
			return null;
		}
	}
}
