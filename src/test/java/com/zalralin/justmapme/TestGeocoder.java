package com.zalralin.justmapme;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives the blocking Geocoder calls that the app (and the Places stand-in) make the addresses a test sets;
 * Robolectric's own shadow answers only the listener forms on this SDK. Robolectric resets no test shadow: a test
 * that needs results sets them.
 */
@Implements(Geocoder.class)
public class TestGeocoder {

    private static List<Address> sAddresses = new ArrayList<>();

    public static void setAddresses(List<Address> addresses) {
        sAddresses = addresses;
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        return new ArrayList<>(sAddresses.subList(0, Math.min(maxResults, sAddresses.size())));
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return getFromLocationName(null, maxResults);
    }
}
