// Stand-in for the Places SDK's Place (Places is not served here): a place picked in the stand-in autocomplete
// screen.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

public final class Place implements Serializable {

    public enum Field {
        ID, NAME, LAT_LNG
    }

    private final Double mLatitude;
    private final Double mLongitude;

    /** The position is null when LAT_LNG was not requested. */
    public Place(LatLng latLng) {
        mLatitude = latLng == null ? null : latLng.latitude;
        mLongitude = latLng == null ? null : latLng.longitude;
    }

    public LatLng getLatLng() {
        return mLatitude == null ? null : new LatLng(mLatitude, mLongitude);
    }
}
