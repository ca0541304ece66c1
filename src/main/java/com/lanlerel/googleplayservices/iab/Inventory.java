/*
 * Holds the results of queryInventoryAsync in two maps keyed by SKU. IabHelper fills them while
 * querying, and callers read or erase entries afterwards. A second entry with the same SKU
 * replaces the first.
 */
package com.lanlerel.googleplayservices.iab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The owned purchases and the product details known from the last inventory query, by SKU.
 */
public class Inventory
{
	private final Map<String, SkuDetails> m_SkuDetails = new HashMap<String, SkuDetails>();
	private final Map<String, Purchase> m_Purchases = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String iSku)
	{
		return m_SkuDetails.get(iSku);
	}

	public Purchase getPurchase(String iSku)
	{
		return m_Purchases.get(iSku);
	}

	public List<Purchase> getAllPurchases()
	{
		// Returns a new list, so callers who change it leave the map unchanged.
		return new ArrayList<Purchase>(m_Purchases.values());
	}

	public void addPurchase(Purchase iPurchase)
	{
		m_Purchases.put(iPurchase.getSku(), iPurchase);
	}

	public void erasePurchase(String iSku)
	{
		m_Purchases.remove(iSku);
	}

	void addSkuDetails(SkuDetails iDetails)
	{
		m_SkuDetails.put(iDetails.getSku(), iDetails);
	}
}
