/*
 * Lists the user's meeting points from today onward and offers a context menu to show a point on
 * the map, share it, edit it or remove it. The host activity implements
 * OnMeetingPointSelectedListener and supplies the data, the last known location and the actions.
 * On each resume the fragment pulls the host's list through addMeetingPointList, which keeps only
 * current points, resolves creator names, computes distances and builds display items. fillData
 * then sorts these items and binds them to the adapter. The raw model list mpToList is kept next
 * to the display list, so menu actions and editor results can find the model object by its encoded
 * key.
 */
package com.zalralin.justmapme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;
import com.zalralin.justmapme.adapter.MeetingPointListAdapter;
import com.zalralin.justmapme.adapter.MeetingPointListItem;
import com.zalralin.justmapme.common.Activities;
import com.zalralin.justmapme.common.DateUtils;
import com.zalralin.justmapme.common.DbLookup;
import com.zalralin.justmapme.common.GpsUtility;
import com.zalralin.justmapme.common.Utility;
import com.zalralin.justmapme.firestore.model.TOMeetingPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MeetingPointListFragment extends ListFragment {

    private static final String TAG = "MeetingPointListFrg";
    private String mUserName;
    /**
     * Display items handed to the adapter by reference through setListItems; this list is sorted
     * in place by fillData and changed by addMeetingPointList and removeMeetingPoint.
     */
    private List<MeetingPointListItem> meetingPointList = new ArrayList<>();
    /**
     * Kept from onCreateView so the empty view and the progress bar can be found later; it is null
     * before the view exists.
     */
    private View rootView;
    private OnMeetingPointSelectedListener mActivityCallback;
    /**
     * Holds the list passed to addMeetingPointList itself, not a copy, so edits made in
     * onActivityResult change the host's objects.
     */
    private List<TOMeetingPoint> mpToList;

    /**
     * Must be implemented by the hosting activity; both onAttach variants cast to it and fail fast
     * otherwise.
     */
    public interface OnMeetingPointSelectedListener {
        void OnMeetingPointSelected(String description, LatLng meetingPointLatLng);

        void OnRemoveMeetingPoint(String meetingPointId);

        void showMapTab();

        Location getLastKnownLocation();

        List<TOMeetingPoint> getMeetingPointList();

        void reloadMeetingPoints();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The hosting activity is preferred over the given context; a failed cast is rethrown
            // with a message naming the interface.
            if (getActivity() != null) {
                mActivityCallback = (OnMeetingPointSelectedListener) getActivity();
            }
            else {
                mActivityCallback = (OnMeetingPointSelectedListener) context;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnMeetingPointSelectedListener");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mActivityCallback = (OnMeetingPointSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnMeetingPointSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return rootView = inflater.inflate(R.layout.meeting_point_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Registering the list view enables the context menu on long press, and onListItemClick
        // also opens it on a short tap.
        registerForContextMenu(getListView());
        mUserName = SettingsFragment.getPreferencesUsername(getActivity());
        // android.R.id.empty is the view ListFragment shows when there are no items; tapping it
        // switches to the map tab.
        TextView textView = rootView.findViewById(android.R.id.empty);
        if (textView != null) {
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivityCallback.showMapTab();
                }
            });
        }

        // The spinner stays visible until addMeetingPointList hides it.
        showProgressBar(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code ACTIVITY_CREATE_MEETING_POINT matches the one used in updateMeetingPoint, so
        // only results from the editor are handled here.
        if (requestCode == Activities.ACTIVITY_CREATE_MEETING_POINT && resultCode == Activity.RESULT_OK) {
            // Reload meeting points
            mActivityCallback.reloadMeetingPoints();

            // Results without extras only trigger the reload above; local objects are left
            // unchanged.
            if (data != null && data.getExtras() != null) {
                // These defaults survive only if a key is missing, since Bundle getters return 0,
                // false or null for absent keys.
                double latitude = 0;
                double longitude = 0;
                long date = 0;
                String description = "";
                String encodedKey = null;
                String encodedUserKey;
                int iconType = 0;
                ArrayList<String> listParticipantIds = new ArrayList<>();
                ArrayList<String> listParticipantNames = new ArrayList<>();
                boolean isUpdateMeetingPoint;
                String markerId;

                // Get values
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    latitude = bundle.getDouble("PARAM_LATITUDE");
                }
                if (bundle != null) {
                    longitude = bundle.getDouble("PARAM_LONGITUDE");
                }
                if (bundle != null) {
                    date = bundle.getLong("PARAM_DATE");
                }
                if (bundle != null) {
                    description = bundle.getString("PARAM_DESCRIPTION");
                }
                if (bundle != null) {
                    encodedKey = bundle.getString("PARAM_ENCODED_KEY");
                }
                if (bundle != null) {
                    encodedUserKey = bundle.getString("PARAM_ENCODED_USER_KEY");
                }
                if (bundle != null) {
                    iconType = bundle.getInt("PARAM_ICON_TYPE");
                }
                if (bundle != null) {
                    listParticipantIds = bundle.getStringArrayList("PARAM_PARTICIPANTS_IDS");
                }
                if (bundle != null) {
                    listParticipantNames = bundle.getStringArrayList("PARAM_PARTICIPANTS_NAMES");
                }
                if (bundle != null) {
                    isUpdateMeetingPoint = bundle.getBoolean("PARAM_UPDATE_MP");
                }
                if (bundle != null) {
                    markerId = bundle.getString("PARAM_MARKER_ID");
                }
                String address = "";
                if (bundle != null) {
                    address = bundle.getString("PARAM_ADDRESS");
                }

                // Update TOMeetingPoint
                List<TOMeetingPoint> list = mpToList;
                // If no list has arrived from the host yet, the result is dropped.
                if (list == null) {
                    return;
                }
                for (TOMeetingPoint mp : list) {
                    // Matched by encoded key; a null key from the editor matches nothing, so
                    // nothing is updated.
                    if (mp.getEncodedKey().equals(encodedKey)) {
                        mp.setIconType(iconType);
                        mp.setDate(date);
                        // The formatted time is rebuilt from the new date so both stay consistent.
                        mp.setIsoFormattedTime(Utility.formatDateTime(getContext(), date));
                        mp.setDescription(description);
                        mp.setListParticipantIds(listParticipantIds);
                        mp.setListParticipantNames(listParticipantNames);
                        mp.setAddress(address);

                        // Update UI
                        fillData();
                        // Keys are treated as unique, so only the first match is updated.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Empties the display items without telling the adapter; the view catches up on the next
     * fillData.
     */
    public void clearList() {
        List<MeetingPointListItem> list = meetingPointList;
        if (list != null) {
            list.clear();
        }
    }

    /**
     * Fill list with data
     */
    private void fillData() {
        // Uses the natural ordering of MeetingPointListItem, so adapter positions follow the
        // sorted order.
        Collections.sort(meetingPointList);
        try {
            // The first call creates and sets the adapter; later calls reuse it and only notify it
            // of the change.
            if (getListView().getAdapter() == null) {
                MeetingPointListAdapter meetingPointListAdapter = new MeetingPointListAdapter(getActivity());
                meetingPointListAdapter.setListItems(meetingPointList);
                setListAdapter(meetingPointListAdapter);
            } else {
                MeetingPointListAdapter meetingPointListAdapter = (MeetingPointListAdapter) getListView().getAdapter();
                meetingPointListAdapter.setListItems(meetingPointList);
                meetingPointListAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.e(TAG, "Content view not yet created", e);
        }
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Makes a short tap open the same menu as a long press.
        getActivity().openContextMenu(v);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Add meeting point list
        addMeetingPointList(mActivityCallback.getMeetingPointList());
        fillData();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = new MenuInflater(getActivity());
        inflater.inflate(R.menu.meeting_point_list_context_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Menu info is null when the menu did not come from a list row, and the event is then
        // passed on.
        if (info == null) {
            return super.onContextItemSelected(item);
        }
        int position = info.position;

        // The position indexes the adapter's sorted items, not mpToList.
        MeetingPointListItem meetingPointListItem = (MeetingPointListItem) getListAdapter().getItem(position);
        if (meetingPointListItem != null) {
            // Get item
            TOMeetingPoint current = null;
            // Finds the model object behind the row by key; current stays null if none matches,
            // and share and edit then do nothing.
            for (TOMeetingPoint to : mpToList) {
                if (meetingPointListItem.getId().equals(to.getEncodedKey())) {
                    current = to;
                    break;
                }
            }

            String currentAppUserId = SettingsFragment.getUserId(getActivity());
            switch (item.getItemId()) {
                case R.id.context_menu_meeting_point_show_on_map:
                    mActivityCallback.OnMeetingPointSelected(meetingPointListItem.getDescription(), meetingPointListItem.getLocation());
                    return true;
                case R.id.context_menu_shareMeetingPoint:
                    if (current != null) {
                        // Share to contact
                        startActivity(Intent.createChooser(getShareMeetingPointIntent(current), getResources().getText(R.string.share_meeting_point)));
                    }
                    return true;
                case R.id.context_menu_edit:
                    if (current != null) {
                        // Only the creator may edit: the row's owner id is compared with the user
                        // id stored in settings.
                        if (currentAppUserId.equals(meetingPointListItem.getOwnerId())) {
                            updateMeetingPoint(current);
                        } else {
                            Utility.showSnackbar(getActivity(), R.string.edit_not_possible, Snackbar.LENGTH_LONG);
                        }
                    }
                    return true;
                case R.id.context_menu_removeMeetingPoint:
                    // Removal needs only the item id; the host performs the deletion.
                    if (currentAppUserId.equals(meetingPointListItem.getOwnerId())) {
                        mActivityCallback.OnRemoveMeetingPoint(meetingPointListItem.getId());
                    } else {
                        Utility.showSnackbar(getActivity(), R.string.delete_not_possible, Snackbar.LENGTH_LONG);
                    }
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Builds a plain-text share: the subject carries the user name, and the body holds the
     * description, the formatted date and a map query link built from the coordinates. For
     * latitude 48.2 and longitude 16.37 the link ends with q=48.2,16.37.
     */
    public Intent getShareMeetingPointIntent(TOMeetingPoint mp) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, mUserName + " " + getContext().getString(R.string.share_meeting_point_subject));
        String date = getContext().getString(R.string.share_meeting_point_when) + "\n" + Utility.formatDateTime(getContext(), mp.getDate());
        String location = mp.getDescription() + "\n\n" + date + "\n\n" +
                getContext().getString(R.string.share_meeting_point_where) + "\n" +
                "http://maps.google.com/maps?q=" + mp.getLatitude() + "," + mp.getLongitude();
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                location + "\n\n" + getContext().getString(R.string.shared_with) + " " + getContext().getString(R.string.share_body));

        return shareIntent;
    }


    public void addMeetingPointList(List<TOMeetingPoint> mpList) {
        mpToList = mpList;
        // Cleared before rebuilding, so repeated calls do not duplicate rows; a null list leaves
        // the display empty.
        meetingPointList.clear();
        if (mpList != null) {
            String currentUsername = mUserName;
            // The user name is loaded here when it is missing or empty, for example if data
            // arrives before onActivityCreated.
            if (currentUsername == null || currentUsername.isEmpty()) {
                currentUsername = SettingsFragment.getPreferencesUsername(getActivity());
                mUserName = currentUsername;
            }

            // Load friends once for all meeting points
            Map<String, Friend> friendsMap = DbLookup.getFriends(getActivity());

            for (TOMeetingPoint meetingPoint : mpList) {
                // Points dated before today are left out of the display but stay in mpToList.
                if (DateUtils.isTodayOrFuture(meetingPoint.getDate())) {
                    Friend f = friendsMap.get(meetingPoint.getCreatorId());
                    // Creators not found among the friends get an empty name.
                    String friendName = (f != null) ? f.getFriendName() : "";
                    addMeetingPoint(meetingPoint, friendName);
                }
            }
        }
        // Runs even for a null list, so the spinner is always hidden once data has been handed
        // over.
        fillData();
        showProgressBar(false);
    }

    private void addMeetingPoint(TOMeetingPoint mp, String friendName) {
        String ownerName = null;
        // A creator name equal to the user's own name is blanked, so the user's own points show no
        // owner.
        if (friendName != null && friendName.equals(mUserName)) {
            ownerName = "";
        } else {
            ownerName = friendName;
        }

        Location lastKnownLocation = mActivityCallback.getLastKnownLocation();
        // Distance is -1 when no location is known
        double distance = -1;
        if (lastKnownLocation != null) {
            // Distance from the host's last known location to the point; the -1 marker stays when
            // no location is available.
            distance = GpsUtility.getDistanceBetweenLocationsDouble(
                    lastKnownLocation.getLatitude(),
                    lastKnownLocation.getLongitude(),
                    mp.getLatitude(),
                    mp.getLongitude()
            );
        }

        MeetingPointListItem meetingPointListItem = new MeetingPointListItem(
                mp.getEncodedKey(),
                mp.getDescription(),
                mp.getAddress(),
                mp.getCreatorId(),
                ownerName,
                mp.getDate(),
                new LatLng(mp.getLatitude(), mp.getLongitude()),
                mp.getIconType(),
                mp.getListParticipantNames(),
                distance,
                mp.getLatitude(),
                mp.getLongitude());
        meetingPointList.add(meetingPointListItem);
    }

    private void showProgressBar(boolean status) {
        // Expects a view with android.R.id.progress in the layout; rootView must already be set,
        // so this works only after onCreateView.
        ProgressBar progressBar = rootView.findViewById(android.R.id.progress);
        if (status) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Open a meeting point for editing
     */
    private void updateMeetingPoint(TOMeetingPoint meetingPoint) {
        Intent myIntent = new Intent(getActivity(), CreateMeetingPointActivity.class);
        // The editor gets the point's current values; the address and the participant names are
        // not passed.
        myIntent.putExtra("PARAM_LATITUDE", meetingPoint.getLatitude());
        myIntent.putExtra("PARAM_LONGITUDE", meetingPoint.getLongitude());
        myIntent.putExtra("PARAM_DATE", meetingPoint.getDate());
        myIntent.putExtra("PARAM_DESCRIPTION", meetingPoint.getDescription());
        myIntent.putExtra("PARAM_ENCODED_KEY", meetingPoint.getEncodedKey());
        myIntent.putExtra("PARAM_ICON_TYPE", meetingPoint.getIconType());
        myIntent.putStringArrayListExtra("PARAM_PARTICIPANTS_IDS", (ArrayList<String>) meetingPoint.getListParticipantIds());
        // Marks the editor call as an edit of an existing point rather than a new one.
        myIntent.putExtra("PARAM_UPDATE_MP", true);

        // The result comes back in onActivityResult under the same request code.
        startActivityForResult(myIntent, Activities.ACTIVITY_CREATE_MEETING_POINT);
    }

    public void removeMeetingPoint(String meetingPointId) {
        // Remove meeting point also from item list
        for (MeetingPointListItem mp : meetingPointList) {
            if (mp.getId() != null && mp.getId().equals(meetingPointId)) {
                // Removing during the for-each loop is followed at once by break, which stops
                // iteration before the iterator can detect the change; mpToList is not touched.
                meetingPointList.remove(mp);
                break;
            }
        }

        // Update UI
        fillData();
    }
}
