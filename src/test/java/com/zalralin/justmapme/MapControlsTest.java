/*
 * Checks the map fragment's controls and the top menu's place search, with TestGeocoder installed
 * for every test so each test chooses the addresses geocoding returns. camera() and mapType() read
 * the map object held in the fragment's _googleMap field; the map type is read by reflection from
 * mMapType. fix() delivers a GPS location to the location manager's listeners. search() opens the
 * autocomplete screen from home, fills in and submits its form, and hands its result back to home
 * as the result of that same request.
 */
package com.zalralin.justmapme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.libraries.places.widget.AutocompleteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Locale;

/** The map's controls (job 8) and the place autocomplete of the top menu (job 10a). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestGeocoder.class)
public class MapControlsTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    private static CameraPosition camera(MainActivityTabs home) {
        // Reads what the app last moved the camera to, not what a user sees.
        return TestApp.mapFragment(home)._googleMap.getCameraPosition();
    }

    /** The map type the app last set on the map stand-in (the app never reads it back, so the stand-in has no getter). */
    private static int mapType(MainActivityTabs home) {
        return ReflectionHelpers.getField(TestApp.mapFragment(home)._googleMap, "mMapType");
    }

    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // simulateLocation delivers the fix to the listeners registered for that provider, and
        // idle runs the callbacks they posted.
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        TestApp.idle();
    }

    @Test
    public void mapTypeIsStoredAndAppliedOnTheNextStart() throws Exception {
        // The controller is kept so the same activity can be re-created later in the test.
        ActivityController<MainActivityTabs> controller =
                Robolectric.buildActivity(MainActivityTabs.class, TestApp.signIn("anna@example.com", "Anna")).setup();
        TestApp.idle();
        // Choosing satellite sets the map type right away.
        shadowOf(controller.get()).clickMenuItem(R.id.satellite_map);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, mapType(controller.get()));
        // Read before recreate(), so the old screen's Play services client can be checked once
        // that screen is gone.
        GoogleApiClient client = ReflectionHelpers.getField(TestApp.mapFragment(controller.get()), "mGoogleApiClient");

        controller.recreate();
        TestApp.idle();
        // The replaced screen must have disconnected its client.
        assertFalse(client.isConnected());
        MainActivityTabs home = controller.get();
        // The new screen applies the stored map type on its own.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, mapType(home));
        // the restored map is reused, not joined by a second one
        assertEquals(1, TestApp.mapFragment(home).getChildFragmentManager().getFragments().size());
    }

    @Test
    public void myLocationButtonAndMenuItemMoveTheCameraToTheLastPosition() {
        // Granted before home opens, so the map's location features can use the fixes.
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivityTabs home = TestApp.openHome("anna@example.com", "Anna");
        fix(48.137, 11.575);
        // The map's view lives in the child fragment tagged MAPTAG; its first child is clicked as
        // the my-location button, as the test name says.
        ViewGroup mapView = (ViewGroup) TestApp.mapFragment(home).getChildFragmentManager().findFragmentByTag("MAPTAG").getView();
        mapView.getChildAt(0).performClick();
        assertEquals(48.137, camera(home).target.latitude, 1e-6);
        assertEquals(11.575, camera(home).target.longitude, 1e-6);

        // A second, different fix shows that the menu item uses the latest position and not the
        // first one.
        fix(52.52, 13.405);
        Toolbar bottom = home.findViewById(R.id.toolbar_bottom);
        bottom.getMenu().performIdentifierAction(R.id.menu_my_location, 0);
        TestApp.idle();
        assertEquals(52.52, camera(home).target.latitude, 1e-6);
        assertEquals(13.405, camera(home).target.longitude, 1e-6);
    }

    /** Types the place into the Places stand-in's screen opened from the top menu and hands its result back. */
    private MainActivityTabs search(String place) {
        MainActivityTabs home = TestApp.openHome("anna@example.com", "Anna");
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_search_autocomplete));
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        // The autocomplete screen is built from the exact intent home started for result, so its
        // result matches home's request.
        AutocompleteActivity autocomplete = Robolectric.buildActivity(AutocompleteActivity.class, intent).setup().get();
        // The form is the content view's first child, holding the text field at index 0 and the
        // submit control at index 1.
        LinearLayout form = (LinearLayout) ((ViewGroup) autocomplete.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(place);
        form.getChildAt(1).performClick();
        // The screen's result code and data are delivered back to home for the same request
        // intent.
        shadowOf(home).receiveResult(intent, shadowOf(autocomplete).getResultCode(), shadowOf(autocomplete).getResultIntent());
        TestApp.idle();
        return home;
    }

    @Test
    public void foundPlaceMovesTheMapThereAtZoom16() {
        Address paris = new Address(Locale.FRANCE);
        paris.setLatitude(48.8566);
        paris.setLongitude(2.3522);
        // A single address is returned for the query, so the camera must land on it at zoom 16.
        TestGeocoder.setAddresses(Collections.singletonList(paris));
        MainActivityTabs home = search("Paris");
        assertEquals(48.8566, camera(home).target.latitude, 1e-6);
        assertEquals(2.3522, camera(home).target.longitude, 1e-6);
        assertEquals(16f, camera(home).zoom, 0f);
    }

    @Test
    public void unknownPlaceShowsSomethingWentWrong() {
        // No addresses at all makes home show its generic error snackbar.
        TestGeocoder.setAddresses(Collections.<Address>emptyList());
        MainActivityTabs home = search("Nowhere at all");
        assertEquals(home.getString(R.string.something_went_wrong), TestApp.snackbarText(home));
    }
}
