// Stand-in for Play services' LocationCallback (play-services-location): receives fused location results.
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
