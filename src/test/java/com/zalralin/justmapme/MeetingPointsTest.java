/*
 * Exercises meeting points on the map, in the third tab and through place search. It stores points
 * and users directly in the meetingPoints and justMapMeUsers collections, then opens home as one
 * of the users. Helpers split the flow: editorFor() and search() capture the request intent that
 * home started for result into mRequest, and save() and the tests deliver the child screen's
 * result back under that same intent. Geocoding is never run by Robolectric on its own, so
 * runGeocoding() calls the service's onHandleIntent on the test thread after a screen has
 * requested an address. TestGeocoder's addresses are static, so setUp empties them before every
 * test. idle() is called after each step that posts work, so that work has run before the next
 * check.
 */
package com.zalralin.justmapme;

import static com.zalralin.justmapme.TestApp.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.net.Uri;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.zalralin.justmapme.adapter.MeetingPointListItem;
import com.zalralin.justmapme.common.Utility;
import com.zalralin.justmapme.firestore.model.JustMapMeUser;
import com.zalralin.justmapme.firestore.model.TOMeetingPoint;
import com.zalralin.justmapme.geocoding.FetchAddressIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** Jobs 9 and 10b: meeting points on the map and in their tab, and the place search. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestGeocoder.class)
public class MeetingPointsTest {

    /**
     * uid() signs in to get an id, so building these fields also signs both users in; each test
     * then opens home for the user it needs.
     */
    private final String mAnna = uid("anna@example.com");
    private final String mBert = uid("bert@example.com");
    /**
     * 86,400,000 ms is 24 hours from now.
     */
    private final long mTomorrow = System.currentTimeMillis() + 86400000L;
    /**
     * Set by editorFor() and search(), and passed back with each result so home pairs the result
     * with the request it made.
     */
    private Intent mRequest;

    @Before
    public void setUp() {
        TestApp.startPicasso();
        // Robolectric runs no @Resetter of a test's own shadow
        TestGeocoder.setAddresses(new ArrayList<Address>());
        // Every test starts with this user listed as a friend of mAnna.
        friendOf("Bert", "bert@example.com");
    }

    private static String uid(String email) {
        // Signs in with the name "x" and returns that user's id; the tests compare ids across
        // users, so the id must stay the same for an email.
        return FirebaseAuth.getInstance().signIn(email, "x").getUid();
    }

    /** A user who has Anna among his friends, as his own app stores him. */
    private void friendOf(String name, String email) {
        JustMapMeUser user = new JustMapMeUser();
        user.setUsername(name);
        user.setIsFriendOfList(Arrays.asList(mAnna));
        FirebaseFirestore.getInstance().collection("justMapMeUsers").document(uid(email)).set(user);
        // Idles so the write has completed before a screen reads the collection.
        idle();
    }

    private static void point(String id, String creator, String description, long date, String address, String... participants) {
        TOMeetingPoint mp = new TOMeetingPoint();
        mp.setCreatorId(creator);
        mp.setDescription(description);
        mp.setDate(date);
        mp.setAddress(address);
        // All points sit at 48.2, 16.37, the coordinates the share test expects in the maps link.
        mp.setLatitude(48.2);
        mp.setLongitude(16.37);
        // With no participants given, the list is empty.
        mp.setListParticipantIds(Arrays.asList(participants));
        FirebaseFirestore.getInstance().collection("meetingPoints").document(id).set(mp);
        idle();
    }

    private static Address address(String line, double lat) {
        Address address = new Address(Locale.ROOT);
        address.setAddressLine(0, line);
        address.setLatitude(lat);
        address.setLongitude(16.0);
        return address;
    }

    /** Runs the latest started service, the geocoding request, on this thread: Robolectric's ResultReceiver answers there. */
    private static void runGeocoding() {
        Intent request = null;
        // Drains every started service intent and keeps the last one, so older geocoding requests
        // are not run later by mistake.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            request = i;
        }
        // onHandleIntent is protected, so it is called by reflection on a created service built
        // from the same intent.
        ReflectionHelpers.callInstanceMethod(Robolectric.buildService(FetchAddressIntentService.class, request).create().get(),
                "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, request));
        idle();
    }

    private static ViewGroup mapView(MainActivityTabs home) {
        return (ViewGroup) TestApp.mapFragment(home).getChildFragmentManager().findFragmentByTag("MAPTAG").getView();
    }

    private static List<Marker> markers(MainActivityTabs home) {
        // The markers the app added, read from a private field of the map object.
        return ReflectionHelpers.getField(TestApp.mapFragment(home)._googleMap, "mMarkers");
    }

