/*
 * Exercises adding friends from a picked contact, the friends tab and friends' positions on the
 * map, all from the home screen that TestApp opens. pickContact walks the add-friend flow: a
 * permission request, the contact picker, then the Emails cursor answering the address query.
 * homeWithFriends signs two users in first so that their user documents exist, then opens home as
 * a third user who adds both. position writes a LocationUpdate the way a friend's tracking service
 * would. marker, rowText and contextItem read or drive the resulting map markers, list rows and
 * row menus. Two tests call Utility's online and distance helpers directly.
 */
package com.zalralin.justmapme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.zalralin.justmapme.adapter.AddFriendListItem;
import com.zalralin.justmapme.common.DbLookup;
import com.zalralin.justmapme.common.Utility;
import com.zalralin.justmapme.firestore.model.JustMapMeUser;
import com.zalralin.justmapme.firestore.model.LocationUpdate;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 4, 5 and 7: add a friend from the contacts, the friends tab, friends' live positions. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    /** The picked contact's e-mail addresses. */
    private static class Emails extends BaseCursor {
        private final String[] mEmails;
        /**
         * Starts before the first row, so the first moveToNext lands on row 0, or returns false at
         * once when there are no addresses.
         */
        private int mRow = -1;

        Emails(String... emails) {
            mEmails = emails;
        }

        @Override
        public boolean moveToNext() {
            return ++mRow < mEmails.length;
        }

        @Override
        public int getColumnIndex(String column) {
            // Only the address column exists, at index 0; any other column is reported as missing.
            return Email.DATA.equals(column) ? 0 : -1;
        }

        @Override
        public String getString(int column) {
            // The column is ignored, because the only column is the address.
            return mEmails[mRow];
        }

        /**
         * Closing does nothing, so the code under test can close the cursor after its query.
         */
        @Override
        public void close() {
        }
    }

    /**
     * Home screen of the user who adds the friends; mBen and mCarl hold the uids of the two users
     * found through the contact.
     */
    private MainActivityTabs mHome;
    private String mBen;
    private String mCarl;

    @Before
    public void startPicasso() {
        TestApp.startPicasso();
    }

    /** Taps "add friend", grants the contacts permissions and picks a contact with these addresses. */
    private void pickContact(String... emails) {
        mHome.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add_friend));
        // All requested permissions are granted on the shadow application and reported back as
        // granted (0 is PERMISSION_GRANTED), with one result for each of the two permissions
        // expected.
        ShadowActivity.PermissionsRequest request = shadowOf(mHome).getLastRequestedPermission();
        shadowOf(mHome.getApplication()).grantPermissions(request.requestedPermissions);
        mHome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {0, 0});
        ShadowActivity.IntentForResult picker = shadowOf(mHome).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        shadowOf(mHome.getContentResolver()).setCursor(Email.CONTENT_URI, new Emails(emails));
        // -1 is RESULT_OK; the contact id in the URI only has to be well formed, since the Emails
        // cursor answers any query on Email.CONTENT_URI.
        shadowOf(mHome).receiveResult(picker.intent, -1,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        TestApp.idle();
    }

    /** Ben and Carl use the app; Anna adds both from one contact of hers. */
    private void homeWithFriends() {
        // Both friends sign in before home opens, so their user documents exist when the contact's
        // addresses are looked up.
        TestApp.signIn("ben@gmail.com", "Ben");
        mBen = FirebaseAuth.getInstance().getCurrentUser().getUid();
        TestApp.signIn("carl@example.com", "Carl");
        mCarl = FirebaseAuth.getInstance().getCurrentUser().getUid();
        mHome = TestApp.openHome("anna@example.com", "Anna");
        // The first address differs from that friend's sign-in address in case and in the
        // googlemail domain, yet addFoundFriendsOneAddressAtATime expects that friend to be found.
        pickContact("Ben@googlemail.com", "carl@example.com");
    }

    private ListView friendsList() {
        // The friends list is the second tab, index 1.
        return ((FriendsListFragment) TestApp.tab(mHome, 1)).getListView();
    }

    private String rowText(int position, int id) {
        // Reads a child view that has been laid out, so position counts from the first visible
        // row.
        return ((TextView) friendsList().getChildAt(position).findViewById(id)).getText().toString();
    }

    private static JustMapMeUser user(String uid) {
        return TestApp.document("justMapMeUsers", uid).toObject(JustMapMeUser.class);
    }

    private static String me() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** The friend's tracking service uploads a position for the signed-in user. */
    private static void position(String uid, String name, double latitude, double longitude) {
        LocationUpdate update = new LocationUpdate();
        update.setUid(uid);
        update.setName(name);
        update.setLatitude(latitude);
        update.setLongitude(longitude);
        update.setTime(System.currentTimeMillis());
        // The filter list names the signed-in user, so the update is meant for them, and the
        // current time keeps the friend online.
        update.setFilterUserIdList(Arrays.asList(me()));
        FirebaseFirestore.getInstance().collection("locationData").document(uid).set(update);
        TestApp.idle();
    }

    private Marker marker(String uid) {
        // markerList is a private map in the map fragment, from a friend's uid to their marker;
        // null means no marker yet.
        return ReflectionHelpers.<Map<String, Marker>>getField(TestApp.mapFragment(mHome), "markerList").get(uid);
    }

    /** Taps the friend's row and picks the item in the context menu that opens. */
    private void contextItem(int position, int itemId) {
        friendsList().performItemClick(friendsList().getChildAt(position), position, position);
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < menu.getCount(); i++) {
            // Menu items are matched by id, not by position, so their order in the dialog does not
            // matter.
            if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == itemId) {
                shadowOf(menu).performItemClick(i);
            }
        }
        TestApp.idle();
    }

    private void discardConfirmed(int position) {
        contextItem(position, R.id.discardFriend);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
    }

    @Test
    public void addFoundFriendsOneAddressAtATime() {
        homeWithFriends();
        assertTrue(user(mBen).getIsFriendOfList().contains(me()));
        assertTrue(user(mCarl).getIsFriendOfList().contains(me()));
        assertEquals(2, friendsList().getCount());
        assertEquals("Ben", rowText(0, R.id.friend_name));
        // No position was uploaded, so the first row shows offline.
        assertEquals(mHome.getString(R.string.offline), rowText(0, R.id.online_status_text));
    }

    @Test
    public void nobodyFoundOffersInviteWhoseYesOpensShareChooser() {
        mHome = TestApp.openHome("anna@example.com", "Anna");
        mHome.findViewById(R.id.fab).performClick();
        // The only address belongs to nobody who signed in, so no one is found and an invite
        // dialog appears.
        pickContact("carl@example.com");

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        Intent chooser = shadowOf(mHome).getNextStartedActivity();
        // The chooser wraps an ACTION_SEND intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void contactWithoutEmailAsksForOne() {
        mHome = TestApp.openHome("anna@example.com", "Anna");
        // A contact with no addresses ends with a snackbar and adds no friend.
        pickContact();
        assertEquals(mHome.getString(R.string.email_or_phone_required), TestApp.snackbarText(mHome));
        assertTrue(DbLookup.getFriendsList(mHome).isEmpty());
    }

    @Test
    public void selectedMarkerColourReachesFirestoreRowAndMapMarker() throws Exception {
        homeWithFriends();
        position(mBen, "Ben", 48.0, 11.0);
        contextItem(0, R.id.select_marker_id);
        ShadowActivity.IntentForResult select = shadowOf(mHome).getNextStartedActivityForResult();
        SelectMarkerActivity picker = Robolectric.buildActivity(SelectMarkerActivity.class, select.intent).setup().get();
        GridView grid = picker.findViewById(R.id.select_marker_grid_view);
        // Grid position 8 is the red marker; the clicked view is taken from the adapter so the
        // click has a real view.
        grid.performItemClick(grid.getAdapter().getView(8, null, grid), 8, 0); // red
        TestApp.idle();
        // The picker's result code is passed back to home, which applies the choice.
        shadowOf(mHome).receiveResult(select.intent, shadowOf(picker).getResultCode(), null);
        TestApp.idle();

        // The adder's user document stores the friend's uid followed by the type as two digits, so
        // 8 becomes 08.
        assertEquals(Arrays.asList(mBen + "08"), user(me()).getMarkerTypes());
        assertEquals(8, DbLookup.getFriendById(mHome, mBen).getMarkerType());
        assertEquals(8, ((AddFriendListItem) friendsList().getItemAtPosition(0)).getMarkerType());
        BitmapDescriptor icon = ReflectionHelpers.getField(marker(mBen), "mIcon");
        // The map marker's icon resource, read through reflection, must be the red ball.
        assertEquals(R.drawable.map_marker_ball_red, (int) ReflectionHelpers.getField(icon, "mResourceId"));
    }

    @Test
    public void followSwitchAndDiscardWithConfirmation() {
        homeWithFriends();
        ((Switch) friendsList().getChildAt(1).findViewById(R.id.switch_live_tracking)).setChecked(false);
        // Turning off the second row's follow switch is reported by snackbar and clears that
        // friend's local allow-follow flag.
        assertEquals("Carl " + mHome.getString(R.string.live_tracking_disabled), TestApp.snackbarText(mHome));
        assertFalse(DbLookup.getFriendById(mHome, mCarl).isAllowFollowMode());

        discardConfirmed(0);
        // Discarding the first row removes the adder from that user's isFriendOfList and the
        // friend from the local database.
        assertFalse(user(mBen).getIsFriendOfList().contains(me()));
        assertNull(DbLookup.getFriendById(mHome, mBen));
        assertEquals(1, friendsList().getCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Carl has deleted his account meanwhile: removing him fails, and the progress dialog closes
        FirebaseFirestore.getInstance().collection("justMapMeUsers").document(mCarl).delete();
        discardConfirmed(0);
        // With the friend's user document gone, the removal fails.
        assertEquals(mHome.getString(R.string.remove_friend_failed), TestApp.snackbarText(mHome));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void friendsPositionReachesMapAndMovesRowUp() throws Exception {
        homeWithFriends();
        shadowOf(mHome.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.0);
        here.setLongitude(11.0);
        // The own position lies 0.01 degrees of latitude south of the friend's.
        shadowOf((LocationManager) mHome.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        position(mCarl, "Carl", 48.01, 11.0);

        assertEquals(48.01, marker(mCarl).getPosition().latitude, 1e-9);
        // 0.01 degrees of latitude is about 1.11 km, shown with one decimal as 1.1km in the marker
        // title and in the row.
        assertEquals("Carl (1.1km away)", marker(mCarl).getTitle());
        // The friend with a live position moves from the second row to the first.
        assertEquals("Carl", rowText(0, R.id.friend_name));
        assertTrue(rowText(0, R.id.online_status_text).startsWith(mHome.getString(R.string.online)));
        assertEquals("1.1km away", rowText(0, R.id.distanceTo));
    }

    @Test
    public void bottomMenuFriendItemCentresMapOnThatFriend() throws Exception {
        homeWithFriends();
        position(mBen, "Ben", 48.0, 11.0);
        position(mCarl, "Carl", 52.5, 13.4);

        // friend items get ids from 2000 in name order
        assertTrue(((Toolbar) mHome.findViewById(R.id.toolbar_bottom)).getMenu().performIdentifierAction(2000, 0));
        TestApp.idle();
        // The camera centres on that friend's latitude and opens their info window.
        assertEquals(48.0, TestApp.mapFragment(mHome)._googleMap.getCameraPosition().target.latitude, 1e-6);
        assertTrue(marker(mBen).isInfoWindowShown());
    }

    @Test
    public void onlineMeansFlagSetAndTimeToday() {
        long now = System.currentTimeMillis();
        assertTrue(Utility.isOnline(true, now));
        // A cleared flag, or a time two days back, makes a friend offline.
        assertFalse(Utility.isOnline(false, now) || Utility.isOnline(true, now - 2 * 86_400_000L));
    }

    @Test
    public void distanceTextInMetresThenKilometres() {
        Context context = RuntimeEnvironment.getApplication();
        // 999.4 is shown in whole metres, 1234 in kilometres with one decimal, and a negative
        // distance gives no text.
        assertEquals("999m away", Utility.formatDistance(999.4, context));
        assertEquals("1.2km away", Utility.formatDistance(1234, context));
        assertNull(Utility.formatDistance(-1, context));
    }
}
