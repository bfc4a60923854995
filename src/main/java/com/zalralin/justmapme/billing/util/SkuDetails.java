package com.zalralin.justmapme.billing.util;

/**
 * The store's price and description of one product.
 */
public class SkuDetails {

    private final String mPrice;
    private final String mDescription;

    SkuDetails(String price, String description) {
        mPrice = price;
        mDescription = description;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getDescription() {
        return mDescription;
    }
}
