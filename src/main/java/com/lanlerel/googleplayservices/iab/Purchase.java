package com.lanlerel.googleplayservices.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it: its JSON data and the store's signature of that data.
 */
public class Purchase
{
	/**
	 * Kept verbatim because the signature covers exactly these characters.
	 */
	private final String m_OriginalJson;
	private final String m_Signature;
	private final String m_Sku;
	private final String m_Token;

	public Purchase(String iJsonPurchaseInfo, String iSignature) throws JSONException
	{
		m_OriginalJson = iJsonPurchaseInfo;
		m_Signature = iSignature;
		// Throws JSONException when the data is malformed. A missing field gives an empty string.
		JSONObject json = new JSONObject(iJsonPurchaseInfo);
		m_Sku = json.optString("productId");
		m_Token = json.optString("purchaseToken");
	}

	public String getSku()
	{
		return m_Sku;
	}

	public String getOriginalJson()
	{
		return m_OriginalJson;
	}

	public String getSignature()
	{
		return m_Signature;
	}

	String getToken()
	{
		return m_Token;
	}
}
