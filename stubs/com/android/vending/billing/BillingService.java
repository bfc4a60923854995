// Stand-in for the Play Store's in-app billing service (not served here): it knows the products of
// ProductList, owns nothing and ends every purchase unpaid. Only tests may switch it to paid.
package com.android.vending.billing;

import java.util.HashMap;
import java.util.Map;

public class BillingService {

    private static boolean sPaid;
    /** Bought products, sku to developer payload; empty while unpaid. */
    private static final Map<String, String> sOwned = new HashMap<>();

    /** For tests only: true lets purchases complete as paid, false ends them unpaid and forgets what was bought. */
    public static void setPaid(boolean paid) {
        sPaid = paid;
        sOwned.clear();
    }

    /** Returns {sku, title, price, description} of a known product, or null. */
    public static String[] getProduct(String sku) {
        for (String[] product : ProductList.PRODUCTS) {
            if (product[0].equals(sku)) {
                return product;
            }
        }
        return null;
    }

    /** The products bought, sku to developer payload. */
    public static Map<String, String> getPurchases() {
        return sOwned;
    }

    /** Buys a known product; returns false when it stays unpaid, as always outside tests. */
    public static boolean buy(String sku, String developerPayload) {
        if (!sPaid || getProduct(sku) == null) {
            return false;
        }
        sOwned.put(sku, developerPayload);
        return true;
    }
}
