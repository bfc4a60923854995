/*
 * Shows the user's friends as a list, built from the friends returned by DbLookup.getFriendsList
 * and held in mFriendItemList, which is sorted and then handed to an AddFriendListAdapter.
 * fillData rebuilds that list when the view is first set up, after every activity result and
 * through updateFriendList. updateFriendStatus merges LocationUpdate records into the same items,
 * setting online state, time, coordinates and distance, and raising the sort order of friends who
 * have just come online. The host activity must implement OnFriendSelectedListener: the floating
 * button and the row context menu send their actions to it, and it supplies the last known
 * location.
 */
package com.zalralin.justmapme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.zalralin.justmapme.adapter.AddFriendListAdapter;
import com.zalralin.justmapme.adapter.AddFriendListItem;
import com.zalralin.justmapme.common.Activities;
import com.zalralin.justmapme.common.DbLookup;
import com.zalralin.justmapme.common.GpsUtility;
import com.zalralin.justmapme.common.Utility;
import com.zalralin.justmapme.firestore.model.LocationUpdate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendsListFragment extends ListFragment {
	/**
	 * Null until the first fillData call; after that the same list instance is cleared and
	 * refilled, and it is the list the adapter is given.
	 */
	private List<AddFriendListItem> mFriendItemList;

	/**
	 * Set in onAttach; if the host does not implement the interface, the failed cast is rethrown
	 * with a message naming the host.
	 */
	private OnFriendSelectedListener mActivityCallback;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			mActivityCallback = (OnFriendSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFriendSelectedListener");
		}
	}
	
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		try {
			// The attached activity is preferred, and the context is only cast when no activity is
			// available yet.
			if (getActivity()!=null)
				mActivityCallback = (OnFriendSelectedListener) getActivity();
			else {
				mActivityCallback = (OnFriendSelectedListener) context;
			}
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement OnFriendSelectedListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing false for attachToRoot leaves attaching the view to the fragment framework; the
		// view is also kept in the rootView field.
		rootView = inflater.inflate( R.layout.add_friend_list, container, false );
		return rootView;
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		// Rows are registered for a context menu, and blocking descendant focus lets row clicks
		// reach onListItemClick rather than child views.
		registerForContextMenu(getListView());
		getListView().setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		
		// The button is looked up in the activity's view hierarchy, so the activity layout must
		// contain R.id.fab or the listener call fails with a null reference.
		FloatingActionButton myFab = (FloatingActionButton) getActivity().findViewById(R.id.fab);
		myFab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FriendsListFragment.this.mActivityCallback.addFriend();
			}
		});

		fillData();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
        // check which request we're responding to
        switch (requestCode) {
			// Only request code 0 shows a failure snackbar; every result, including the one from
			// SelectMarkerActivity, still reaches fillData so a changed marker shows in the list.
			case 0:
				if (resultCode != Activity.RESULT_OK) {
					Utility.showSnackbar(getActivity(), R.string.antiKidnappingSetupFailed, Snackbar.LENGTH_LONG);
				}
				break;
        }

		fillData();
	}

	public void updateFriendList() {
		fillData();
	}

	private void fillData() {
		// Existing items are reused by id so that online state, distance, time and coordinates set
		// by updateFriendStatus survive a refresh; friends no longer returned by the lookup are
		// dropped, and new ones start offline with distance -1.
		if (mFriendItemList != null) {
            List<Friend> friendData = DbLookup.getFriendsList(getActivity());
            // If two friends share an id, the later one wins in this map.
            Map<String, Friend> friendMap = new HashMap<>();
            for(Friend f : friendData){
                friendMap.put(f.getFriendId(), f);
            }
			List<AddFriendListItem> newFriendItemList = new ArrayList<AddFriendListItem>();
			Map<String, AddFriendListItem> onlineFriendsMapById = new HashMap<String, AddFriendListItem>();
			for (AddFriendListItem friendItem : mFriendItemList) {
				onlineFriendsMapById.put(friendItem.getId(), friendItem);
			}

			for (Friend friend : friendData) {
				AddFriendListItem f = onlineFriendsMapById.get(friend.getFriendId());
				if (f != null) {
					f.setMarkerType(getMarkerType(friendMap, f.getId()));
				} else {
                    f = new AddFriendListItem();
					f.setId(friend.getFriendId());
					f.setDistanceToInMeter(-1);
					f.setOnline(false);
					f.setMarkerType(getMarkerType(friendMap, friend.getFriendId()));
				}
                f.setName(friend.getFriendName());
                f.setImageUrl(friend.getImageURL());
                f.setSortOrder(friend.getSortOrder());
				newFriendItemList.add(f);
			}


			// Refilling in place keeps the instance the adapter already holds.
			mFriendItemList.clear();
			mFriendItemList.addAll(newFriendItemList);
		} else {
            List<Friend> friendData = DbLookup.getFriendsList(getActivity());
            Map<String, Friend> friendMap = new HashMap<String, Friend>();
            for(Friend f : friendData){
                friendMap.put(f.getFriendId(), f);
            }
			mFriendItemList = new ArrayList<AddFriendListItem>();
			for (Friend friend : friendData ) {
				AddFriendListItem item = new AddFriendListItem ();
				item.setId(friend.getFriendId());
				item.setName(friend.getFriendName());
				item.setDistanceToInMeter(-1);
				item.setOnline(false);
				item.setMarkerType(getMarkerType(friendMap, friend.getFriendId()));
				item.setImageUrl(friend.getImageURL());
				item.setSortOrder(friend.getSortOrder());
				mFriendItemList.add(item);
			}
		}
		// Ordering comes from AddFriendListItem's own comparison, so sort order and online state
		// decide row positions.
		Collections.sort(mFriendItemList);

		// The adapter is created once; later calls only swap in the items and notify it.
		if (getListView().getAdapter() == null) {
			AddFriendListAdapter adapter = new AddFriendListAdapter(getActivity(), getActivity());
			adapter.setListItems(mFriendItemList);
			setListAdapter(adapter);
		} else {
			AddFriendListAdapter adapter = (AddFriendListAdapter)getListView().getAdapter();
			adapter.setListItems(mFriendItemList);
			adapter.notifyDataSetChanged();
		}

	}
	
	/**
	 * The map is always built from the same friend list the ids come from, so the lookup finds the
	 * friend.
	 */
	private static int getMarkerType(Map<String, Friend> friendData,
			String id) {
		Friend friend = friendData.get(id);
		return friend.getMarkerType();
	}


	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// A plain tap opens the same context menu as a long press.
		getActivity().openContextMenu(v);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									@SuppressWarnings("NullableProblems") ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		MenuInflater inflater = new MenuInflater(getActivity());
		inflater.inflate(R.menu.add_friend_list_context_menu, menu);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu info is null when the menu did not come from an adapter view, and such items go
		// to the default handling.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		
		if (info == null) return super.onContextItemSelected(item);

		 int position = info.position;
	
		AddFriendListItem listItem = null;
		// A position past the end of the list leaves userId null: showing on the map and
		// discarding pass null to the callback, and marker selection shows an error snackbar.
		if (position < mFriendItemList.size()) {
			listItem = mFriendItemList.get(position);
		}

        String userId = null;
        if (listItem != null) {
            userId = listItem.getId();
        }

        int mid = item.getItemId();
		if (mid == R.id.context_menu_track_show_on_map) {
			mActivityCallback.OnFriendSelected(userId);
			return true;
		}
		else if (mid == R.id.select_marker_id) {
			if (userId != null && !userId.isEmpty()  ){
				startSelectMarkerActivity(listItem.getName(), userId);
			} else {
				Utility.showSnackbar(getActivity(), R.string.something_went_wrong, Snackbar.LENGTH_LONG);
			}
			return true;
		}
		else if (mid == R.id.discardFriend) {
			mActivityCallback.OnFriendRemoved(userId);

			return true;
		}
		return super.onContextItemSelected(item);
	}

	public interface OnFriendSelectedListener {
		public void OnFriendSelected(String uid);
		public void OnFriendRemoved(String uid);
		public void addFriend();
		Location getLastKnownLocation();
	}
	
	/**
	 * The result comes back through onActivityResult, which refills the list.
	 */
	private void startSelectMarkerActivity(String name, String id) {
        Intent intent = new Intent(getActivity(), SelectMarkerActivity.class);
        intent.putExtra("KEY_FRIEND_NAME", name);
        intent.putExtra("KEY_FRIEND_ID", id);
        startActivityForResult(intent, Activities.ACTIVITY_SELECT_MARKER);
	}

	/**
	 * Updates are matched to rows by name, not id; when two updates share a name, the last one in
	 * the list is used.
	 */
	public void updateFriendStatus(List<LocationUpdate> locationUpdates) {

        Map<String, LocationUpdate> onlineFriendsMap = new HashMap<String, LocationUpdate>();
        for(LocationUpdate o : locationUpdates){
            onlineFriendsMap.put(o.getName(), o);
        }

        // Starts from the sort order of the first adapter row, and each friend who comes online
        // gets one more; for example, if row 0 holds 5 and rows 3 and 1 come online, the backward
        // loop gives row 3 the value 6 and row 1 the value 7.
        int maxSortOrder = 0;
        if (getListAdapter().getCount() > 0){
            AddFriendListItem i =  (AddFriendListItem)getListAdapter().getItem(0);
            maxSortOrder = i.getSortOrder();
        } else {
            maxSortOrder =0;
        }

        // if the users are already sorted and the order does not change then i can iterate from 0 to count..
        //but if the order changes dynamcly i need to iterate from last to first.
        for (int i = getListAdapter().getCount() - 1 ; i >= 0; i--){
            AddFriendListItem item = (AddFriendListItem)getListAdapter().getItem(i);
            if (item != null && item.getName() != null) {
                LocationUpdate update = onlineFriendsMap.get(item.getName());
                if (update != null) {
                    boolean online = Utility.isOnline(update);
                    // Only an offline-to-online change raises the sort order, and never for row 0
                    // or a list of one; the stored order is raised in the database by uid as well.
                    if (online && !item.isOnline() && i > 0 && getListAdapter().getCount() > 1) {
                        DbLookup.updateSortOrderMaxPlus1(getActivity(), update.getUid());
                        maxSortOrder ++;
                        item.setSortOrder(maxSortOrder);
                    }
                    item.setOnline(online);
                    item.setTime(update.getTime() != null ? update.getTime() : 0);
                    double distance = -1;
                    // The row's id is replaced by the update's uid, which the context menu actions
                    // then use.
                    item.setId(update.getUid());
                    // The distance stays -1 when the update has no coordinates, becomes -2 when no
                    // own location is known, and is otherwise the computed distance in meters.
                    Location loc = mActivityCallback.getLastKnownLocation();
                    if (loc == null)
                        distance = -2;
                    if (loc != null && update.getLatitude() != null && update.getLongitude() != null)
                        distance = GpsUtility.getDistanceBetweenLocationsDouble(loc.getLatitude(), loc.getLongitude(), update.getLatitude(), update.getLongitude());

                    item.setDistanceToInMeter(distance);
                    if (update.getLatitude() != null)
                        item.setLatitude(update.getLatitude());
                    if (update.getLongitude() != null)
                        item.setLongitude(update.getLongitude());
                }
            }
        }
        // Sorting reorders mFriendItemList, the same list the adapter reads, so notifying the
        // adapter redraws the rows in their new order.
        Collections.sort(mFriendItemList);
        AddFriendListAdapter theAdapter = (AddFriendListAdapter)getListView().getAdapter();
        theAdapter.setListItems(mFriendItemList);
        theAdapter.notifyDataSetChanged();

        //if my friends move online/offline then the sort order is incrementing.
        //if the sort order gets very large we should shortened to 1..n again.
        int SIZE_OF_FRIEND_LIST = getListAdapter().getCount();
        // Past one million, sort orders are renumbered from the row count down in the current row
        // order, so three rows get 3, 2 and 1. If a database write fails, the loop stops; that row
        // keeps its new value in memory only, and later rows keep their old values.
        if (maxSortOrder > 1000000) {
            maxSortOrder = SIZE_OF_FRIEND_LIST;
            for (int i = 0; i < SIZE_OF_FRIEND_LIST; i++){
                AddFriendListItem item = (AddFriendListItem)getListAdapter().getItem(i);
                item.setSortOrder(maxSortOrder--);
                if (!DbLookup.updateSortOrder(getActivity(), item.getId(), item.getSortOrder())){
                    break;
                }
            }
        }
	}

	/**
	 * Holds the view inflated in onCreateView.
	 */
	private View rootView;
}
