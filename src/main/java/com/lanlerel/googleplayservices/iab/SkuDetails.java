/*
 * Parses one product's details JSON once, in the constructor, into final fields. Keys missing from
 * the JSON become empty strings, and a missing micros amount gives an ISO price of 0.
 */
package com.lanlerel.googleplayservices.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the store reports them; the ISO price comes from the price in micros.
 */
public class SkuDetails
{
	private final String m_Sku;
	private final String m_Type;
	private final String m_Price;
	private final String m_Title;
	private final String m_Description;
	/**
	 * A float carries about seven significant digits, so very large amounts in micros lose
	 * precision after the division.
	 */
	private final float  m_IsoPrice;
	private final String m_IsoCurrency;

	/**
	 * Throws JSONException only when the text is not a JSON object; absent keys don't throw.
	 */
	public SkuDetails(String iJsonSkuDetails) throws JSONException
	{
		JSONObject json = new JSONObject(iJsonSkuDetails);
		m_Sku = json.optString("productId");
		m_Type = json.optString("type");
		m_Price = json.optString("price");
		m_Title = json.optString("title");
		m_Description = json.optString("description");
		// 1990000 micros are 1.99.
		m_IsoPrice = json.optLong("price_amount_micros") / 1000000f;
		m_IsoCurrency = json.optString("price_currency_code");
	}

	public String getSku()
	{
		return m_Sku;
	}

	public String getType()
	{
		return m_Type;
	}

	public String getPrice()
	{
		return m_Price;
	}

	public String getTitle()
	{
		return m_Title;
	}

	public String getDescription()
	{
		return m_Description;
	}

	public float getIsoPrice()
	{
		return m_IsoPrice;
	}

	public String getIsoCurrency()
	{
		return m_IsoCurrency;
	}
}
