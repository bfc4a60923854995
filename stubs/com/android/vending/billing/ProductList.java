// Stand-in for the Play Store's product catalogue (not served here): the six in-app products of this app.
package com.android.vending.billing;

class ProductList {

    /** Each product: sku, title, price, description. */
    static final String[][] PRODUCTS = {
            {"remove_ads_unlimited_hangouts_0.99", "Support (0,99 €)", "0,99 €", "A small thank-you for the app."},
            {"remove_ads_unlimited_hangouts_1.99", "Support (1,99 €)", "1,99 €", "A coffee for the developers."},
            {"remove_ads_unlimited_hangouts_2.99", "Support (2,99 €)", "2,99 €", "Helps to keep the servers running."},
            {"remove_ads_unlimited_hangouts_4.99", "Support (4,99 €)", "4,99 €", "Helps to build new features."},
            {"remove_ads_unlimited_hangouts_7.99", "Support (7,99 €)", "7,99 €", "A big thank-you for the app."},
            {"remove_ads_unlimited_hangouts_9.99", "Support (9,99 €)", "9,99 €", "The biggest thank-you for the app."},
    };
}
