// Stand-in for the Maps SDK's UiSettings (Maps is not served here): which map controls are on; of them the plain
// map view shows only the my-location button.
package com.google.android.gms.maps;

public final class UiSettings {
    private final GoogleMap mMap;
    private boolean mCompassEnabled;
    private boolean mMyLocationButtonEnabled = true;
    private boolean mZoomControlsEnabled;
    private boolean mMapToolbarEnabled;

    UiSettings(GoogleMap map) {
        mMap = map;
    }

    public void setCompassEnabled(boolean enabled) {
        mCompassEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
        mMap.updateMyLocationButton();
    }

    public boolean isMyLocationButtonEnabled() {
        return mMyLocationButtonEnabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mMapToolbarEnabled = enabled;
    }
}
