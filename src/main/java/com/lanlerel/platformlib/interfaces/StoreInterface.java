/*
 * Declares the store contract, whose calls report back through an integer callback ID, along with
 * plain holders for SKU details and purchases. SkuInfo.SetPrice splits a store's localized price
 * string into a currency symbol, a float price and a display template.
 */
package com.lanlerel.platformlib.interfaces;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public interface StoreInterface 
{
	public static final int PRODUCT_TYPE_ENTITLEMENT  = 1;
	public static final int PRODUCT_TYPE_CONSUMABLE   = 2;
	public static final int PRODUCT_TYPE_SUBSCRIPTION = 3;
	    
	public static class SkuInfo
	{
		public String      m_Sku;
		public int         m_Type;
		public String      m_Title;
		public String      m_Description;
		public float       m_NumericPrice;
		public String      m_StringPrice;
		public String      m_IsoCurrency;
		public String      m_CurrencySymbol;
		public String      m_PriceFormat;
		public float       m_IsoPrice;
		
		public void SetPrice(String iPrice)
		{
	        m_StringPrice = iPrice;
		     
	        // Group 1 is an optional non-digit prefix, group 2 a run of digits with optional '.'
	        // or ',' separators and single whitespace, and group 3 an optional non-digit suffix;
	        // for "$0.99" they are "$", "0.99" and none.
	        Pattern p = Pattern.compile("(\\D+)?((?:\\s?\\d+[.,]?)+)(\\D+)?");
	        Matcher m = p.matcher(m_StringPrice);
	        if (m.find()) {
	            try 
	            {
	                // Parsing uses the device's default locale, so separators are read by that
	                // locale's rules; under US English "0.99" gives 0.99.
	                Locale locale = Locale.getDefault();
	                NumberFormat format = NumberFormat.getInstance(locale);
	                String group0 = m.group(1);
	                // Inner whitespace is dropped, so "1 000" reaches the parser as "1000".
	                String group1 = m.group(2).replaceAll("[\\s]", "");
	                String group2 = m.group(3);
	                // A prefix takes priority over a suffix, and "?" marks a price that has
	                // neither.
	                m_CurrencySymbol = (group0 != null) ? group0 : ( (group2 != null) ? group2 : "?" );
	                // Removes no-break spaces that some locales put between the symbol and the
	                // number.
	                m_CurrencySymbol = m_CurrencySymbol.replaceAll("\u00A0", "");
	                Number numberprice = format.parse(group1);
	                m_NumericPrice     = numberprice.floatValue();
	                // The template keeps the symbol on its original side of the literal "%n", so
	                // "$0.99" yields "$ %n".
	                m_PriceFormat      = ((group0 != null) ? group0 + " " : "")
	                                   + "%n"
	                                   + ((group2 != null) ? " " + group2  : "");
	            } 
	            catch (Exception exc) 
	            {
	                // A number the locale cannot parse gets the same fallback values as a string
	                // with no digits, while m_StringPrice still holds the raw text.
	                m_NumericPrice   = 0.0f;
	                m_CurrencySymbol = "?";
	                m_PriceFormat    = "?";
	            }
	        } 
	        else 
	        {
	            m_NumericPrice   = 0.0f;
	            m_CurrencySymbol = "?";
	            m_PriceFormat    = "?";
	        }
	    }
	}

	public static class PurchaseInfo
	{
		public String m_Sku;
		public String m_Token;
		public String m_Signature;
		
		public PurchaseInfo(String iSku, String iToken, String iSignature)
		{
			m_Sku = iSku;
			m_Token = iToken;
			m_Signature = iSignature;
		}
	}

	/**
	Initialize
	*/
	void init(String iPublicKey, int iCallbackId);

    /*
     * Get the details of one or more skus, separate by commas.
     */
    void querySkuInfo(String iQuery, int iCallbackId);
    
    /*
     * Open the store page for app in user's default app store. 
     */
    void openStorePage(String iSku);
    
    /*
     * Purchase a product represented by the sku string.
     */
    void purchase(String iSku, String iParams, int iCallbackId);
    
    /*
     * Query complete inventory.
     */
    void queryInventory(int iCallbackId);
    
    /* Consume an already purchased product.
     */
    void consume(String iInApps, int iCallbackId);
}
