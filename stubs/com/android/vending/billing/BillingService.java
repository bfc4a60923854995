// Stand-in for the Play Store's in-app billing service (not served here): it knows the products of
// ProductList, owns nothing and ends every purchase unpaid.
package com.android.vending.billing;

import java.util.Collections;
import java.util.Map;

public class BillingService {

    /** Returns {sku, title, price, description} of a known product, or null. */
    public static String[] getProduct(String sku) {
        for (String[] product : ProductList.PRODUCTS) {
            if (product[0].equals(sku)) {
                return product;
            }
        }
        return null;
    }

    /** The products bought, sku to developer payload: none, as nothing is ever paid. */
    public static Map<String, String> getPurchases() {
        return Collections.emptyMap();
    }

    /** Buys a product; returns false, as every purchase stays unpaid. */
    public static boolean buy(String sku, String developerPayload) {
        return false;
    }
}
