/*
 * Hosts the app's three-tab main screen (map, friends, meeting points) in a ViewPager and connects
 * those fragments with a bound live-tracking service and asynchronous Firestore loaders. Firestore
 * results arrive through onCompleteService, which chains follow-up loads: the user record leads to
 * the friend load, and the public meeting points lead to the user's own meeting points, which are
 * merged with them and pushed to the fragments. Fragments are found by the tag the pager gives
 * them, so each lookup may return null until its page exists, and callers check for that. onResume
 * binds to a running tracking service, starts a runnable that waits for the map to be ready, and
 * registers a real-time friend-location listener; onPause undoes all three, so those calls must
 * stay paired. Both toolbars route item clicks into onOptionsItemSelected, whose default branch
 * handles the per-friend items rebuilt in onPrepareOptionsMenu.
 */
package com.zalralin.justmapme;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.SearchRecentSuggestions;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.zalralin.justmapme.analytics.AnalyticsApplication;
import com.zalralin.justmapme.billing.util.IabBroadcastReceiver;
import com.zalralin.justmapme.billing.util.IabHelper;
import com.zalralin.justmapme.common.Activities;
import com.zalralin.justmapme.common.Constants;
import com.zalralin.justmapme.common.DbLookup;
import com.zalralin.justmapme.common.GpsUtility;
import com.zalralin.justmapme.common.HelperPermission;
import com.zalralin.justmapme.common.Utility;
import com.zalralin.justmapme.firestore.callback.FireStoreCallback;
import com.zalralin.justmapme.firestore.callback.FirestoreAdapter;
import com.zalralin.justmapme.firestore.callback.SearchFriendController;
import com.zalralin.justmapme.firestore.model.JustMapMeUser;
import com.zalralin.justmapme.firestore.model.LocationUpdate;
import com.zalralin.justmapme.firestore.model.TOMeetingPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Main Activity
 * 
 * @see Fragment
 * 
 */
