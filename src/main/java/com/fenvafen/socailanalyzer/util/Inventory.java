package com.fenvafen.socailanalyzer.util;

import java.util.HashMap;
import java.util.Map;

/**
 * What IabHelper.queryInventoryAsync found: the owned purchases whose signature checked out and
 * the listings of the products asked for, both by product id.
 */
public class Inventory {

    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();
    private final Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();

    /**
     * The owned purchase of this product, or null if it is not owned.
     */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    /**
     * The listing of this product, or null if it was not asked for or not found.
     */
    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    void addSkuDetails(SkuDetails details) {
        skuDetails.put(details.getSku(), details);
    }
}
