package com.zalralin.justmapme.billing.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * What a query found: the products the user owns and the details of the products asked for.
 */
public class Inventory {

    final Set<String> mOwnedSkus = new HashSet<>();
    final Map<String, SkuDetails> mSkuDetails = new HashMap<>();

    public boolean hasPurchase(String sku) {
        return mOwnedSkus.contains(sku);
    }

    public boolean hasDetails(String sku) {
        return mSkuDetails.containsKey(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return mSkuDetails.get(sku);
    }
}