public class MainActivityTabs extends AppCompatActivity implements GenericDialog.GenericDialogListener,
        FriendsListFragment.OnFriendSelectedListener,
        MeetingPointListFragment.OnMeetingPointSelectedListener,
        MapFriendsFragment.OnMeetingPointCreatedListener, FireStoreCallback {

    /**
     * Must equal the number of cases in getItem and of icons in imageResId, because the pager asks
     * for positions 0 to ANZTABS-1.
     */
    private final static int ANZTABS = 3;

    private static String TAG = "MainActivityTabs";
    /**
     * Holds only the most recent dialog from showProgressBar(true); showProgressBar(false)
     * dismisses that one, so each show needs a matching hide.
     */
    private ProgressDialog progress;

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ShareActionProvider mShareActionProvider;

    /**
     * Fragment tags for GenericDialog; onGenericDialogPositiveClick compares dialog.getTag() with
     * these two strings to pick the action.
     */
    private String GPS_DISABLED_DIALOG = "gpsDiabledDialog";
    private String INVITE_FRIEND_TO_APP = "inviteFriend";

    private ViewPager mViewPager;

    /**
     * True until the location runnable has drawn the full location list once; while true,
     * onSynchronizeFriendLocationDataTask only collects locations and leaves the map alone.
     */
    private boolean isFirstCall = true;

    /**
     * Gates the start counter in updateUi.
     */
    private boolean adsActive = false;
    /**
     * Cleared in onPause and set in onResume; the location runnable does its map work only while
     * it is true.
     */
    private boolean screenOn = true;

    /**
     * Meeting points shown in both the list tab and the map; onMeetingPointSearched replaces the
     * whole reference, updateMeetingPointList appends and onMeetingPointDeleted removes.
     */
    private List<TOMeetingPoint> mMeetingPointList = new ArrayList<>();
    // Just a helper List to Merge the public and private (created by user) meeting Points
    List<TOMeetingPoint> mergedListMeetingPointsTMP;

    // the serivce to track live location
    private AntiKidnappService _service;

    // time interval in ms for location updates
    private int mUpdateInterval = 5000;
    /**
     * Reset by reloadData; the location runnable pushes mMeetingPointList to the map once and then
     * sets it, so a reload makes it push again.
     */
    private boolean meetingPointSearched = false;

    // flag indicates that user started and stopped live tracking.
    private static final String KEY_USER_STARTED_LIVE_TRACKING = "KEY_USER_STARTED_LIVE_TRACKING";
    /**
     * Tracks whether live tracking runs; onResume and onCreateOptionsMenu set it from
     * AntiKidnappService.serviceRunning, and the start/stop menu item toggles on it.
     */
    private boolean _userStartedliveTracking = false;

    /**
     * Loaded from the local database in onResume only when null or empty, and re-read after
     * SERVICE_LOAD_FRIENDS stores the Firestore result.
     */
    private List<Friend> mFriendList;

    /**
     * Friend entries in the bottom submenu get ids from this base upward, one per friend in sorted
     * order; onOptionsItemSelected treats ids from the base up to base plus friend count as friend
     * items.
     */
    private static final int MENU_FRIENDS_START_ID = 2000;

    /**
     * Tab positions; they index the adapter, the icon array and the pager's fragment tags, so
     * their values and the adapter order must agree.
     */
    private static final int TAB_MAP = 0;
    private static final int TAB_FRIENDS = 1;
    private static final int TAB_MEETING_POINTS = 2;


    /**
     * Creates the tab fragments on demand; FragmentPagerAdapter keeps each created fragment in the
     * FragmentManager under a position-based tag, which is how getMapFragment and its siblings
     * find them later.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        // Set Icons here
        private int[] imageResId = { R.drawable.ic_map_black_24dp,
                R.drawable.ic_people_black_24dp, R.drawable.ic_pin_drop_black_24dp };

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside 0 to 2 fall through to null, but getCount keeps the pager within
            // these three.
            switch(position) {
            case TAB_MAP:
                return new MapFriendsFragment();
            case TAB_FRIENDS:
                return new FriendsListFragment();
            case TAB_MEETING_POINTS:
                return new MeetingPointListFragment();
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position outside the three icons would throw here; getCount keeps the pager inside
            // that range.
            Drawable image = ContextCompat.getDrawable(MainActivityTabs.this, imageResId[position]);
            // Alpha ranges from 0 to 255, so 150 draws the icon at about 59 percent opacity.
            image.setAlpha(150);
            // ImageSpan draws the drawable inside its bounds, and a drawable starts with empty
            // bounds, so without this the icon would take no space.
            image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
            // The title is a single space whose one character is covered by the icon span, so each
            // tab shows only an icon.
            SpannableString sb = new SpannableString(" ");
            ImageSpan imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
            sb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return sb;
        }

        @Override
        public int getCount() {
            return ANZTABS;
        }

    }

    private Toolbar myToolbarTop, myToolbarbBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tabs);

        // Setup the top actionBar toolbar view
        myToolbarTop = findViewById(R.id.toolbar_top);
        setSupportActionBar(myToolbarTop);

        // Setup the bottom actionBar toolbar view
        myToolbarbBottom = findViewById(R.id.toolbar_bottom);
        // The bottom toolbar is not the action bar, so its clicks are forwarded here and both
        // toolbars share the one switch in onOptionsItemSelected.
        myToolbarbBottom.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onOptionsItemSelected(item);
            }
        });

        // Obtain the analytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // With readAgain set to false, the XML defaults are written only on the first run, so
        // values the user changed are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        // Create the adapter that will return a fragment for each of the three
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Every tab change logs the newly shown tab to analytics; mFirebaseAnalytics is assigned
        // above, before any page change can fire.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                sendScreenName();
            }
        });

        TabLayout mTabLayout = findViewById(R.id.tabs);
        mTabLayout.setupWithViewPager(mViewPager);

        // Returns false for both resolvable and fatal errors; for a fatal one it has already shown
        // a message and called finish.
        boolean googleServiceAvailable = checkGooglePlayServicesAvailable();
        // A user-resolvable error keeps the screen open behind its dialog, whose answer arrives as
        // request code 12.
        if (!googleServiceAvailable && !GoogleApiAvailability.getInstance().isUserResolvableError(
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this))) {
            // finish() only schedules the close; the rest of onCreate still runs.
            finish();
        }
        currUsername = SettingsFragment.getPreferencesUsername(this);

        // restore Instance state
        restoreState(savedInstanceState);

        // Only warns; the loads below still start and report their own failures through
        // onCompleteService.
        if (!Utility.isNetworkAvailable(this)) {
            Utility.showSnackbar(this, R.string.no_network, Snackbar.LENGTH_LONG);
        }

        // load user data, friend list and meeting point lists from FIreStore
        FirestoreAdapter.getJustMapMeUser(this);
        // These start asynchronous Firestore reads whose results come back in onCompleteService;
        // the user read leads to the friend load in handleLogin, and the meeting-point read leads
        // to the user's own meeting points.
        reloadMeetingPoints();
        // Runs on every creation, so the counter advances once per activity creation, including a
        // recreation after rotation.
        startRatingActivity();
        // If the terms were not accepted, this opens the acceptance screen for a result while this
        // activity keeps running behind it.
        checkAGB();

        // send screen name to analytics
        sendScreenName();
    }

    private void startRatingActivity() {

        // A negative stored counter turns off both branches, so counting and the rating prompt
        // stop for good.
        int counter = SettingsFragment.getRatingCounter(this);
        // With a threshold of 5, counters 5, 10 and 15 open the rating screen while 0 does not,
        // because of the last condition; every pass with a non-negative counter adds one.
        if (counter >= 0 && (counter % Constants.SHOWRATING_AFTER_N_APP_STARTS == 0) && counter >= Constants.SHOWRATING_AFTER_N_APP_STARTS) {
            counter++;
            SettingsFragment.persistRatingCounter(this, counter);
            Intent intent = new Intent(this, RatingActivity.class);
            startActivity(intent);
        } else if (counter >= 0) {
            counter++;
            SettingsFragment.persistRatingCounter(this, counter);
        }
    }

    /**
     * Logs the billing message as an error and also shows it to the user through alert.
     */
    void complain(String message) {
        Log.e(TAG, "**** InApp Billing Error: " + message);
        alert("Error: " + message);
    }

    void alert(String message) {
        // The neutral button has no listener, so OK only closes the dialog.
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    private void updateUi() {

        // The stored count stops growing at 3; failures while reading or writing it are logged and
        // ignored.
        if (adsActive) {
            try {
                int counter = SettingsFragment.getNumberOfAppStartsForAdvertising(this);
                if (counter < 3) {
                    counter++;
                    SettingsFragment.persistNumberOfAppStartsForAdvertising(this, counter);
                }
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
        }

    }

    /**
     * Builds the tag under which the ViewPager stores the fragment at the given index.
     */
    private static String makeFragmentName(int viewId, int index) {

        // Matches the tag FragmentPagerAdapter gives a page when its item id is its position:
        // index 1 gives "android:switcher:" plus the pager id plus ":1". A lookup with it returns
        // null until that page is created.
        return "android:switcher:" + viewId + ":" + index;

    }

    private void checkAGB() {
        // Any state other than ACCEPT, including no answer yet, opens the terms screen.
        SettingsFragment.AGBs agb = SettingsFragment.getPreferencesAGB(this);
        if (agb != SettingsFragment.AGBs.ACCEPT) {
            Intent intent = new Intent(this, SkySoftwareAGBActivity.class);
            startActivityForResult(intent, Activities.ACTIVITY_CHECK_AGBS);
            return;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Stops the location runnable from doing map work even before its callbacks are removed
        // below.
        screenOn = false;
        // A started service keeps running after unbind; only this activity's connection is
        // dropped, and onResume binds again while the service still runs.
        if (isServiceRunning()) {
            unbindService();
        }
        stopGettingLocationUpdates();
        // The real-time listener is removed here and registered anew in onResume, so no friend
        // updates arrive while the screen is paused.
        if (mRegistraionRealTimeUpdate != null)
        {
            mRegistraionRealTimeUpdate.remove();
            mRegistraionRealTimeUpdate = null;
        }
    }

    private boolean isServiceRunning() {
        // Reads a static flag of the service, so it reflects only what this process knows about
        // the service.
        return AntiKidnappService.serviceRunning;
    }

    /**
     * Registration of the Firestore real-time friend-location listener; non-null only between
     * onResume and onPause.
     */
    private ListenerRegistration mRegistraionRealTimeUpdate;

    @Override
    protected void onResume() {
        super.onResume();
        screenOn = true;

        // check if liveTrackingService is running
        if (isServiceRunning()) {
            // The flag is rebuilt from the service rather than from saved state, so a service
            // stopped elsewhere shows as stopped.
            _userStartedliveTracking = true;
            bindService();
        } else {
            _userStartedliveTracking = false;
        }

        // Falls back to the local database only when no friend list is loaded yet; a non-empty
        // list from an earlier load is kept.
        if (mFriendList == null || mFriendList.isEmpty()) {
            mFriendList = DbLookup.getFriendsList(this);
        }
        mUpdateInterval = SettingsFragment.getPreferencesLiveTrackingIntervalInMs(this);
        // Posts the runnable at once; it keeps posting itself until the map fragment exists and
        // its map is ready.
        startGettingLocationUpdates(false);
        // Incoming location lists come back through onCompleteService as
        // SERVICE_GET_LOCATION_DATA.
        mRegistraionRealTimeUpdate = FirestoreAdapter.getLocationDataRealTime(this);
    }

    @Override
    protected void onDestroy() {

        // Disposing throws while an asynchronous billing call is still in progress; that is logged
        // and the helper is dropped anyway.
        if (mHelper != null) {
            try {
                mHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                Log.e(TAG, "Exception in onDestroy", e);
            }
        }
        mHelper = null;

        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Same restore as in onCreate, so the flag is set whether the state arrives there or here.
        restoreState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);
        // Saved so restoreState can bring the flag back after recreation; onResume later
        // overwrites it from the service's static flag.
        savedInstanceState.putBoolean(KEY_USER_STARTED_LIVE_TRACKING, _userStartedliveTracking);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            _userStartedliveTracking = savedInstanceState.getBoolean(KEY_USER_STARTED_LIVE_TRACKING);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the stored intent so getIntent returns this newest one instead of the launch
        // intent.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Only search intents are handled; anything else is ignored.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            // Saves the query so the search box can offer it again as a recent suggestion.
            new SearchRecentSuggestions(this, SearchSuggestionProvider.AUTHORITY, SearchSuggestionProvider.MODE)
                    .saveRecentQuery(query, null);
            Intent searchResultIntent = new Intent(getApplicationContext(), SearchResultsActivity.class);
            searchResultIntent.putExtra("query", query);
            searchResultIntent.setAction(Intent.ACTION_SEARCH);
            // SearchResultsActivity answers with coordinates, which onActivityResult reads under
            // ACTIVITY_SEARCH_REQUEST_CODE.
            startActivityForResult(searchResultIntent, Activities.ACTIVITY_SEARCH_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        boolean userRefresh = false;

        // Looked up once and shared by the cases below; it is null when the map page has not been
        // created.
        MapFriendsFragment mapFragment = getMapFragment();

        switch (requestCode) {
        case Activities.ACTIVITY_CONTACT_PICKER: // add user
            if (data != null) {
                // The progress dialog stays until the search-and-add chain reaches a final state,
                // or until an exception in getDataFromContactPicker hides it.
                showProgressBar(true);
                getDataFromContactPicker(data);
            }
            break;

        case Activities.ACTIVITY_SETTINGS: // settings
            // The new interval also goes to a bound service; with no bound service only this
            // activity's copy changes.
            mUpdateInterval = SettingsFragment.getPreferencesLiveTrackingIntervalInMs(this);
            if (_service != null) {
                _service.setUpdateInterval();
            }
            FirestoreAdapter.getJustMapMeUser(this);
            break;

        // On an OK result this switches to the friends tab and reloads everything; userRefresh
        // records that reloadData already ran so the code after the switch does not run it again.
        case 4: // Zeige Details
            if (resultCode == RESULT_OK) {
                invalidateOptionsMenu();
                mViewPager.setCurrentItem(TAB_FRIENDS);
                if (mapFragment != null) {
                    mapFragment.clearMap();
                }
                reloadData();
                userRefresh = true;
            }
            break;

        case 10:
            // Any result other than OK closes this screen and returns before the refresh after the
            // switch.
            if (resultCode != RESULT_OK) {
                this.finish();
                return;
            }
            break;

        case Activities.ACTIVITY_SEARCH_REQUEST_CODE: // Search result
            if (data != null && data.getExtras() != null) {
                // 1000 lies outside every valid latitude and longitude, so it marks a value not
                // set; the map moves only when both are below it.
                double pLatitude = 1000;
                double pLongitude = 1000;

                Bundle extras = data.getExtras();

                if (extras != null) {
                    pLatitude = extras.getDouble("PARAM_LATITUDE");
                }
                if (extras != null) {
                    pLongitude = extras.getDouble("PARAM_LONGITUDE");
                }

                if (pLatitude < 1000 && pLongitude < 1000) {
                    mapFragment = getMapFragment();
                    if (mapFragment != null) {
                        // Moves the camera to the result at zoom level 16.
                        mapFragment.animateToLocation(pLatitude, pLongitude,16);
                    }
                }
            }
            break;

        case Activities.REQUEST_CODE_RECOVER_PLAY_SERVICES: // Play services availble?
            // Returning here skips the refresh after the switch; a canceled answer closes the
            // screen, any other answer leaves it open.
            if (resultCode == RESULT_CANCELED) {
                // user selected NOT to Connect.
                Utility.showMessage(this, R.string.play_service_not_available);
                finish();
            }
            return;

        case Activities.PLACE_AUTOCOMPLETE_REQUEST_CODE: { // Auto complete
            if (resultCode == RESULT_OK) {
                // Only ID, NAME and LAT_LNG were requested in startAutocompleteActivity, so
                // getLatLng is the one position field available here.
                Place place = Autocomplete.getPlaceFromIntent(data);
                mapFragment = getMapFragment();
                if (mapFragment != null) {
                    mapFragment.setSelecedFriend(null);
                    if (place.getLatLng() != null) {
                        mapFragment.animateToLocation(place.getLatLng().latitude, place.getLatLng().longitude,16);
                    }

                }

            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                // On an autocomplete error the intent carries a Status whose message is only
                // logged; the user sees a generic snackbar.
                Status status = Autocomplete.getStatusFromIntent(data);
                Log.i(TAG, status.getStatusMessage());
                Utility.showSnackbar(this, R.string.something_went_wrong, Snackbar.LENGTH_LONG);
            }
            break;
        }
        default:
            break;
        }
        // Every result that reaches this point refreshes the map markers; without a map page it
        // falls back to a full reload unless the code 4 branch already reloaded.
        if (mapFragment != null) {
            mapFragment.updateFriendMarkers();
        } else if (!userRefresh) {
            reloadData();
        }
        // Friends tab refresh; if that page is missing but the map page exists, nothing was
        // reloaded yet in this call, so it reloads now.
        FriendsListFragment friendsListFragment = getFriendFragment();
        if (friendsListFragment != null) {
            friendsListFragment.updateFriendList();
        } else if (mapFragment != null && !userRefresh) {
            // data has not been reloaded above
            reloadData();
        }

    }

    private void reloadData() {
        // Lets the location runnable push meeting points to the map again.
        meetingPointSearched = false;
        // Reloads the user; handleLogin then triggers the friend load, so friends come back too.
        FirestoreAdapter.getJustMapMeUser(this);
        MapFriendsFragment mapFragment = getMapFragment();
        if (mapFragment != null) {
            // Map and meeting-point list are cleared first so stale entries vanish before the new
            // Firestore results arrive.
            mapFragment.clearMap();
        }
        MeetingPointListFragment meetingPointListFragment = getMeetingPointFragment();
        if (meetingPointListFragment != null) {
            meetingPointListFragment.clearList();
        }
        reloadMeetingPoints();
    }

    @Override
    public void reloadMeetingPoints() {
        // Starts the two-step meeting-point load; the public points come back as
        // SERVICE_GET_MEETING_POINTS and lead to the user's own points.
        FirestoreAdapter.loadMeetingPoints(this);
    }

    private boolean startService() {

        Intent locationServiceIntent = new Intent(MainActivityTabs.this, AntiKidnappService.class);

        // On Android >= Oreo starting a background Service is no longer allowed.
        // We have to start it in foreground by starting startForegroundService(Intent)
        ComponentName res;
        // Build.VERSION_CODES.O is API level 26; from there the platform requires
        // startForegroundService for a service started from here, and the service must then
        // promptly call startForeground.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            res = startService(locationServiceIntent);
        } else {
            res = startForegroundService(locationServiceIntent);
        }
        // Both calls return null when the service cannot be found, so false means it did not
        // start.
        return res != null;
    }

    /**
     * True only while this activity holds a binding; it prevents binding twice and unbinding
     * without a binding, which throws IllegalArgumentException.
     */
    private boolean _isBoundService = false;

    private void bindService() {
        if (!_isBoundService) {

            // bindService returns false when no binding can be made, so the flag stays false and
            // unbindService skips its call.
            _isBoundService = bindService(new Intent(this, AntiKidnappService.class), _serviceConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    private void unbindService() {
        if (_isBoundService) {
            unbindService(_serviceConnection);
            _isBoundService = false;
        }
    }

    /**
     * Connects to the running tracking service; onServiceConnected hands over the user if it has
     * already loaded, and handleLogin does so otherwise, so either order of arrival works.
     */
    private ServiceConnection _serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            if (service != null) {
                AntiKidnappService.LocalBinder binder = (AntiKidnappService.LocalBinder)service;
                _service = binder.getService();
                if (_service != null && mJustMapMeUser != null) {
                    _service.setJustMapMeUser(mJustMapMeUser);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Called when the service's process ends unexpectedly, not on a normal unbind; the
            // activity then reports failure and closes.
            _service = null;
            Utility.showMessage(MainActivityTabs.this, R.string.antiKidnappingSetupFailed);
            cancelAndFinish();
        }
    };

    private void cancelAndFinish() {
        // Marks the result as canceled for any activity that started this one for a result.
        MainActivityTabs.this.setResult(RESULT_CANCELED);
        MainActivityTabs.this.finish();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);
        // The friend entries live in the bottom toolbar's menu, not in the menu passed in.
        Menu bottomMenu = myToolbarbBottom.getMenu();

        // Define Menu for Friends
        List<Friend> fList = DbLookup.getFriendsList(this);
        // The friend names come from the local database on every menu preparation, so the items
        // follow the stored friends.
        List<String> friendNames = new ArrayList<>();
        for (Friend f : fList) {
            friendNames.add(f.getFriendName());
        }
        // Sorted by name so the ids below follow alphabetical order: Zoe, Anna and Ben become Anna
        // 2000, Ben 2001 and Zoe 2002.
        Collections.sort(friendNames);

        // With no friends the submenu keeps whatever it had.
        if (friendNames.size() > 0) {
            // Update count List of menu options
           SubMenu sub = bottomMenu.getItem(1).getSubMenu();

            // The second bottom item must hold a submenu; its "my location" entry is found by
            // title text and copied, because clearing the submenu removes it too, and it is then
            // re-added first.
            MenuItem menuMyLocation = null;
            // Copy my location menu item
            for(int i = 0; i < sub.size(); i++) {
                MenuItem item = sub.getItem(i);
                if (item.getTitle().equals(this.getString(R.string.menu_my_location))) {
                    menuMyLocation = item;
                    break;
                }
            }

            // Update (Delete) sub menu
            sub.clear();

            // Add my location item back to first position
            if (menuMyLocation != null)
                sub.add(menuMyLocation.getGroupId(), menuMyLocation.getItemId(), 0, menuMyLocation.getTitle());


            // Now add all friends as reference to MenuItems.
            int counter = MENU_FRIENDS_START_ID;
            for (String str : friendNames) {
                // All friend items share order 0, so they appear in the order added, and they
                // share the base value as group id.
                sub.add(MENU_FRIENDS_START_ID, counter, 0, str);
                counter++;
            }

            return true;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.toolbar_top_menu, menu);

        // The same Menu object is cleared and refilled by inflateMenu, so bottomMenu stays valid
        // for getItem below.
        Menu bottomMenu = myToolbarbBottom.getMenu();
        bottomMenu.clear();
        myToolbarbBottom.inflateMenu(R.menu.main_menu);

        // Change the title of the service, depending on service was started or not
        if (isServiceRunning()) {
            // Item 0 of the bottom menu is taken as the tracking toggle; its title shows stop
            // while the service runs.
            MenuItem itemService = bottomMenu.getItem(0);
            itemService.setTitle(R.string.menu_stop_service);
            _userStartedliveTracking = true;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mitem) {

        switch (mitem.getItemId()) {
        case R.id.menu_help:
            startHelpActivity();
            return true;

        case R.id.menu_add_friend:

            addFriend();
            return true;

        case R.id.menu_gps:
            Activities.startGpsSettings(this);
            return true;

        case R.id.menu_item_share_test:

            startActivity(Intent.createChooser(Utility.getDefaultShareIntent(this),
                    getResources().getText(R.string.menue_share)));

            return true;

        case R.id.menu_settings: {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivityForResult(intent, Activities.ACTIVITY_SETTINGS);
            return true;
        }

        case R.id.menu_search_autocomplete:
            startAutocompleteActivity();
            return true;

        case R.id.menu_my_location:
            handleMyLocation();
            return true;

        case R.id.menu_start_service: {
            String[] permissions = { Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION };
            // When permissions are missing nothing more happens here; a later grant for
            // REQUEST_FINE_LOCATION goes to onRequestPermissionsResult, which does not start
            // tracking, so the user must tap again.
            boolean allPermissionsGranted = HelperPermission.checkPermissions(this, permissions, Activities.REQUEST_FINE_LOCATION);
            if (!allPermissionsGranted) {
                return true;
            }
            boolean startLiveTracking = true;
            boolean isGpsActivated = GpsUtility.isGpsActivated(this);
            // A disabled GPS blocks only starting; stopping still works.
            if (!isGpsActivated && !_userStartedliveTracking) {
                startGpsDiabledDialog();
                return true;
            }

            if (!_userStartedliveTracking) {
                // A failed start closes the screen.
                startLiveTracking = startService();
                if (startLiveTracking) {
                    _userStartedliveTracking = true;
                    mitem.setTitle(R.string.menu_stop_service);
                    bindService();
                } else {
                    finish();
                }
            } else {
                // Stop live Tracking
                if (_service != null) {
                    // Stopping needs the bound service; before the connection is made the tap
                    // changes nothing.
                    mitem.setTitle(R.string.menu_start_service);
                    _userStartedliveTracking = false;
                    _service.stopLiveTracking();
                    unbindService();
                }
            }
            return true;
        }

        default:
            // the friend items added in onPrepareOptionsMenu
            if (mCurrLocationList != null && mCurrLocationList.size() > 0) {
                // We take the position of the selected menu and look for it in the friendslist
                List<Friend> fList = DbLookup.getFriendsList(this);
                // Friend items work only once some friend locations are known; otherwise this
                // falls to break and false is returned.
                int friendsListSize = fList.size();
                // The id only decides whether this is a friend item; the friend itself is matched
                // by the item's title.
                if (mitem.getItemId() >= MENU_FRIENDS_START_ID && mitem.getItemId() <= (MENU_FRIENDS_START_ID
                        + friendsListSize)) {
                    Friend friend = null;
                    for (Friend f : fList) {
                        if (f.getFriendName().equals(mitem.getTitle())) {
                            friend = f;
                            break;
                        }
                    }
                    if (friend != null) {
                        // Search for the corresponding friends in currLocationlist
                        for (LocationUpdate currLoc : mCurrLocationList) {
                            // Finds that friend's last location by uid; without one the tap is
                            // consumed but the map does not change.
                            if (currLoc != null && friend.getFriendId().equals(currLoc.getUid())) {
                                MapFriendsFragment mapFragment = getMapFragment();
                                if (mapFragment != null) {
                                    mapFragment.updateSelectedFriend(currLoc);
                                    if (mViewPager != null) {
                                        mViewPager.setCurrentItem(TAB_MAP);
                                    }
                                }
                                break;
                            }
                        }
                    }
                    return true;
                }
            }
            break;

        case android.R.id.home:
            // Reports success to any caller that started this screen for a result, then closes it.
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void addFriend() {

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, AnalyticsApplication.CATEGORY_FRIENDS);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, AnalyticsApplication.ACTION_ADD);
        // Logged before the permission check, so it also counts taps that end at the permission
        // prompt.
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.JOIN_GROUP, bundle);

        String[] permissions = { Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS };
        // If the contact permissions are granted later, onRequestPermissionsResult calls addFriend
        // again and the picker opens.
        boolean allPermissionsGranted = HelperPermission.checkPermissions(this, permissions, Activities.REQUEST_READ_CONTACT);
        if (allPermissionsGranted) {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            // The picked contact returns in onActivityResult under ACTIVITY_CONTACT_PICKER.
            startActivityForResult(intent, Activities.ACTIVITY_CONTACT_PICKER);
        }
    }

    /**
     * Query the Uri and read contact details. Handle the picked contact data.
     */
    private void getDataFromContactPicker(Intent data) {
        Cursor emailCursor = null, phoneCursor = null;
        List<String> emailList = new ArrayList<>();
        List<String> phoneList = new ArrayList<>();

        // getData holds the picked contact's URI; a null URI skips all lookups.
        Uri result = data.getData();

        try {
            if (result != null) {

                // Get the contact lookup Uri
                String contactId = result.getLastPathSegment();

                // The last path segment of the picked URI serves as CONTACT_ID for both the email
                // and the phone query.
                emailCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", new String[] { contactId },
                        null);

                // EMAIL
                if (emailCursor != null) {
                     // Necessary to get the email
                    int imail_column = emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                    while (emailCursor.moveToNext()) {
                        String email = emailCursor.getString(imail_column);
                        // Empty addresses are skipped; a null value from the cursor would throw
                        // and end in the catch below.
                        if (!email.isEmpty()) {
                            emailList.add(email);
                            // GMail will receive mails also to addresses ending with
                            // @googlemail.com
                            // Thus, we add a second address, where we replace this
                            if (email.endsWith("@googlemail.com")) {
                                email = email.replace("@googlemail.com", "@gmail.com");
                                emailList.add(email);
                            }
                        }
                    }
                }

                // PHONE
                phoneCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[] { contactId }, null);
                // Necessary to get the phone number

                if (phoneCursor != null) {
                    int iPhone_column = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA);
                    while (phoneCursor.moveToNext()) {
                        String phone = phoneCursor.getString(iPhone_column);
                        if (!phone.isEmpty()) {
                            phoneList.add(phone);
                        }
                    }
                }
                // only the email addresses are searched
                SearchFriendController controller = new SearchFriendController(new ArrayList<>(), emailList);
                searchAndAddFriend(controller);
            }
        }

        catch (Exception e) {
            // Any failure in the lookups hides the progress dialog and shows a snackbar; the
            // cursors are still closed in finally.
            Log.e(TAG, "Failed to get email data", e);
            Utility.showSnackbar(this, R.string.something_went_wrong, Snackbar.LENGTH_LONG);
            showProgressBar(false);
        }

        finally {
            // Closed in finally so both cursors are released on success and on exceptions.
            if (phoneCursor != null) {
                phoneCursor.close();
            }
            if (emailCursor != null) {
                emailCursor.close();
            }
        }
    }

    /**
     *
     * @param controller the controller which holds the email addresses of the selected friend (to be
     *             searched) and the list were results are accumulated.
     */

    private void searchAndAddFriend(SearchFriendController controller) {

        // Both search lists are empty, we have done the search
        if (controller.getEmailListToProcess().isEmpty() && controller.getSearchResultList().isEmpty()) {
            // Emails were searched but no user was found, so the user is offered to invite the
            // contact; with no emails at all, a snackbar asks for one.
            if (!controller.getProcessedEmails().isEmpty()) {
                startInviteFriendDialog();
            } else {
                Utility.showSnackbar(this, R.string.email_or_phone_required, Snackbar.LENGTH_SHORT);
            }
            // Ends the chain started in getDataFromContactPicker.
            showProgressBar(false);
        }

        // No more emails to be searched, we add the found friends
        else if (controller.getEmailListToProcess().isEmpty()) {
            // The add result comes back as SERVICE_ADD_FRIEND, which reloads the data and hides
            // the progress dialog.
            FirestoreAdapter.addFriends(this, this, controller.getSearchResultList());
        } else {
            // The result comes back as SERVICE_SEARCH_FRIEND_BY_MAIL with the controller, which
            // calls this method again; the chain repeats until no emails remain to process.
            FirestoreAdapter.searchFriendByEMail(this, controller);
        }

    }

    private void startInviteFriendDialog() {

        // Yes shares an invite through onGenericDialogPositiveClick, which recognizes the dialog
        // by its tag INVITE_FRIEND_TO_APP; No does nothing.
        DialogFragment dialogFragment = GenericDialog.newInstance(R.string.invite_friend, R.string.no_email_found,
                R.string.yes, R.string.no);
        try {
            dialogFragment.show(getSupportFragmentManager(), INVITE_FRIEND_TO_APP);
        } catch (IllegalStateException e) {
            Log.e("IllegalStateException", "Exception when calling dialogFragment.show in startInviteFriendDialog",
                    e);
        }
    }

    @Override
    public void onCompleteService(int service, Object object, int errorCode) {

        // Dispatches each Firestore result by its service code; in most cases a null object marks
        // a failure.
        switch (service) {
        case FirestoreAdapter.SERVICE_ADD_FRIEND: // friend processing completed
            // A non-null object marks a successful add; invalidating the menu rebuilds the friends
            // submenu with the new friend.
            if (object != null) {
                invalidateOptionsMenu();
                mViewPager.setCurrentItem(TAB_FRIENDS);
                // Uses the field mapFragment, cached by the location runnable, rather than a fresh
                // lookup.
                if (mapFragment != null) {
                    mapFragment.clearMap();
                }
                reloadData();
            }
            showProgressBar(false);
            break;
        case FirestoreAdapter.SERVICE_SEARCH_FRIEND_BY_MAIL: // search friend
            if (object != null) {
                // The same controller comes back with its lists updated; passing it to
                // searchAndAddFriend continues the chain.
                SearchFriendController controller = (SearchFriendController)object;
                searchAndAddFriend(controller);
            } else {
                Utility.showSnackbar(this, R.string.something_went_wrong, Snackbar.LENGTH_LONG);
                showProgressBar(false);
            }
            break;
        case FirestoreAdapter.SERVICE_REMOVE_FRIEND: // remove friend
            // A null id is reported as a failed removal in onRemoveFriendTask.
            onRemoveFriendTask((String)object);
            break;
        case FirestoreAdapter.SERVICE_GET_JUSTMAPME_USER: // user login
            handleLogin(object);
            break;
        case FirestoreAdapter.SERVICE_GET_MEETING_POINTS: // meeting points loaded
            // Cleared first so a failed first step leaves no list from an earlier load behind.
            mergedListMeetingPointsTMP = null;
            if (object != null) {
                mergedListMeetingPointsTMP = (List<TOMeetingPoint>)object;
                // Second step of the load; its result arrives as
                // SERVICE_GET_MEETING_POINTS_CREATED_BY_USER and is merged into the list kept
                // here.
                FirestoreAdapter.loadMeetingPointsCreatedByUser(this);
            } else {
                Utility.showSnackbar(this, R.string.searchMeetingPointFailed, Snackbar.LENGTH_LONG);
            }
            break;
        case FirestoreAdapter.SERVICE_GET_MEETING_POINTS_CREATED_BY_USER: // meeting points created by user loaded
            if (object != null) {
                List<TOMeetingPoint> nextMeetingPointList = (List<TOMeetingPoint>)object;

                // Merge the current MeetingPointList with the next one
                // only add the createdList if not already in
                if (mergedListMeetingPointsTMP == null || mergedListMeetingPointsTMP.isEmpty()) {
                    // An empty or missing first list is replaced by the user's list itself,
                    // without copying.
                    mergedListMeetingPointsTMP = nextMeetingPointList;
                } else {
                    // We have a meetingPoint list already, so add the created-Meeting-Points
                    // but only IF not already in list (the createLIst is a sublist of meeting point list).
                    Map<String, TOMeetingPoint> map = new HashMap<>();
                    // The public list is indexed by encoded key so each own meeting point is added
                    // only when its key is new: public A, B and own B, C give A, B, C.
                    for (TOMeetingPoint mp : mergedListMeetingPointsTMP) {
                        map.put(mp.getEncodedKey(), mp);
                    }

                    for (TOMeetingPoint mp : nextMeetingPointList) {
                        if (!map.containsKey(mp.getEncodedKey())) {
                            mergedListMeetingPointsTMP.add(mp);
                        }
                    }

                }
            } else {
                Utility.showSnackbar(this, R.string.searchMeetingPointFailed, Snackbar.LENGTH_LONG);
            }

            // Call the successor method in any case
            onMeetingPointSearched(mergedListMeetingPointsTMP);
            // Cleared after use so the next load starts from the first step's result only.
            mergedListMeetingPointsTMP = null;

            break;

        case FirestoreAdapter.SERVICE_GET_LOCATION_DATA: // friend locations loaded
            if (object != null) {
                onSynchronizeFriendLocationDataTask((List<LocationUpdate>)object);
            }
            break;
        case FirestoreAdapter.SERVICE_LOAD_FRIENDS: // persist friends
            if (object != null) {
                List list = (List)object;
                // Friends are written to the local database with the current user, then read back
                // so mFriendList matches what was stored.
                DbLookup.persistFriends(this, list, mJustMapMeUser);
                mFriendList = DbLookup.getFriendsList(this);
                FriendsListFragment friendsListFragment = getFriendFragment();
                if (friendsListFragment != null) {
                    friendsListFragment.updateFriendList();
                }

            } else {
                Utility.showSnackbar(this, R.string.something_went_wrong, Snackbar.LENGTH_LONG);
            }
            break;
        case FirestoreAdapter.SERVICE_UPDATE_JUSTMAPME_USER: // user online status updated
            if (object != null) {
                Log.d(TAG, "DocumentSnapshot successfully updated!");
                // Keeps the user object returned by the write.
                mJustMapMeUser = (JustMapMeUser)object;
            } else {
                Log.w(TAG, "Error writing document");
                Utility.showSnackbar(this, R.string.something_went_wrong, Snackbar.LENGTH_LONG);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Current user record; set by handleLogin and by SERVICE_UPDATE_JUSTMAPME_USER, and handed to
     * the tracking service when it connects.
     */
    private JustMapMeUser mJustMapMeUser;

    private void handleLogin(Object object) {
        if (object != null) {
            // The service gets the user here when it connected before the user loaded.
            mJustMapMeUser = (JustMapMeUser)object;
            if (_service != null) {
                _service.setJustMapMeUser(mJustMapMeUser);
            }
            FirestoreAdapter.loadFriends(this);
        } else {
            // A missing user record closes the main screen.
            MainActivityTabs.this.finish();
        }
    }

    /**
     * Public with a View parameter so a layout can use it as an onClick handler; showMapTab passes
     * null.
     */
    public void onMeetingPointListEmptyClick(View view) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(TAB_MAP);
        }
    }

   @Override
   public void showMapTab() {
      onMeetingPointListEmptyClick(null);
   }

    /**
     * Same pattern: a click on the empty friends list starts the add-friend flow.
     */
    public void onFriendListEmptyClick(View view) {
        addFriend();
    }

    private String currUsername;
    private String mInputText;

    private void handleMyLocation() {

        FusedLocationProviderClient fusedLocationClient = null;
        String[] permissions = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
        boolean hasLocationPermission = HelperPermission.checkPermissions(this, permissions, Activities.REQUEST_FINE_LOCATION);
        // Final so the success listener below can use it.
        final MapFriendsFragment fragment = getMapFragment();

        if (hasLocationPermission) {
            if (fragment != null) {
                // Clears the friend selection before centering on the user's own position.
                fragment.setSelecedFriend(null);
            }

            if (!GpsUtility.isGpsActivated(this)) {
                startGpsDiabledDialog();
                return;
            }

            // Checked again right before getLastLocation, which needs one of the location
            // permissions at call time.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED) {
                fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
                // The last known location can be null when no fix exists yet; then only the tab
                // switches.
                fusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null && fragment != null) {
                            fragment.animateToLocation(location.getLatitude(), location
                                    .getLongitude(),true);
                        }
                        if (mViewPager != null) {
                            mViewPager.setCurrentItem(TAB_MAP);
                        }
                    }

                });
            }
        }
    }

    /**
     * A positive answer opens the GPS settings through onGenericDialogPositiveClick, which matches
     * the tag GPS_DISABLED_DIALOG.
     */
    private void startGpsDiabledDialog() {
        DialogFragment dialogFragment = GenericDialog.newInstance(R.string.gpsDisabled,
                R.string.alertdialogGpsDisabled, R.string.ok, R.string.cancel);
        dialogFragment.show(getSupportFragmentManager(), GPS_DISABLED_DIALOG);
    }

    private void startAutocompleteActivity() {

        try {
            // Initializes the Places SDK lazily with the API key from the manifest's meta-data; it
            // stays initialized for later calls.
            if (!Places.isInitialized()) {
                ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                Bundle aBundle = ai.metaData;
                String apiKey = aBundle.getString("com.google.android.geo.API_KEY");
                Places.initialize(getApplicationContext(), apiKey);
            }
            // The result intent carries only these fields; onActivityResult reads the position
            // from LAT_LNG.
            List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG);



            Intent intent = new Autocomplete.IntentBuilder(
                    AutocompleteActivityMode.OVERLAY, fields)
                    .build(this);
            startActivityForResult(intent, Activities.PLACE_AUTOCOMPLETE_REQUEST_CODE);
        } catch (Exception e) {
            Log.e(TAG, "Name not found ANdroid Manifest");
            Utility.showMessage(this, R.string.something_went_wrong);
        }

    }

    private void startHelpActivity() {
        Intent intent = new Intent(this, InfoActivity.class);
        startActivityForResult(intent, Activities.ACTIVITY_INFO);
    }

    private void startProfileActivity() {
        Intent activity = new Intent(this, SetUserDataLiveTrackingActivity.class);
        startActivityForResult(activity, Activities.ACTIVITY_EDIT_PROFILE);
        // Cleared right after launching, so the profile screen is offered only once.
        SettingsFragment.persistShowProfileActivity(this, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only the first grant result is checked; for the location request with fine denied and
        // coarse granted, this branch does nothing.
        switch (requestCode) {
        case Activities.REQUEST_FINE_LOCATION: {
            // user granted the permission
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                MapFriendsFragment fragment = getMapFragment();
                if (fragment != null) {
                    fragment.setMyLocationEnabled();
                } else {
                    // Without a map page the grant cannot be applied, so the screen closes after a
                    // message.
                    Utility.showMessage(this, R.string.something_went_wrong);
                    finish();
                }
            }
        }
        break;
        case Activities.REQUEST_READ_CONTACT:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Retries the add-friend flow, which now passes the permission check and opens the
                // contact picker.
                addFriend();
            }

            break;

        }
    }

    /**
     * Returns the foreground flag of the first running service whose class name matches, and false
     * when none matches; since API level 26 getRunningServices lists only the caller's own
     * services.
     */
    public static boolean isServiceRunningInForeground(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return service.foreground;
            }
        }
        return false;
    }

    @Override
    public void onGenericDialogPositiveClick(DialogFragment dialog) {

        // The dialog's tag tells which question was answered.
        String id = dialog.getTag();

        Log.d(TAG, "ID = " + id);
        if (GPS_DISABLED_DIALOG.equals(id)) {
            Activities.startGpsSettings(this);
        } else if (INVITE_FRIEND_TO_APP.equals(id)) {
            startActivity(Intent.createChooser(Utility.getDefaultShareIntent(this),
                    getResources().getText(R.string.menue_share)));
        }

    }

    /**
     * Neither dialog needs an action on a negative answer.
     */
    @Override
    public void onGenericDialogNegativeClick(DialogFragment dialog) {

    }

    // Get my location Updates

    private Handler locationUpdateHandler = new Handler();
    /**
     * Set by startGettingLocationUpdates and cleared by stopGettingLocationUpdates; the runnable
     * checks it before touching the map.
     */
    private boolean doUpdates = false;

    /**
     * Cached map page, filled lazily by the location runnable while it is null.
     */
    private MapFriendsFragment mapFragment = getMapFragment();

    /**
     * Start the update runnable, either immediately or after the update interval (at most one minute).
     */
    private void startGettingLocationUpdates(boolean delayed) {
        // Set before posting so the run sees updates enabled.
        doUpdates = true;
        // Remove possible running callbacks and add a new one
        locationUpdateHandler.removeCallbacks(locationUpdateRunnable);

        if (delayed) { // Update after interval

            // A 90000 ms preference is cut to 60000, while 5000 stays as it is.
            if (mUpdateInterval > 60000) {
                mUpdateInterval = 60000;
            }

            locationUpdateHandler.postDelayed(locationUpdateRunnable, mUpdateInterval);
        } else {
            locationUpdateHandler.post(locationUpdateRunnable);
        }
    }

    private void stopGettingLocationUpdates() {
        // Clears the flag as well as the queue, so a run that is already executing skips its map
        // work.
        doUpdates = false;
        locationUpdateHandler.removeCallbacks(locationUpdateRunnable);
    }

    /**
     * Runs on the main thread through locationUpdateHandler and re-posts itself only while the map
     * is not ready; after the first successful run, location and meeting-point updates reach the
     * map through onSynchronizeFriendLocationDataTask and onMeetingPointSearched.
     */
    private Runnable locationUpdateRunnable = new Runnable() {

        public synchronized void run() {

            try {
                if (mapFragment == null) {
                    mapFragment = getMapFragment();
                }
                // We wait until the map is ready
                if (mapFragment == null || !mapFragment.isMapReady()) {
                    // Posts without delay, so the check repeats on the next pass of the main loop
                    // until the map is ready.
                    startGettingLocationUpdates(false);
                    return;
                }

                if (doUpdates && screenOn) {
                    // Meeting points go to the map once per load; reloadData resets the flag.
                    if (!meetingPointSearched) {
                        meetingPointSearched = true;
                        MapFriendsFragment fragment = getMapFragment();
                        if (fragment != null) {
                            fragment.updateMeetingPoints(mMeetingPointList);
                        }
                    }
                    if (isFirstCall) {
                        // The first draw gets the whole merged list with the first-load flag set;
                        // clearing isFirstCall lets later location batches update the map
                        // directly.
                        mapFragment.updateMap(listChangedComplete, true);
                        isFirstCall = false;
                    }
                }
            } catch (Exception e) {
                // Any exception from the fragments is logged, and the runnable is not posted
                // again.
                Log.e(TAG, "Failed to show the meeting points or locations on the map", e);
            }

        }
    };

    private boolean checkGooglePlayServicesAvailable() {
        // SUCCESS is the only result that counts as available.
        final int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        }

        if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
            // show dialog for possible solution

            Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(this, resultCode,
                    Activities.REQUEST_CODE_RECOVER_PLAY_SERVICES);
            // The user's answer returns through onActivityResult with
            // REQUEST_CODE_RECOVER_PLAY_SERVICES, where canceling closes the screen.
            errorDialog.show();
        } else {
            String errorText = this.getString(R.string.play_service_not_available);
            Log.e(TAG, errorText);
            Utility.showMessage(this, R.string.play_service_not_available);
            finish();
        }
        return false;
    }

    public void onRemoveFriendTask(String friendId) {

        // A non-null id means the removal succeeded, so only the list needs refreshing; the
        // progress dialog from removeFriend is hidden either way.
        if (friendId != null) {
            updateFriendList();

        } else {
            Utility.showSnackbar(this, R.string.remove_friend_failed, Snackbar.LENGTH_LONG);
        }
        showProgressBar(false);

    }

    private void updateFriendList() {

        FriendsListFragment f = getFriendFragment();
        if (f != null) {
            f.updateFriendList();

        }
    }

    private void showProgressBar(boolean display) {
        // Each show creates a new indeterminate dialog and replaces the reference; a hide
        // dismisses only the last one.
        if (display) {
            progress = ProgressDialog.show(this, this.getString(R.string.app_name),
                    this.getString(R.string.please_wait), true);
        } else if (progress != null) {
            progress.dismiss();
        }

    }

    /**
     * Latest known location per friend uid, built by merging each incoming batch; friend selection
     * from the list or the submenu reads it.
     */
    private List<LocationUpdate> mCurrLocationList = new ArrayList<>();

    public void onSynchronizeFriendLocationDataTask(List<LocationUpdate> list) {

        if (list == null) {
            return;
        }

        // An empty merged list means no batch has arrived yet, so the map treats this batch as the
        // first load.
        boolean firstLoad = listChangedComplete.isEmpty();

        // Incoming entries come first; each older entry is then appended only when its uid is not
        // in this batch, so current A1, B1 and incoming B2, C1 give B2, C1, A1.
        listChangedComplete.clear();
        listChangedComplete.addAll(list);

        setIdsTmp.clear();

        for (LocationUpdate loc : list) {
            setIdsTmp.add(loc.getUid());
        }

        // We have to search for each received location in the currList and override it if necessary
        for (LocationUpdate loc : mCurrLocationList) {
            if (setIdsTmp.contains(loc.getUid())) {
                continue;
            }
            listChangedComplete.add(loc);
        }

        // The merged result becomes the new current list; both lists then hold the same entries.
        mCurrLocationList.clear();
        mCurrLocationList.addAll(listChangedComplete);

        MapFriendsFragment mf = getMapFragment();
        // Until the runnable's first draw, batches only accumulate and the map gets the full list
        // at that draw; after it, only the incoming batch is sent.
        if (mf != null && !isFirstCall) {
            mf.updateMap(list, firstLoad);
        }
        FriendsListFragment friendsFragment = getFriendFragment();
        if (friendsFragment != null) {
            // The friends list receives only the incoming batch.
            friendsFragment.updateFriendStatus(list);
        }
    }

    /**
     * Scratch collections reused across batches; listChangedComplete also carries the full merged
     * list to the runnable's first map draw.
     */
    private List<LocationUpdate> listChangedComplete = new ArrayList<> ();
    private Set<String> setIdsTmp = new HashSet<>();

    private MapFriendsFragment getMapFragment() {

        // Null while the pager has not created that page.
        String tag = makeFragmentName(R.id.pager, TAB_MAP);

        return (MapFriendsFragment)getSupportFragmentManager().findFragmentByTag(tag);
    }

    private FriendsListFragment getFriendFragment() {

        String tag = makeFragmentName(R.id.pager, TAB_FRIENDS);

        return (FriendsListFragment)getSupportFragmentManager().findFragmentByTag(tag);
    }

    private MeetingPointListFragment getMeetingPointFragment() {

        String tag = makeFragmentName(R.id.pager, TAB_MEETING_POINTS);

        return (MeetingPointListFragment)getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Disposed in onDestroy; dispose throws while an asynchronous billing call runs.
     */
    private IabHelper mHelper;
    private FirebaseAnalytics mFirebaseAnalytics;

    IabBroadcastReceiver mBroadcastReceiver;

    /**
     * Removes the friend with the given id from the user's friend list.
     *
     * @param friendId
     */
    private void removeFriend(String friendId) {

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, AnalyticsApplication.CATEGORY_FRIENDS);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, AnalyticsApplication.ACTION_REMOVE);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.JOIN_GROUP, bundle);

        // Analytics is logged even when the id is empty. In that case no dialog appears and
        // nothing is removed. The result arrives as onCompleteService case 3.
        if (friendId != null && friendId.length() > 0) {
            showProgressBar(true);
            // The result comes back as SERVICE_REMOVE_FRIEND and goes to onRemoveFriendTask, which
            // hides the progress dialog.
            FirestoreAdapter.removeFriend(this, this, friendId);
        }
    }

    @Override
    public void OnFriendSelected(String uid) {

        // Null entries and a null uid are skipped, so a null uid always ends in the no-location
        // snackbar.
        for (LocationUpdate loc : mCurrLocationList) {
            if (loc == null || uid == null) {
                continue;
            }

            if (uid.equals(loc.getUid())) {
                MapFriendsFragment fragment = getMapFragment();
                // Without a map page the search goes on, and if nothing else matches the snackbar
                // below still appears.
                if (fragment != null) {
                    mViewPager.setCurrentItem(TAB_MAP);
                    fragment.updateSelectedFriend(loc);
                    return;
                }
            }
        }
        // We didn't find a friend
        Utility.showSnackbar(this, R.string.no_location, Snackbar.LENGTH_LONG);

    }

    /**
     * Called when the user selects a friend for removal from his/her list. Presents the user a confirmation
     * dialog.
     */
    @Override
    public void OnFriendRemoved(final String uid) {

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityTabs.this);
        builder.setTitle(R.string.discard_friend_question);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // uid is final so this listener can still read it after the method returns.
                removeFriend(uid);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            // Cancel only closes the dialog.
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void OnMeetingPointSelected(String description, LatLng pos) {
        MapFriendsFragment fragment = getMapFragment();
        if (fragment != null) {
            mViewPager.setCurrentItem(TAB_MAP);
            // pos must not be null; the tab switches before the camera moves.
            fragment.animateToMeetingPoint(description, pos.latitude, pos.longitude);
        }
    }

    public void onMeetingPointDeleted(boolean success, TOMeetingPoint dto) {

        // A failed delete leaves the list, the tab and the map unchanged.
        if (success) {
            // Removed by equals from the shared list, then by encoded key from the list tab and as
            // an object from the map.
            mMeetingPointList.remove(dto);
            MeetingPointListFragment meetingPointListFragment = getMeetingPointFragment();
            if (meetingPointListFragment != null) {
                meetingPointListFragment.removeMeetingPoint(dto.getEncodedKey());
            }
            MapFriendsFragment mapFragment = getMapFragment();
            if (mapFragment != null) {
                mapFragment.removeMeetingPoint(dto);
            }

        }
    }

    /**
     * Called when the user selects a meetingPoint for removal. Presents the user a confirmation dialog.
     */
    @Override
    public void OnRemoveMeetingPoint(final String meetingPointId) {

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityTabs.this);
        builder.setTitle(R.string.discard_mp_question);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Deletion starts only after OK; Cancel only closes the dialog.
                removeMeetingPoint(meetingPointId);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void removeMeetingPoint(String encodedKey) {

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, AnalyticsApplication.CATEGORY_HANGOUTS);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, AnalyticsApplication.ACTION_DELETE);
        mFirebaseAnalytics.logEvent("MeetingPoints", bundle);

        // Only the first entry with a matching key is deleted; when none matches, nothing is sent
        // to Firestore.
        for (TOMeetingPoint meetingPointDto : mMeetingPointList) {
            if (meetingPointDto.getEncodedKey().equals(encodedKey)) {
                deleteMeetingPoint(meetingPointDto);
                break;
            }
        }
    }

    private void deleteMeetingPoint(TOMeetingPoint dto) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // Deletes the document named by the encoded key in the meetingPoints collection; the
        // success or failure listener then updates the screen through onMeetingPointDeleted.
        db.collection("meetingPoints").document(dto.getEncodedKey()).delete().addOnSuccessListener(
                new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void v) {

                        Log.d(TAG, "MeetingPoint successfully deleted!");
                        onMeetingPointDeleted(true, dto);

                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.w(TAG, "Error deleting MeetingPoint", e);
                onMeetingPointDeleted(false, dto);

            }
        });
    }

    @Override
    public void updateMeetingPointList(TOMeetingPoint meetingpointDto) {
        // A null argument skips the add and only refreshes the list tab.
        if (meetingpointDto != null) {
            mMeetingPointList.add(meetingpointDto);
        }
        MeetingPointListFragment meetingPointListFragment = getMeetingPointFragment();
        // Only a visible list tab is refreshed, and it receives the whole current list.
        if (meetingPointListFragment != null && meetingPointListFragment.isVisible()) {
            meetingPointListFragment.addMeetingPointList(getMeetingPointList());
        }
    }

    private void onMeetingPointSearched(List<TOMeetingPoint> response) {
        // A null response keeps the previous meeting points.
        if (response != null) {
            // Replaces the reference without copying, so later adds and removes change the merged
            // list itself.
            mMeetingPointList = response;

            MapFriendsFragment mapFragment = getMapFragment();
            if (mapFragment != null) {
                mapFragment.updateMeetingPoints(mMeetingPointList);
            }

            // Passing null refreshes the list tab with the new list without adding anything.
            updateMeetingPointList(null);
        }
    }

    @Override
    public List<TOMeetingPoint> getMeetingPointList() {
        return mMeetingPointList;
    }

    @Override
    public Location getLastKnownLocation() {

        MapFriendsFragment fragment = getMapFragment();
        if (fragment != null) {
            // Null when the map page does not exist.
            return fragment.getLastKnowLocation();
        }
        return null;
    }

    private String getCurrentScreenName() {
        int selectedTab = mViewPager.getCurrentItem();
        String selectedTabName = null;
        // An index outside the three tabs leaves the name null, which sendScreenName logs as
        // "Screen~null".
        switch (selectedTab) {
        case TAB_MAP:
            selectedTabName = "TAB_MAP";
            break;
        case TAB_FRIENDS:
            selectedTabName = "TAB_FRIENDS";
            break;
        case TAB_MEETING_POINTS:
            selectedTabName = "TAB_MEETING_POINTS";
            break;
        }
        return selectedTabName;
    }

    private void sendScreenName() {
        String currentScreenName = getCurrentScreenName();
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Screen~" + currentScreenName);
        // Logs the tab as a VIEW_ITEM event with category "screen".
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }

}
