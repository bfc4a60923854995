/*
 * Draws friends' reported locations and meeting-point markers on a Google map, and sends the
 * creation and editing of meeting points through CreateMeetingPointActivity. Friend markers are
 * kept in markerList by uid and are moved in place by updateMap(List, boolean). Meeting-point
 * markers sit both in meetingPointMarkerList and in meetingPointMap, keyed by marker id. A long
 * press starts creating a point, and dragging a marker the user created starts an update. Both
 * come back through onActivityResult, which builds or edits the TOMeetingPoint, notifies the host
 * through OnMeetingPointCreatedListener and redraws the marker.
 */
package com.zalralin.justmapme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.zalralin.justmapme.adapter.ImageAdapter;
import com.zalralin.justmapme.adapter.MeetingPointImageAdapter;
import com.zalralin.justmapme.common.Activities;
import com.zalralin.justmapme.common.Constants;
import com.zalralin.justmapme.common.DateUtils;
import com.zalralin.justmapme.common.DbLookup;
import com.zalralin.justmapme.common.GpsUtility;
import com.zalralin.justmapme.common.Units;
import com.zalralin.justmapme.common.Utility;
import com.zalralin.justmapme.firestore.model.LocationUpdate;
import com.zalralin.justmapme.firestore.model.TOMeetingPoint;
import com.zalralin.justmapme.view.MapMeMarkerDataContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapFriendsFragment extends BaseGoogleMapFragment {

	public static final String TAG = "MapFriendsFragment";
	private View _rootView;
	/**
	 * Friend markers keyed by LocationUpdate uid, so each location refresh moves the existing
	 * marker instead of adding another; emptied by clearMap.
	 */
	private Map<String, Marker> markerList = new HashMap<>();
	/**
	 * Friends from DbLookup keyed by uid, reloaded in onActivityCreated and updateFriendMarkers;
	 * read to pick each friend's marker type and image.
	 */
	private Map<String, Friend> mFriendMarkerTypeMap;
	/**
	 * Friend the camera follows; updateMap(List, boolean) swaps in the newest update for the same
	 * uid. Cleared by a map click, an info window click, handleMyLocation and
	 * animateToMeetingPoint.
	 */
	private LocationUpdate currSelectedFriend = null;
	/**
	 * Every meeting-point marker drawn by createMeetingPlaceMarker; searched by position and
	 * snippet, and emptied when updateMeetingPoints redraws.
	 */
	private List<Marker> meetingPointMarkerList = new ArrayList<Marker>();
	/**
	 * Meeting-point data keyed by Marker.getId(), so drag and result handlers can find the point
	 * behind a marker.
	 */
	private Map<String, TOMeetingPoint> meetingPointMap = new HashMap<String, TOMeetingPoint>();
	private OnMeetingPointCreatedListener mActivityCallback;
	public static String PT_PREFS = "PtPrefs";

	/**
	 * Marker whose drag started an update, plus its coordinates before the drag, so a cancelled
	 * update can put it back.
	 */
	private Marker selectedMPMarker;
	private double selectedLatitude;
	private double selectedLongitude;

	/**
	 * Implemented by the host activity; receives a new meeting point after creation, or null after
	 * an existing point was edited in place.
	 */
	public interface OnMeetingPointCreatedListener {
		public void updateMeetingPointList(TOMeetingPoint meetingPoint);
	}

	// Default to friend marker for friends
	public static final int DEFAULT_MARKER = 0;

	/**
	 * Matches by exact coordinate equality and by the description appearing in the JSON snippet,
	 * escaped as the snippet holds it. Only the first match is removed.
	 */
	public void removeMeetingPoint(TOMeetingPoint point) {
		for (Marker mPMarker : meetingPointMarkerList) {
			LatLng mpPos = mPMarker.getPosition();
			if (mpPos.latitude == point.getLatitude() && mpPos.longitude == point.getLongitude()
					&& mPMarker.getSnippet().contains(Utility.getJson(point.getDescription()))) {
				meetingPointMap.remove(mPMarker.getId());
				// Removing from the list being iterated works only because the loop breaks right
				// after; continuing would throw ConcurrentModificationException.
				meetingPointMarkerList.remove(mPMarker);
				mPMarker.remove();
				break;
			}
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			mActivityCallback = (OnMeetingPointCreatedListener) (getActivity() != null ? getActivity() : context);
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement OnMeetingPointCreatedListener");
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			mActivityCallback = (OnMeetingPointCreatedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnMeetingPointCreatedListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		_rootView = inflater.inflate(R.layout.google_map, container, false);

		// The map is placed inside the R.id.mapwhere view of the layout just inflated.
		createMapFragment(R.id.mapwhere);

		return _rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Friends load here because DbLookup needs the activity. updateMap(List, boolean) reads
		// this map without a null check, so location updates must come after this step.
		mFriendMarkerTypeMap = DbLookup.getFriends(getActivity());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the meeting-point request is handled. With RESULT_OK and extras, the values are
		// read back under the PARAM_ keys that createMeetingPoint and updateMeetingPoint send; any
		// other result code restores a dragged marker.
		switch (requestCode) {
		case Activities.ACTIVITY_CREATE_MEETING_POINT: {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null && data.getExtras() != null) {
					Bundle bundle = data.getExtras();
					// Missing keys fall back to the Bundle defaults of 0.0, 0, false or null.
					double latitude = bundle != null ? bundle.getDouble("PARAM_LATITUDE") : 0.0;
					double longitude = bundle != null ? bundle.getDouble("PARAM_LONGITUDE") : 0.0;
					long dateTime = bundle != null ? bundle.getLong("PARAM_DATE") : 0;
					String description = bundle != null ? bundle.getString("PARAM_DESCRIPTION") : null;
					String encodedKey = bundle != null ? bundle.getString("PARAM_ENCODED_KEY") : null;
					String encodedUserKey = bundle != null ? bundle.getString("PARAM_ENCODED_USER_KEY") : null;
					int iconType = bundle != null ? bundle.getInt("PARAM_ICON_TYPE") : 0;
					ArrayList<String> participantIds = bundle != null ? bundle.getStringArrayList("PARAM_PARTICIPANTS_IDS") : new ArrayList<String>();
					ArrayList<String> participantNames = bundle != null ? bundle.getStringArrayList("PARAM_PARTICIPANTS_NAMES") : new ArrayList<String>();
					// True means the request came from a drag through updateMeetingPoint; false or
					// absent means a new point from a long press.
					boolean doUpdate = bundle != null && bundle.getBoolean("PARAM_UPDATE_MP");
					String markerId = "";
					if (bundle != null) {
						markerId = bundle.getString("PARAM_MARKER_ID");
					}
					String address = bundle != null ? bundle.getString("PARAM_ADDRESS") : "";

					if (doUpdate) {
						// The point is found by the marker id sent with the request; if no point
						// has that id, nothing changes.
						TOMeetingPoint point = meetingPointMap.get(markerId);
						if (point != null) {
							// The TOMeetingPoint is edited in place, so meetingPointMap already
							// holds the new values without a new put.
							point.setIconType(iconType);
							point.setDate(dateTime);
							point.setIsoFormattedTime(Utility.formatDateTime(getContext(), dateTime));
							point.setDescription(description);
							point.setLatitude(latitude);
							point.setLongitude(longitude);
							point.setCreatorId(encodedUserKey);
							point.setListParticipantIds(participantIds);
							point.setListParticipantNames(participantNames);
							point.setAddress(address);

							if(mActivityCallback != null){
								// Passing null tells the host that an existing entry changed
								// rather than that a new point exists.
								mActivityCallback.updateMeetingPointList(null);
							}
							// Only the marker with the same id is redrawn; the break stops
							// iteration right after the list is changed.
							for (Marker marker : meetingPointMarkerList) {
								if (marker.getId().equals(markerId)) {
									Friend friend = DbLookup.getFriendById(getActivity(), point.getCreatorId());
									// The existing marker is reused. Its position is not set
									// here, so it stays where the drag left it. It is listed
									// again by createMeetingPlaceMarker.
									meetingPointMarkerList.remove(marker);
									// A non-empty name makes createMeetingPlaceMarker add the
									// creator to the title; an unknown creator gives the empty
									// string, which skips that.
									createMeetingPlaceMarker(point, friend != null ? friend.getFriendName() : "", marker, true);
									break;
								}
							}
						}
					} else {
						// A new point takes its encoded key from the result. The host is told
						// before the marker is drawn with its info window open.
						TOMeetingPoint meetingPoint = new TOMeetingPoint();
						meetingPoint.setEncodedKey(encodedKey);
						meetingPoint.setDate(dateTime);
						meetingPoint.setIsoFormattedTime(Utility.formatDateTime(getContext(), dateTime));
						meetingPoint.setDescription(description);
						meetingPoint.setCreatorId(encodedUserKey);
						meetingPoint.setLatitude(latitude);
						meetingPoint.setLongitude(longitude);
						meetingPoint.setIconType(iconType);
						meetingPoint.setListParticipantIds(participantIds);
						meetingPoint.setListParticipantNames(participantNames);
						meetingPoint.setAddress(address);

						if(mActivityCallback != null) {
							mActivityCallback.updateMeetingPointList(meetingPoint);
						}

						createMeetingPlaceMarker(meetingPoint, "", null, true);
					}
				} else {
					Utility.showSnackbar(getActivity(), R.string.createMeetingPointFailed, Snackbar.LENGTH_LONG);
				}
			} else {
				// Move the dragged marker back to its original position
				if (selectedMPMarker != null) {
					selectedMPMarker.setPosition(new LatLng(selectedLatitude, selectedLongitude));
				}
			}
			// Cleared after every outcome, so a later cancel cannot move a marker from an earlier
			// drag.
			selectedMPMarker = null;
		}
			break;
		}
	}

	/**
	 * Only refreshes icons once the map is ready; onResume calls it.
	 */
	private void updateMap() {
		if (isMapReady()) {
			updateFriendMarkers();
		}
	}

	/**
	 * Reloads friends and resets each friend marker's icon from the current marker type, for
	 * example after a friend's type changed. Positions and texts are left to updateMap(List,
	 * boolean).
	 */
	public void updateFriendMarkers() {
		mFriendMarkerTypeMap = DbLookup.getFriends(getActivity());
		for (String key : markerList.keySet()) {
			Marker m = markerList.get(key);
			m.setIcon(BitmapDescriptorFactory.fromResource(ImageAdapter.getMapMarkerId(getMarkerType(key))));
		}
	}

	/**
	 * Remembers the friend so that onResume and later location updates keep centring on them, then
	 * opens the info window if a marker for that uid exists.
	 */
	public void updateSelectedFriend(final LocationUpdate friend) {
		currSelectedFriend = friend;
		animateToLocation(friend.getLatitude(), friend.getLongitude(), false);
		showInfoWindowOfSelectedMarker(friend.getUid());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		updateMap();

		// Re-centres on the followed friend's last known position when the fragment returns to the
		// foreground.
		if (currSelectedFriend != null) {
			animateToLocation(currSelectedFriend.getLatitude(), currSelectedFriend.getLongitude(), false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Falls back to DEFAULT_MARKER when no friends are loaded or the uid has no Friend entry.
	 */
	private int getMarkerType(String uid) {
		if (mFriendMarkerTypeMap != null && mFriendMarkerTypeMap.size() > 0) {
			Friend friend = mFriendMarkerTypeMap.get(uid);
			if (friend != null) {
				return friend.getMarkerType();
			}
		}

		return DEFAULT_MARKER;
	}

	private void showInfoWindowOfSelectedMarker(String uid) {
		Marker selectedMarker = markerList.get(uid);
		if (selectedMarker != null) {
			selectedMarker.showInfoWindow();
		}
	}

	public void clearMap() {
		if (isMapReady()) {
			_googleMap.clear();
		}
		// Emptied even when the map is not ready, so the next update adds fresh markers instead of
		// moving removed ones.
		markerList.clear();
	}

	/**
	 * Adds or moves one marker per update and, when renderBeforeDraw is set, moves the camera over
	 * all of them. Null input does nothing. If a new marker is needed before the map exists, the
	 * method returns early and the camera does not move.
	 */
	public void updateMap(List<LocationUpdate> locationUpdateList, boolean renderBeforeDraw) {
		if (locationUpdateList == null) {
			return;
		}
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		int numItems = 0;
		LatLng latlng = null;
		LatLng mainLatlng = null;
		for (final LocationUpdate update : locationUpdateList) {
			MapMeMarkerDataContainer info = new MapMeMarkerDataContainer();
			// The info window content travels as JSON in the snippet: marker kind, colour, icon,
			// optional friend image, online status row and an empty third row.
			info.setType(Constants.MARKER_TYPE_FRIEND);
			int markerType = getMarkerType(update.getUid());
			int markerId = ImageAdapter.getMapMarkerId(markerType);
			info.setBgColor(ImageAdapter.getMarkerColor(markerType));
			info.setDrawableId(R.drawable.ic_person_white_24dp);
			Friend friend = mFriendMarkerTypeMap.get(update.getUid());
			if (friend != null) {
				if (!((friend.getImageURL() == null) || (friend.getImageURL().isEmpty()))) {
					info.setImageUrl(friend.getImageURL());
				}
			}
			String onlineStatusText = Utility.getOnlineStatusText(getActivity(), update);
			info.setRow2(onlineStatusText);
			info.setRow3("");

			Location currLocation = getLastKnowLocation();
			String distance = "";
			// Distance is shown only when the device location is known and the friend counts as
			// online. For example, a formatted distance d becomes " (d away)", using the localized
			// away string, after the friend's name.
			if (currLocation != null && Utility.isOnline(update)) {
				double meters = GpsUtility.getDistanceBetweenLocationsDouble(currLocation.getLatitude(), currLocation.getLongitude(), update.getLatitude(), update.getLongitude());
				distance = Utility.formatDistanceFromMeterForUI(meters, new Units(getActivity()));
			}

			if (!distance.isEmpty()) {
				distance = " (" + distance + " " + getActivity().getString(R.string.away) + ")";
			}

			String infoWindowTitle = update.getName() + distance;
			String snippet = "";
			// If the JSON conversion fails, the snippet stays empty.
			try {
				snippet = Utility.getJson(info);
			} catch (Exception ex) {
			}

			// Retrieve existing marker
			Marker m = markerList.get(update.getUid());
			if (m == null) {
				if (_googleMap == null) {
					return;
				}
				m = _googleMap.addMarker(new MarkerOptions().position(new LatLng(update.getLatitude(), update.getLongitude())).title(infoWindowTitle).snippet(snippet)
						.icon(BitmapDescriptorFactory.fromResource(markerId)));
				// The listener is set on the whole map each time a friend marker is added; a click
				// on any info window stops following the selected friend.
				_googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

					@Override
					public void onInfoWindowClick(Marker clickedMarker) {
						setSelecedFriend(null);
					}
				});
				markerList.put(update.getUid(), m);
			} else {
				m.setPosition(new LatLng(update.getLatitude(), update.getLongitude()));
				m.setTitle(infoWindowTitle);
				m.setSnippet(snippet);
				// Hiding and showing again redraws an open info window, which does not pick up a
				// new title or snippet by itself.
				if (m.isInfoWindowShown()) {
					m.hideInfoWindow();
					m.showInfoWindow();
				}
			}

			// Keeps the followed friend's data current and pans back if their new position leaves
			// the visible region.
			if (currSelectedFriend != null && update.getUid().equals(currSelectedFriend.getUid())) {
				currSelectedFriend = update;
				checkVisibility(m);
			}

			numItems++;
			mainLatlng = m.getPosition();
			// The bounds cover every marker; mainLatlng ends as the last marker's position.
			builder.include(m.getPosition());
		}
		if (renderBeforeDraw && !locationUpdateList.isEmpty()) {
			try {
				// With one item, that marker's position goes along with the bounds; with more, the
				// latlng local, still null, is passed.
				cameraUpdate(builder.build(), numItems <= 1 ? mainLatlng : latlng);
			} catch (IllegalStateException ise) {
				// Swallow exception if the map is not yet ready
			}
		}
	}

	/**
	 * Pans only when the marker lies outside the visible bounds, so moves inside the view leave
	 * the camera alone.
	 */
	private void checkVisibility(Marker marker) {
		if (isMapReady()) {
			LatLngBounds bounds = _googleMap.getProjection().getVisibleRegion().latLngBounds;
			if (!bounds.contains(marker.getPosition())) {
				if (marker.getPosition() != null) {
					animateToLocation(marker.getPosition().latitude, marker.getPosition().longitude, false);
				}
			}
		}
	}

	public void setSelecedFriend(LocationUpdate selectedFriend) {
		currSelectedFriend = selectedFriend;
	}

	@Override
	public void handleMyLocation() {
		super.handleMyLocation();
		setSelecedFriend(null);
	}

	@Override
	public void onMapLongClick(LatLng latLng) {
		if (latLng != null) {
			createMeetingPoint(latLng.latitude, latLng.longitude);
		}
	}

	/**
	 * Only the coordinates and PARAM_UPDATE_MP set to false are sent.
	 */
	private void createMeetingPoint(double latitude, double longitude) {
		Intent i = new Intent(getActivity(), CreateMeetingPointActivity.class);
		i.putExtra("PARAM_LATITUDE", latitude);
		i.putExtra("PARAM_LONGITUDE", longitude);
		i.putExtra("PARAM_UPDATE_MP", false);
		startActivityForResult(i, Activities.ACTIVITY_CREATE_MEETING_POINT);
	}

	/**
	 * Sends the dropped-at coordinates with the point's current data and the marker id, which
	 * onActivityResult uses to find the point again. Participant ids are cast to ArrayList, so
	 * getListParticipantIds must return one.
	 */
	private void updateMeetingPoint(double latitude, double longitude, TOMeetingPoint point, String markerId) {
		Intent i = new Intent(getActivity(), CreateMeetingPointActivity.class);
		i.putExtra("PARAM_LATITUDE", latitude);
		i.putExtra("PARAM_LONGITUDE", longitude);
		i.putExtra("PARAM_DATE", point.getDate());
		i.putExtra("PARAM_DESCRIPTION", point.getDescription());
		i.putExtra("PARAM_ENCODED_KEY", point.getEncodedKey());
		i.putExtra("PARAM_ICON_TYPE", point.getIconType());
		i.putStringArrayListExtra("PARAM_PARTICIPANTS_IDS", (ArrayList<String>) point.getListParticipantIds());
		i.putExtra("PARAM_UPDATE_MP", true);
		i.putExtra("PARAM_MARKER_ID", markerId);
		startActivityForResult(i, Activities.ACTIVITY_CREATE_MEETING_POINT);
	}

	@Override
	public void setMyLocationEnabled() {
		super.setMyLocationEnabled();
	}

	/**
	 * Builds the title from the point's date, the distance from the device when known and, for a
	 * non-empty username, the creator's name. With m null it adds a new marker, skipped when the
	 * map is absent; otherwise it updates m's title, snippet and icon but not its position. The
	 * marker is then made draggable for the creator and registered in both meeting-point
	 * collections.
	 */
	private void createMeetingPlaceMarker(TOMeetingPoint meetingPoint, String username, Marker m, boolean renderInfoWindow) {
		MapMeMarkerDataContainer info = new MapMeMarkerDataContainer();
		info.setType(Constants.MARKER_TYPE_HANGOUT);
		int markerId = MeetingPointImageAdapter.getMapMarkerId(meetingPoint.getIconType());
		info.setDrawableId(markerId);
		info.setRow2(meetingPoint.getDescription());
		info.setRow3(meetingPoint.getAddress());

		String infoWindowTitle = Utility.formatDateTime(getActivity(), meetingPoint.getDate());
		Location currLocation = getLastKnowLocation();
		String distance = "";
		if (currLocation != null) {
			double meters = GpsUtility.getDistanceBetweenLocationsDouble(meetingPoint.getLatitude(), meetingPoint.getLongitude(), currLocation.getLatitude(), currLocation.getLongitude());
			distance = Utility.formatDistanceFromMeterForUI(meters, new Units(getActivity()));
		}
		if (!distance.isEmpty()) {
			distance = " (" + distance + " " + getActivity().getString(R.string.away) + ")";
			infoWindowTitle += distance;
		}
		if (username != null && !username.isEmpty()) {
			// The name shown comes from a lookup by creator id; username only decides whether a
			// name is added.
			infoWindowTitle += " (" + DbLookup.getFriendById(getActivity(), meetingPoint.getCreatorId()).getFriendName() + ")";
		}
		String snippet = "";
		try {
			snippet = Utility.getJson(info);
		} catch (Exception ex) {
		}
		if (m == null) {
			if (_googleMap == null) {
				return;
			}
			m = _googleMap.addMarker(new MarkerOptions().position(new LatLng(meetingPoint.getLatitude(), meetingPoint.getLongitude())).title(infoWindowTitle).snippet(snippet)
					.icon(BitmapDescriptorFactory.fromResource(markerId)));
			if (renderInfoWindow) {
				m.showInfoWindow();
			}
		} else {
			m.setTitle(infoWindowTitle);
			m.setSnippet(snippet);
			m.setIcon(BitmapDescriptorFactory.fromResource(markerId));
			if (m.isInfoWindowShown()) {
				m.hideInfoWindow();
				m.showInfoWindow();
			}
		}

		// Dragging, and so editing, is allowed only when the stored user id equals the point's
		// creator id.
		m.setDraggable(SettingsFragment.getUserId(getActivity()).equals(meetingPoint.getCreatorId()));
		meetingPointMarkerList.add(m);
		meetingPointMap.put(m.getId(), meetingPoint);
	}

	/**
	 * Replaces all meeting-point markers: each old one is removed from the map, then markers are
	 * drawn only for points dated today or later. A creator name is passed only when the creator
	 * is a friend whose name differs from the user's own username, so the user's own points get no
	 * name suffix.
	 */
	public void updateMeetingPoints(List<TOMeetingPoint> meetingPoints) {
		for (Marker meetingPoint : meetingPointMarkerList) {
			meetingPoint.remove();
		}
		meetingPointMarkerList.clear();

		String uName = SettingsFragment.getPreferencesUsername(getActivity());
		SettingsFragment.getUserId(getActivity());
		Map<String, Friend> friendMap = DbLookup.getFriends(getActivity());
		for (TOMeetingPoint meetingPoint : meetingPoints) {
			String name = "";
			Friend friend = friendMap.get(meetingPoint.getCreatorId());
			if (friend != null && !(uName.equals(friend.getFriendName()))) {
				name = friend.getFriendName();
			}
			if (DateUtils.isTodayOrFuture(meetingPoint.getDate())) {
				createMeetingPlaceMarker(meetingPoint, name, null, false);
			}
		}
	}

	public void animateToMeetingPoint(String description, Double lat, Double lng) {

		// The camera moves first, even if no marker matches; following a friend stops afterwards.
		animateToLocation(lat, lng, false);
		for (Marker meetingPoint : meetingPointMarkerList) {
			LatLng latLng = meetingPoint.getPosition();
			// Positions are compared with exact equality, so lat and lng must be the stored
			// values. The snippet must also contain the description, JSON-escaped as
			// the snippet holds it.
			if (latLng != null && (latLng.latitude == lat.doubleValue() && latLng.longitude == lng.doubleValue())
					&& meetingPoint.getSnippet().contains(Utility.getJson(description))) {
				if (!meetingPoint.isInfoWindowShown()) {
					meetingPoint.showInfoWindow();
				}
				break;
			}
		}
		currSelectedFriend = null;
	}

	@Override
	public void onMarkerDrag(Marker marker) {

	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
		// Stored before the result returns, so a cancelled update can restore this marker.
		selectedMPMarker = marker;
		if (marker.getPosition() != null) {

			// Remember the original position to restore it if the update is cancelled
			TOMeetingPoint tmp = meetingPointMap.get(marker.getId());
			selectedLatitude = tmp.getLatitude();
			selectedLongitude = tmp.getLongitude();

			// Opens the update screen with the new position; the marker stays where it was dropped
			// until the result is handled.
			updateMeetingPoint(marker.getPosition().latitude, marker.getPosition().longitude, tmp, marker.getId());
		}
	}

	@Override
	public void onMarkerDragStart(Marker marker) {

	}

	@Override
	public void onMapClick(LatLng latLng) {
		setSelecedFriend(null);
	}

	@Override
	protected String getMapFragmentTag() {
		return "OVERVIEW_MAP_FRAGMENT_TAG";
	}
}
