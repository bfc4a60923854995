// Stand-in for the Places SDK's entry point (Places is not served here): records that the app set it up; the
// stand-in's autocomplete needs no key or server.
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {
    private static boolean sInitialized;

    private Places() {
    }

    public static void initialize(Context context, String apiKey) {
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }
}