    private static ListView list(MainActivityTabs home) {
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2);
        idle();
        return ((ListFragment) TestApp.tab(home, 2)).getListView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void contextMenu(Activity activity, int position, int itemId) {
        // The menu info carries the row position with no view and id 0. The anonymous RoboMenuItem
        // returns it, so the activity's context-menu handling sees which row was long-pressed.
        final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, 0);
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        idle();
    }

    private ActivityController<CreateMeetingPointActivity> editorFor(Activity caller) {
        // Must follow directly on the action that opened the editor, because it takes the next
        // intent started for result.
        mRequest = shadowOf(caller).getNextStartedActivityForResult().intent;
        ActivityController<CreateMeetingPointActivity> editor = Robolectric.buildActivity(CreateMeetingPointActivity.class, mRequest).setup();
        idle();
        return editor;
    }

    private static void pickFriend(Activity editor, String name) {
        editor.findViewById(R.id.lbl_add_friend).performClick();
        // The first entry of the friend picker is "All". Every entry whose label equals name is
        // clicked, so "All" clicks index 0.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("All", items.getItemAtPosition(0));
        for (int i = 0; i < items.getCount(); i++) {
            if (name.equals(items.getItemAtPosition(i))) {
                items.performItemClick(null, i, i);
            }
        }
    }

    private static void pickDay(Activity editor, int days) {
        editor.findViewById(R.id.txt_time).performClick();
        // days counts from today, so -1 picks yesterday.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        ok();
        ok();
    }

    private void save(Activity editor, MainActivityTabs home) {
        // The editor's result is delivered to home under mRequest, just as the editor finishing
        // would deliver it.
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        idle();
        shadowOf(home).receiveResult(mRequest, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle();
    }

    @Test
    public void longPressCreatesPointForCreatorAndParticipants() {
        // Adds a second friend, so the participant picker offers more than one name.
        friendOf("Aaron", "aaron@example.com");
        TestGeocoder.setAddresses(Arrays.asList(address("Stephansplatz 1", 48.2)));
        MainActivityTabs home = TestApp.openHome("anna@example.com", "Anna");
        // Tapping the empty list view switches the pager back to the map tab 0.
        list(home).getEmptyView().performClick();
        assertEquals(0, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());

        // A long press on the map opens the editor for result.
        mapView(home).performLongClick();
        ActivityController<CreateMeetingPointActivity> controller = editorFor(home);
        Activity editor = controller.get();
        // The editor asked for the address of the pressed point, and running the request fills in
        // the first geocoded line.
        runGeocoding();
        assertEquals("Stephansplatz 1", text(editor.getWindow().getDecorView(), R.id.txt_address));
        // Saving with no description is refused with a snackbar.
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        assertEquals(editor.getString(R.string.empty_description), TestApp.snackbarText(editor));
        ((EditText) editor.findViewById(R.id.txt_description)).setText("Let's meet");
        // A date in the past is refused as well.
        pickDay(editor, -1);
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        assertEquals(editor.getString(R.string.invalid_date), TestApp.snackbarText(editor));
        pickDay(editor, 1);
        editor.findViewById(R.id.button_icon_picker).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        Activity icons = Robolectric.buildActivity(SelectMeetingPointMarkerActivity.class, pick).setup().get();
        GridView grid = icons.findViewById(R.id.select_marker_grid_view);
        // The icon picker offers 111 icons; position 5 is chosen, and the stored icon type is
        // checked against it later.
        assertEquals(111, grid.getCount());
        grid.performItemClick(null, 5, 5);
        shadowOf(editor).receiveResult(pick, shadowOf(icons).getResultCode(), shadowOf(icons).getResultIntent());
        ListView participants = editor.findViewById(android.R.id.list);
        // Picking the added friend gives one participant; "All" then adds the remaining friend,
        // for two. Item 0 on row 0 leaves only mBert in the stored list.
        pickFriend(editor, "Aaron");
        assertEquals(1, participants.getCount());
        pickFriend(editor, "All");
        assertEquals(2, participants.getCount());
        contextMenu(editor, 0, 0);
        // a rotation before saving keeps what was picked, and releases the old screen's Play services client
        GoogleApiClient client = ReflectionHelpers.getField(controller.get().getSupportFragmentManager()
                .findFragmentById(android.R.id.content), "mGoogleApiClient");
        // A rotation before saving: the re-created editor must keep the picked values.
        editor = controller.recreate().get();
        idle();
        // The old editor's client must have been disconnected.
        assertFalse(client.isConnected());
        save(editor, home);

        // The create event shows up in the log under the FirebaseAnalytics tag.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").toString().contains("MeetingPoints Bundle[{item_name=create"));
        ListView list = list(home);
        String id = ((MeetingPointListItem) list.getItemAtPosition(0)).getId();
        TOMeetingPoint stored = TestApp.document("meetingPoints", id).toObject(TOMeetingPoint.class);
        assertEquals(Arrays.asList("Let's meet", "Stephansplatz 1", mAnna, 5, Arrays.asList(mBert)), Arrays.asList(stored.getDescription(),
                stored.getAddress(), stored.getCreatorId(), stored.getIconType(), stored.getListParticipantIds()));
        // The picked day is tomorrow, so the stored time lies more than an hour ahead.
        assertTrue(stored.getDate() > System.currentTimeMillis() + 3600000L);
        assertEquals("Let's meet", text(list.getAdapter().getView(0, null, list), R.id.description));
        assertTrue(markers(home).get(0).getSnippet().contains("Stephansplatz 1"));
        // mBert is a participant, so his home shows the point once on the map and once in the
        // list.
        MainActivityTabs bert = TestApp.openHome("bert@example.com", "Bert");
        assertEquals(1, markers(bert).size());
        assertEquals(1, list(bert).getCount());
    }

    @Test
    public void draggingMarkerEditsPointAndCancelPutsItBack() {
        // The point is created by mAnna at 48.2 with mBert as a participant; the drag moves it to
        // 48.3.
        point("p1", mAnna, "Let's meet", mTomorrow, "Old Street", mBert);
        TestGeocoder.setAddresses(Arrays.asList(address("Ring 1", 48.3)));
        MainActivityTabs home = TestApp.openHome("anna@example.com", "Anna");
        Marker marker = markers(home).get(0);
        marker.setPosition(new LatLng(48.3, 16.4));
        // onMarkerDragEnd is called directly, as the map would call it after a drag; it opens the
        // editor filled with the point.
        TestApp.mapFragment(home).onMarkerDragEnd(marker);
        Activity editor = editorFor(home).get();
        assertEquals("Let's meet", text(editor.getWindow().getDecorView(), R.id.txt_description));
        // Home/up cancels the editor; its result reaches home with no data, and the marker goes
        // back to 48.2.
        shadowOf(editor).clickMenuItem(android.R.id.home);
        shadowOf(home).receiveResult(mRequest, shadowOf(editor).getResultCode(), null);
        assertEquals(48.2, marker.getPosition().latitude, 0);

        marker.setPosition(new LatLng(48.3, 16.4));
        TestApp.mapFragment(home).onMarkerDragEnd(marker);
        ActivityController<CreateMeetingPointActivity> controller = editorFor(home);
        // Geocoding sets the new address, and the description is changed before the rotation to
        // show that the edit survives it.
        runGeocoding();
        ((EditText) controller.get().findViewById(R.id.txt_description)).setText("Lunch");
        editor = controller.recreate().get();
        idle();
        save(editor, home);

        TOMeetingPoint stored = TestApp.document("meetingPoints", "p1").toObject(TOMeetingPoint.class);
        // The stored latitude comes from the drag, and the participants are kept unchanged.
        assertEquals(Arrays.asList("Lunch", "Ring 1", 48.3, Arrays.asList(mBert)), Arrays.asList(
                stored.getDescription(), stored.getAddress(), stored.getLatitude(), stored.getListParticipantIds()));
        // The point is updated in place: still one marker, with a new snippet.
        assertEquals(1, markers(home).size());
        assertTrue(marker.getSnippet().contains("Lunch") && marker.getSnippet().contains("Ring 1"));
        ListView list = list(home);
        assertEquals("Lunch", text(list.getAdapter().getView(0, null, list), R.id.description));
    }

    @Test
    public void tabListsTodayAndLaterPointsAndOnlyTheOwnerEditsOrDeletes() {
        Calendar today = Calendar.getInstance();
        // Start of today, to the second. p0's time is halfway between that and 24 hours ago: at
        // 10:00, for example, it falls at 17:00 yesterday, before today but still fetched.
        today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE), 0, 0, 0);
        // before today, yet within the last 24 hours that the query still fetches
        point("p0", mAnna, "Gone", (today.getTimeInMillis() + System.currentTimeMillis() - 86400000L) / 2, "Past");
        point("p1", mAnna, "Let's meet", mTomorrow, "Ring 1", mBert);
        point("p2", mBert, "Party", mTomorrow + 3600000L, null, mAnna);
        MainActivityTabs home = TestApp.openHome("anna@example.com", "Anna");
        ListView list = list(home);
        // Only p1 and p2 are listed; p0 is from before today.
        assertEquals(2, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Let's meet Ring 1", text(row, R.id.description) + " " + text(row, R.id.address));
        row = list.getAdapter().getView(1, row, list);
        // A point created by someone else shows the creator's name after its description; its null
        // address shows as empty text.
        assertEquals("Party (Bert) ", text(row, R.id.description) + " " + text(row, R.id.address));
        assertEquals(2, markers(home).size());
        // Both listed points appear as markers as well.
        for (Marker marker : markers(home)) {
            // only the creator's own marker can be dragged to edit the point
            assertEquals(!marker.getSnippet().contains("Party"), ReflectionHelpers.getField(marker, "mDraggable"));
        }

        // Sharing row 0 sends its description, its formatted date and a maps link built from its
        // coordinates.
        contextMenu(home, 0, R.id.context_menu_shareMeetingPoint);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Let's meet\n") && text.contains(Utility.formatDateTime(home, mTomorrow))
                && text.contains("\nhttp://maps.google.com/maps?q=48.2,16.37\n"));
        // Row 1 belongs to mBert, so mAnna's edit and delete are refused with snackbars.
        contextMenu(home, 1, R.id.context_menu_edit);
        assertEquals(home.getString(R.string.edit_not_possible), TestApp.snackbarText(home));
        contextMenu(home, 1, R.id.context_menu_removeMeetingPoint);
        assertEquals(home.getString(R.string.delete_not_possible), TestApp.snackbarText(home));
        contextMenu(home, 0, R.id.context_menu_edit);
        assertEquals("Let's meet", text(editorFor(home).get().getWindow().getDecorView(), R.id.txt_description));

        // Show-on-map switches to tab 0 and shows a view in the map container whose row2 holds the
        // description.
        contextMenu(home, 0, R.id.context_menu_meeting_point_show_on_map);
        assertEquals(0, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("Let's meet", text(mapView(home).getChildAt(1), R.id.row2));
        // The pager has to be back on the list before the context menu acts on a row.
        list(home);
        contextMenu(home, 0, R.id.context_menu_removeMeetingPoint);
        // Confirms the delete dialog; afterwards the document, one list row and one marker are
        // gone.
        ok();
        assertFalse(TestApp.document("meetingPoints", "p1").exists());
        assertEquals(1, list(home).getCount());
        assertEquals(1, markers(home).size());
    }

    private Activity search(MainActivityTabs home, String query) {
        // A search intent delivered to home starts the results screen for result.
        home.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
        mRequest = shadowOf(home).getNextStartedActivityForResult().intent;
        Activity results = Robolectric.buildActivity(SearchResultsActivity.class, mRequest).setup().get();
        idle();
        // Geocoding for the query runs only after the results screen is built.
        runGeocoding();
        return results;
    }

    @Test
    public void searchedQueriesAreSuggestedAgain() throws Exception {
        MainActivityTabs home = TestApp.openHome("anna@example.com", "Anna");
        home.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Ring"));
        home.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Graz"));
        // The standard suggestion-query path under the app's provider authority.
        Uri suggestions = Uri.parse("content://" + SearchSuggestionProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        Set<String> queries = new HashSet<>();
        // the queries are saved on a background thread
        TestApp.await(() -> {
            // Queries the provider again on each poll until both saved queries come back.
            try (Cursor cursor = home.getContentResolver().query(suggestions, null, null, new String[] {""}, null)) {
                while (cursor.moveToNext()) {
                    queries.add(cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_QUERY)));
                }
            }
            return queries.size() == 2;
        });
        assertEquals(new HashSet<>(Arrays.asList("Ring", "Graz")), queries);
    }

    @Test
    public void searchMovesMapToChosenPlaceOrSaysNoneFound() {
        MainActivityTabs home = TestApp.openHome("anna@example.com", "Anna");
        Activity results = search(home, "Nowhere");
        // With no addresses, a toast reports the empty result and the results screen finishes.
        assertTrue(ShadowToast.showedToast(home.getString(R.string.search_result_empty)));
        assertTrue(results.isFinishing());
        GoogleApiClient client = ReflectionHelpers.getField(results, "mGoogleApiClient");
        ((ActivityController<?>) ReflectionHelpers.getField(shadowOf(results), "controller")).destroy();
        assertFalse(client.isConnected());

        // The first address has no address line, and the list's first entry is the second address,
        // Ring 1.
        TestGeocoder.setAddresses(Arrays.asList(new Address(Locale.ROOT), address("Ring 1", 48.3)));
        results = search(home, "Ring");
        ListView list = results.findViewById(android.R.id.list);
        assertEquals("Ring 1", list.getItemAtPosition(0));
        // Choosing it returns the place to home, which moves the camera there at zoom 16.
        shadowOf(list).performItemClick(0);
        shadowOf(home).receiveResult(mRequest, shadowOf(results).getResultCode(), shadowOf(results).getResultIntent());
        assertEquals(48.3, TestApp.mapFragment(home)._googleMap.getCameraPosition().target.latitude, 0);
        assertEquals(16, TestApp.mapFragment(home)._googleMap.getCameraPosition().zoom, 0);
    }
}
