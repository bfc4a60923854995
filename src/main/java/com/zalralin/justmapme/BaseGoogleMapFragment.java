/*
 * Hosts a Google map inside a child fragment for subclasses to extend. createMapFragment adds or
 * reuses the child map fragment and asks for the map asynchronously; onMapReady stores it, applies
 * the stored map type and wires the UI settings and click, long-click, drag and info-window
 * handlers, most of which route back to this fragment. The options menu switches the map type and
 * persists it. onActivityCreated builds and connects a GoogleApiClient, which the my-location
 * button uses through getLastKnowLocation to read the last fix before animating the camera there.
 */
package com.zalralin.justmapme;

import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.zalralin.justmapme.common.GpsUtility;
import com.zalralin.justmapme.view.MapMeInfoWindowAdapter;

public abstract class BaseGoogleMapFragment extends Fragment implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        GoogleMap.OnMapLongClickListener, GoogleMap.OnMarkerDragListener, OnMapReadyCallback,
        GoogleMap.OnMapClickListener
{
    /**
     * Null until onMapReady runs; isMapReady reports exactly this, so callers test it before
     * touching the map.
     */
    protected GoogleMap _googleMap;
    private SupportMapFragment _mapFragment;
    /**
     * Null means the mode has not been read from preferences yet; once set, from preferences or
     * the menu, it is reused without reading again.
     */
    private SettingsFragment.MapMode _mapmode = null;
    private GoogleApiClient mGoogleApiClient;
    private boolean mPermissionChecked = false;

    protected abstract String getMapFragmentTag();
    private GoogleMap getGoogleMap()  {return _googleMap;}

    public void createMapFragment(int id)
    {
        // Only the first call does any work; later calls leave the existing child fragment and do
        // not request the map again.
        if (_mapFragment == null)
        {
            //Check if MapFragment still exisit
            _mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag("MAPTAG");

            // A child fragment restored after recreation is found by its tag and reused, so a
            // second map is not stacked into the same container.
            if (_mapFragment== null){
                //Create MapFragment
                _mapFragment = SupportMapFragment.newInstance();

                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                fragmentTransaction.add(id, _mapFragment, "MAPTAG" );
                fragmentTransaction.commit();

                // commit() runs the transaction later, but getMapAsync may be requested at once;
                // the map arrives through onMapReady on the main thread.
                _mapFragment.getMapAsync(this);
            }
            else {
                _mapFragment.getMapAsync(this);
            }

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this flag onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);

        //check google maps is available and correctly installed
        checkGooglePlayServicesAvailable();

        buildGoogleApiClient();
    }

    @Override
    public void onDestroyView() {
        // Each new view builds its own client in onActivityCreated, so this one is released.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroyView();
    }

    private void checkGooglePlayServicesAvailable() {
        final int PLAY_SERVICE_REQUEST_CODE = 12;
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(getActivity());

        if (resultCode != ConnectionResult.SUCCESS) {
            // The dialog lets the user resolve the reported problem; 12 is the request code it
            // reports back with.
            googleApiAvailability.getErrorDialog(getActivity(), resultCode, PLAY_SERVICE_REQUEST_CODE).show();
        }
    }


    public boolean isMapReady()
    {
        return _googleMap != null;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        _googleMap = googleMap;

        loadPreferencesMapMode();

        setUpMap();
    }


    /**
     * Checks for a null map let this run before the map exists; any mode other than the four
     * listed, including a null preference value, falls through to hybrid.
     */
    private void loadPreferencesMapMode() {
        if(_mapmode == null) {
            _mapmode = SettingsFragment.getPreferencesMapMode(getActivity());
        }

        if(_mapmode == SettingsFragment.MapMode.NORMAL){
            if (getGoogleMap() != null) {
                getGoogleMap().setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
        }
        else if(_mapmode == SettingsFragment.MapMode.SATELLITE){
            if (getGoogleMap() != null) {
                getGoogleMap().setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            }
        }
        else if(_mapmode == SettingsFragment.MapMode.HYBRID){
            if (getGoogleMap() != null) {
                getGoogleMap().setMapType(GoogleMap.MAP_TYPE_HYBRID);
            }
        }
        else if(_mapmode == SettingsFragment.MapMode.TERRAIN){
            if (getGoogleMap() != null) {
                getGoogleMap().setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            }
        }
        else {
            if (getGoogleMap() != null) {
                getGoogleMap().setMapType(GoogleMap.MAP_TYPE_HYBRID);
            }
        }
    }

    private void setUpMap() {
        // The my-location layer is enabled only with fine location granted; coarse permission
        // alone leaves it off.
        if (checkPermissions()) {
            setMyLocationEnabled();
        }

        _googleMap.getUiSettings().setCompassEnabled(true);
        _googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        _googleMap.getUiSettings().setZoomControlsEnabled(true);
        _googleMap.getUiSettings().setMapToolbarEnabled (true);

        _googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                handleMyLocation();
                // Returning true consumes the click, so the map's default recentring does not run
                // and handleMyLocation's own zoom rules apply instead.
                return true;
            }
        });

        _googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            // Returning false keeps the default marker behaviour of centring on it and opening its
            // info window.
            @Override
            public boolean onMarkerClick(Marker marker) {
                //return true to disables the default marker click actions
                //like move to marker position and show info window.
                return false;
            }
        });

        //to create a meetingpoint by longClick
        _googleMap.setOnMapLongClickListener(this);
        _googleMap.setOnMapClickListener(this);
        _googleMap.setInfoWindowAdapter(new MapMeInfoWindowAdapter(getActivity()));
        //subclasses get notified when a marker is moved
        _googleMap.setOnMarkerDragListener(this);
    }

    private boolean checkPermissions() {
        // Checks the permission of this process (or of an IPC caller, if any) against fine
        // location only.
        return getActivity().checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onCreateOptionsMenu(Menu menuOptions, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.google_map_menu, menuOptions);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.hybrid_map:
                updateMapMode(SettingsFragment.MapMode.HYBRID);
                return true;
            case R.id.normal_map:
                updateMapMode(SettingsFragment.MapMode.NORMAL);
                return true;
            case R.id.satellite_map:
                updateMapMode(SettingsFragment.MapMode.SATELLITE);
                return true;
            case R.id.terrain_map:
                updateMapMode(SettingsFragment.MapMode.TERRAIN);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void updateMapMode(SettingsFragment.MapMode mapmode) {
        // Stored before loadPreferencesMapMode runs, so that call skips the preference read and
        // applies this mode directly.
        _mapmode = mapmode;

        // Persisted so the next fragment instance, whose _mapmode starts null, loads the same map
        // type.
        SettingsFragment.persistMapmode( getActivity(), _mapmode);

        loadPreferencesMapMode();
    }

    // Setting the GoogleMap myLocation indicator
    protected void setMyLocationEnabled() {
        _googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        try {
            // If the permission was withdrawn the exception is swallowed and the location layer
            // simply stays off.
            _googleMap.setMyLocationEnabled(true);
        } catch (SecurityException ex){
        }
    }

    /**
     *
     * @param latitude
     * @param longitude
     * @param zoom
     */
    public void animateToLocation(Double latitude, Double longitude, float zoom)
    {
        // Animate / Zoom to other position with a specified zoom level

        if(_googleMap != null && latitude != null && longitude != null ) {
            LatLng latLng = new LatLng(latitude, longitude);

            // Only the upper end is clamped: asking for 25 on a map whose maximum is 21 zooms to
            // 21, while a low value is passed through unchanged.
            float ZoomToUse=zoom;
            if(zoom>_googleMap.getMaxZoomLevel()){
                ZoomToUse=_googleMap.getMaxZoomLevel();
            }
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, ZoomToUse);
            _googleMap.animateCamera(update);
        }
    }

    /**
     * Animate to the position to the othe position with a default zoom level
     * @param latitude
     * @param longitude
     */
    public void animateToLocation(Double latitude, Double longitude, boolean maxZoom)
    {
        if(_googleMap != null && latitude != null && longitude != null ) {
            LatLng latLng = new LatLng(latitude, longitude);

            float currentZoom = _googleMap.getCameraPosition().zoom;
            // Targets nine levels below the maximum; with a maximum of 21 that is 12.
            float wishedZoom = _googleMap.getMaxZoomLevel() - 9;
            float zoomToUse = currentZoom;

            if (wishedZoom > currentZoom)
            {
                //Map is not enough zoomed in
                zoomToUse = wishedZoom;
            }

            // This check runs after the previous one and overrides it: with minimum 2 and maximum
            // 21, a current zoom of 10 exceeds 8, so 10 is kept instead of 12, whereas a current
            // zoom of 5 stays raised to 12.
            if (currentZoom > (_googleMap.getMinZoomLevel() + 6))
            {
                //Map is too zoomed in
                zoomToUse = currentZoom;
            }

            // Overrides both earlier choices; with a maximum of 21 the camera goes to 15 whatever
            // the current zoom.
            if (maxZoom){
                zoomToUse = _googleMap.getMaxZoomLevel() -6;
            }

            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, zoomToUse);


            _googleMap.animateCamera(update);
        }
    }


    public void cameraUpdate(LatLngBounds bounds, LatLng currentLatLng){

        // A known current position wins over the bounds; 16 goes through the clamping overload.
        // Otherwise bounds must be non-null.
        if (currentLatLng != null){
            //Only current Position available, need to center Map to current Pos

            animateToLocation(currentLatLng.latitude, currentLatLng.longitude, 16);
        }
        else {
            // Uses the variant that takes an explicit 200 by 200 pixel size with 5 pixels of
            // padding, so it does not depend on the map view having been laid out.
            CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, 200, 200, 5);
            getGoogleMap().animateCamera(update);
        }
    }


    public void handleMyLocation(){
        // With GPS switched off the user is shown a dialog and the camera is not moved.
        if(!GpsUtility.isGpsActivated(BaseGoogleMapFragment.this.getActivity())) {
            startGpsDiabledDialog();
            return;
        }

        Location location = getLastKnowLocation();
        // A null location, from a disconnected client, missing permission or no stored fix, leaves
        // the camera where it is.
        if (location != null) {
            animateToLocation(location.getLatitude(), location.getLongitude(), false);
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i("BaseGoogleMapFragment", "Connection suspended");
        // Asks the client to reconnect so later getLastKnowLocation calls can succeed again.
        mGoogleApiClient.connect();
    }


    /**
     * The client is connected right away, but onConnected does nothing; location is only read on
     * demand in getLastKnowLocation.
     */
    private synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        mGoogleApiClient.connect();
    }

    public Location getLastKnowLocation(){
        Location currentLocation = null;

        if(mPermissionChecked || checkPermissions()){
            // getLastLocation needs a connected client, so before the connection completes this
            // returns null rather than calling it.
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                try {
                    currentLocation = LocationServices.FusedLocationApi.getLastLocation( mGoogleApiClient);
                }
                catch (SecurityException ex) {
                    //Access denied
                }
            }
        }

        return currentLocation;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Only logged; the client then stays disconnected and getLastKnowLocation keeps returning
        // null.
        Log.i("BaseGoogleMapFragment", "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
    }


    private void startGpsDiabledDialog(){
        // A dialog built from string resources, shown through the fragment manager under its own
        // tag.
        GenericDialog.newInstance(R.string.gpsDisabled, R.string.alertdialogGpsDisabled, R.string.ok, R.string.cancel)
                .show(getFragmentManager(), "gpsDiabledDialog");
    }


    @Override
    public void onResume(){
        super.onResume();
    }


}
