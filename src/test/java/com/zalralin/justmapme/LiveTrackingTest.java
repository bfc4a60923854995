/*
 * Tests the live tracking service that MainActivityTabs starts from its bottom toolbar. Before
 * each test the user is signed in, a friend document naming that user in its friend-of list is
 * stored, location permissions are granted and home is opened. start() registers the service's
 * binder for bindService, taps Start, checks the started intent, then creates and starts the
 * service. fix() feeds GPS fixes spaced by a given number of seconds, and uploadedLatitude() reads
 * the user's locationData document, or null once it has been deleted. The static
 * AntiKidnappService.serviceRunning flag is shared by all tests and reset after each one.
 */
package com.zalralin.justmapme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.zalralin.justmapme.common.DbLookup;
import com.zalralin.justmapme.firestore.model.JustMapMeUser;
import com.zalralin.justmapme.firestore.model.LocationUpdate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

/** Live tracking from the bottom menu (job 6) and the GPS and share menu items (job 18). */
@RunWith(RobolectricTestRunner.class)
public class LiveTrackingTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Its shadow receives the simulated fixes that fix() builds.
     */
    private final LocationManager mLocationManager = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
    private String mUid;
    /**
     * Fix time in epoch milliseconds, starting from a fixed value so the spacing between fixes
     * does not depend on the test machine's clock.
     */
    private long mFixTime = 1_700_000_000_000L;
    /**
     * Set before each test and replaced in the GPS test after the screen is re-created.
     */
    private MainActivityTabs mHome;

    @After
    public void forgetService() {
        AntiKidnappService.serviceRunning = false; // a static: later tests' home screens must not see this service
    }

    /** Anna, who granted the location permission, has the friend Bob; his follow switch is on as for a new friend. */
    @Before
    public void openHomeWithFriend() {
        TestApp.startPicasso();
        FirebaseAuth.getInstance().signIn("anna@example.com", "Anna");
        mUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        JustMapMeUser bob = new JustMapMeUser();
        bob.setUid("bob");
        bob.setUsername("Bob");
        bob.setEmail("bob@example.com");
        bob.setIsFriendOfList(Collections.singletonList(mUid));
        // Stored before home opens, so the friend list home loads already holds this friend.
        FirebaseFirestore.getInstance().collection("justMapMeUsers").document("bob").set(bob);
        // Granted before home is built, so the screen finds the permission already present.
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        mHome = TestApp.openHome("anna@example.com", "Anna");
        // Drops the activities home started while opening, so later getNextStartedActivity calls
        // see only what a test causes.
        shadowOf(mHome).clearNextStartedActivities();
    }

    private MenuItem tapBottom(int id) {
        Toolbar bottom = mHome.findViewById(R.id.toolbar_bottom);
        // performIdentifierAction runs the item's action as a tap would. The item is returned so
        // callers can check its title, which switches between start and stop.
        bottom.getMenu().performIdentifierAction(id, 0);
        TestApp.idle();
        return bottom.getMenu().findItem(id);
    }

    /** Taps Start; the system creates the service that MainActivityTabs started and binds to. */
    private ServiceController<AntiKidnappService> start() {
        ServiceController<AntiKidnappService> service = Robolectric.buildService(AntiKidnappService.class);
        // The binder has to be registered before the app calls bindService; it comes from onBind
        // on the service instance that the test creates and starts next.
        shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(mApp, AntiKidnappService.class),
                service.get().onBind(null));
        MenuItem item = tapBottom(R.id.menu_start_service);
        Intent started = shadowOf(mApp).getNextStartedService();
        assertEquals(AntiKidnappService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not create a started service itself, so the test runs create and
        // onStartCommand with flags 0 and start id 1.
        service.create().startCommand(0, 1);
        TestApp.idle();
        assertEquals(mHome.getString(R.string.menu_stop_service), item.getTitle().toString());
        return service;
    }

    /** A GPS fix the given seconds after the previous one. */
    private void fix(int seconds, double latitude) {
        // Each call moves the clock forward, so fix(6, …) lands 6000 ms after the previous fix.
        mFixTime += seconds * 1000L;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(13.4);
        location.setTime(mFixTime);
        // Elapsed realtime is the same instant in nanoseconds, so an interval check on either
        // clock sees the same spacing.
        location.setElapsedRealtimeNanos(mFixTime * 1_000_000L);
        shadowOf(mLocationManager).simulateLocation(location);
        TestApp.idle();
    }

    private Double uploadedLatitude() {
        DocumentSnapshot document = TestApp.document("locationData", mUid);
        // Null stands for a deleted document, which is how the tests see that a position was taken
        // down.
        return document.exists() ? document.toObject(LocationUpdate.class).getLatitude() : null;
    }

    @Test
    public void startUploadsPositionsForFollowingFriendsAndStopDeletesThem() {
        ServiceController<AntiKidnappService> service = start();
        NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted while tracking runs.
        assertEquals(1, shadowOf(notifications).size());

        fix(6, 52.5);
        LocationUpdate update = TestApp.document("locationData", mUid).toObject(LocationUpdate.class);
        assertEquals(52.5, update.getLatitude(), 1e-9);
        // The upload names only the friends whose follow switch is on, here that one friend.
        assertEquals(Arrays.asList("bob"), update.getFilterUserIdList());

        // Bob's switch in the friends list turned off: nobody may follow, so the position is taken down.
        DbLookup.updateFollowMode(mApp, "bob", false);
        fix(6, 52.6);
        assertNull(uploadedLatitude());
        // Turning the switch back on makes the next fix upload again.
        DbLookup.updateFollowMode(mApp, "bob", true);
        fix(6, 52.7);
        assertEquals(52.7, uploadedLatitude(), 1e-9);

        // The same item now stops tracking. The title goes back to start, the document is deleted,
        // the notification is removed and the service stops itself, and a later fix uploads
        // nothing.
        MenuItem item = tapBottom(R.id.menu_start_service);
        assertEquals(mHome.getString(R.string.menu_start_service), item.getTitle().toString());
        assertNull(uploadedLatitude());
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        fix(6, 52.8);
        assertNull(uploadedLatitude());
    }

    @Test
    public void restartBySystemWithoutIntentEndsUpdatesAndNotification() {
        ServiceController<AntiKidnappService> service = start();
        fix(6, 52.5);
        // A null intent is how Android restarts a sticky service the system killed. Afterwards the
        // notification is gone and the next fix leaves the last upload, 52.5, in place.
        service.get().onStartCommand(null, 0, 2);
        TestApp.idle();
        assertEquals(0, shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        fix(6, 52.6);
        assertEquals(52.5, uploadedLatitude(), 1e-9);
    }

    @Test
    public void changedIntervalSettingRestartsUpdatesWithIt() {
        start();
        fix(6, 52.5);
        shadowOf(mHome).clickMenuItem(R.id.menu_settings);
        Intent settings = shadowOf(mHome).getNextStartedActivityForResult().intent;
        // The interval is stored in milliseconds as a string before home gets RESULT_OK for the
        // settings request, which makes home restart the updates.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putString("pref_live_tracking_interval", "30000").commit();
        shadowOf(mHome).receiveResult(settings, Activity.RESULT_OK, null);
        TestApp.idle();

        // 10 s after the restart, the first fix uploads 52.6.
        fix(10, 52.6);
        assertEquals(52.6, uploadedLatitude(), 1e-9);
        fix(10, 52.7); // 10 s: within the new 30 s interval
        assertEquals(52.6, uploadedLatitude(), 1e-9);
        // 20 s more makes 30 s since the 52.6 upload, which reaches the interval, so 52.8 is
        // uploaded.
        fix(20, 52.8);
        assertEquals(52.8, uploadedLatitude(), 1e-9);
    }

    @Test
    public void startWithGpsOffShowsDialogWhoseOkOpensLocationSettings() {
        // With the GPS provider off, tapping Start starts no service.
        shadowOf(mLocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        tapBottom(R.id.menu_start_service);
        assertNull(shadowOf(mApp).getNextStartedService());
        // the system re-creates the screen, and the dialog with it, as on a rotation
        ActivityController<MainActivityTabs> controller = ReflectionHelpers.getField(shadowOf(mHome), "controller");
        mHome = controller.recreate().get();
        TestApp.idle();
        DialogFragment dialog = (DialogFragment) mHome.getSupportFragmentManager().findFragmentByTag("gpsDiabledDialog");
        assertEquals(mHome.getString(R.string.alertdialogGpsDisabled),
                ((TextView) dialog.getDialog().findViewById(R.id.info_txt)).getText().toString());
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles so the settings activity that the positive button starts is recorded before it is
        // read.
        TestApp.idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(mHome).getNextStartedActivity().getAction());
    }

    @Test
    public void gpsItemOpensLocationSettingsAndShareItemOpensChooser() {
        shadowOf(mHome).clickMenuItem(R.id.menu_gps);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(mHome).getNextStartedActivity().getAction());

        shadowOf(mHome).clickMenuItem(R.id.menu_item_share_test);
        Intent chooser = shadowOf(mHome).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual SEND intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(mHome.getString(R.string.share_body), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
