/*
 * Collects a meeting point for a pair of coordinates (description, date and time, marker icon and
 * participating friends) and writes it to the Firestore "meetingPoints" collection, as a new
 * document or over an existing one when editing. onActivityCreated restores each field from the
 * saved state or the launching intent, wires the pickers and connects a GoogleApiClient. Once that
 * client connects, FetchAddressIntentService reverse-geocodes the coordinates and
 * AddressResultReceiver stores and shows the address. participantIdList is the shared selection
 * that the friend picker and context menu change and that fillData turns into sorted names. Saving
 * runs onOptionsItemSelected, doSave, createMeetingPoint, then onMeetingPointCreated, which sets
 * the activity result and finishes the activity.
 */
package com.zalralin.justmapme;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.ListFragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.zalralin.justmapme.adapter.MeetingPointImageAdapter;
import com.zalralin.justmapme.analytics.AnalyticsApplication;
import com.zalralin.justmapme.common.Activities;
import com.zalralin.justmapme.common.Constants;
import com.zalralin.justmapme.common.DateUtils;
import com.zalralin.justmapme.common.DbLookup;
import com.zalralin.justmapme.common.Utility;
import com.zalralin.justmapme.firestore.callback.FirestoreAdapter;
import com.zalralin.justmapme.firestore.model.TOMeetingPoint;
import com.zalralin.justmapme.geocoding.FetchAddressIntentService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the GoogleApiClient's connection callbacks, so connection events are what
 * start the address lookup.
 */
public class CreateMeetingPointListFragment extends ListFragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	private static final String TAG = "CreateMeetingPointAct";

	/**
	 * Set in onAttach. The API client and the address service are built from it, and
	 * AddressResultReceiver casts it to Activity to find the address view.
	 */
	private Context mContext;
	/**
	 * Starts at the current time and is changed field by field by the date and time listeners; its
	 * millis are what is validated, saved and returned.
	 */
	private Calendar mCalendarMeetingPoint = Calendar.getInstance();
	/**
	 * The one record of who takes part: displayed names, the saved participant ids and the result
	 * extras all come from it. Restoring assigns the list from the bundle or intent in place of
	 * this one.
	 */
	private List<String> participantIdList = new ArrayList<String>();
	/**
	 * Sorted names built from participantIdList by fillData. It also backs the list adapter, so a
	 * context-menu position indexes straight into it.
	 */
	private List<String> participantNameList = new ArrayList<String>();
	/**
	 * Entries of the last friend dialog, with the "all" entry at index 0, so the dialog's selected
	 * index maps directly onto it.
	 */
	private List<String> tmpParticipantList = new ArrayList<String>();
	private List<Friend> friendList = null;
	/**
	 * Friend id to Friend, filled once in onActivityCreated; an id with no entry yields no name
	 * anywhere.
	 */
	private Map<String, Friend> friendMap = new HashMap<String, Friend>();
	private FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * Boxed so that null means the coordinates are unknown; doSave and onConnected do nothing with
	 * them unless both are set.
	 */
	private Double mLatitude;
	private Double mLongitude;
	/**
	 * Marker icon type, 0 by default; setIcon maps it to a drawable through
	 * MeetingPointImageAdapter.getMapMarkerId.
	 */
	private int mIconType = 0;
	/**
	 * These keys are shared by the saved-state bundle, the launching intent's extras and the
	 * result intent, so the caller reads results back under the same names it used for input.
	 */
	public static final String  PARAM_LATITUDE = "PARAM_LATITUDE";
	public static final String  PARAM_LONGITUDE = "PARAM_LONGITUDE";
	public static final String PARAM_DATE = "PARAM_DATE";
	public static final String PARAM_DESCRIPTION = "PARAM_DESCRIPTION";
	public static final String PARAM_ENCODED_KEY = "PARAM_ENCODED_KEY";
	public static final String PARAM_ENCODED_USER_KEY = "PARAM_ENCODED_USER_KEY";
	public static final String PARAM_ICON_TYPE = "PARAM_ICON_TYPE";
	public static final String PARAM_PARTICIPANTS_IDS = "PARAM_PARTICIPANTS_IDS";
	public static final String PARAM_PARTICIPANTS_NAMES = "PARAM_PARTICIPANTS_NAMES";
	public static final String PARAM_UPDATE_MP = "PARAM_UPDATE_MP";
	public static final String PARAM_MARKER_ID = "PARAM_MARKER_ID";
	public static final String PARAM_ADDRESS = "PARAM_ADDRESS";
	/**
	 * True when editing an existing document named by encodedKey; chooses the analytics action and
	 * is returned in the result.
	 */
	private Boolean isUpdate = false;
	/**
	 * Firestore document id of the meeting point being edited. Null makes createMeetingPoint add a
	 * new document with a generated id.
	 */
	private String encodedKey = null;
	private String encodedUserKey = null;
	/**
	 * Only carried through: restored, saved with the state and copied into the result intent.
	 */
	private String markerID = "";
	private View rootView;
	private String description;
	private Toolbar myToolbarTop;

	private GoogleApiClient mGoogleApiClient;

	/**
	 * The formatted location address.
	 */
	private String mAddressOutput;

	/**
	 * Receiver registered with this fragment to get the response from FetchAddressIntentService.
	 */
	private AddressResultReceiver mResultReceiver = new AddressResultReceiver(new Handler());

	/**
	 * Becomes true once an address (or an error message) has been delivered.
	 */
	private boolean mAddressReceived = false;

	/**
	 * Only inflates the layout; later view lookups go through getActivity().findViewById rather
	 * than rootView.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
		rootView = inflater.inflate(R.layout.create_meeting_point,
		                            container, false);

		return rootView;
	}


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.mContext = context;
	}


	/**
	 * Runs once the activity's views exist, which is why every lookup goes through the activity.
	 * Each value is read first from the saved-state bundle and falls back to the launching
	 * intent's extras only when that read gave null.
	 */
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		setHasOptionsMenu(true);
		myToolbarTop = (Toolbar) getActivity().findViewById(R.id.toolbar_top_mp);

		myToolbarTop.setNavigationIcon(R.drawable.ic_action_ic_arrow_back_black_24dp);

		((AppCompatActivity)getActivity()).setSupportActionBar(myToolbarTop);

		// Show the Up button in the action bar.
		((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		registerForContextMenu(getListView());
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
		// constructing a list of friends
		friendList = DbLookup.getFriendsList(getActivity());
		// The map lets fillData and createMeetingPoint turn ids into names with one lookup; a
		// later friend with the same id replaces an earlier one.
		for (Friend tmp : friendList) {
			friendMap.put(tmp.getFriendId(), tmp);
		}

		// The address comes only from saved state here; otherwise it stays null until
		// AddressResultReceiver delivers one.
		mAddressOutput = ((bundle != null) ? bundle.getString(PARAM_ADDRESS) : null);

		mLatitude = (bundle != null) ? bundle.getDouble(PARAM_LATITUDE) : null;
		if (mLatitude == null) {
			Bundle intentExtras = getActivity().getIntent().getExtras();
			mLatitude = (intentExtras != null) ? intentExtras.getDouble(PARAM_LATITUDE) : null;
		}

		mLongitude = (bundle != null) ? bundle.getDouble(PARAM_LONGITUDE) : null;
		if (mLongitude == null) {
			Bundle intentExtras = getActivity().getIntent().getExtras();
			mLongitude = (intentExtras != null) ? intentExtras.getDouble(PARAM_LONGITUDE) : null;
		}


		isUpdate = (bundle != null) ? bundle.getBoolean(PARAM_UPDATE_MP) : null;
		if (isUpdate == null) {
			Bundle intentExtras = getActivity().getIntent().getExtras();
			isUpdate = (intentExtras != null) ? intentExtras.getBoolean(PARAM_UPDATE_MP) : null;
		}

		// Edit mode restores the description, date, document key, icon, participants and marker id
		// of the existing meeting point.
		if (isUpdate != null && isUpdate) {

			description = (bundle != null) ? bundle.getString(PARAM_DESCRIPTION) : null;
			if (description == null) {
				Bundle intentExtras = getActivity().getIntent().getExtras();
				description = (intentExtras != null) ? intentExtras.getString(PARAM_DESCRIPTION) : null;
			}

			((EditText) getActivity().findViewById(R.id.txt_description)).setText(description);
			// Only a positive value is applied, so 0 or a missing date leaves the calendar at the
			// current time.
			Long dateVal = (bundle != null) ? bundle.getLong(PARAM_DATE) : null;
			if (dateVal == null) {
				Bundle intentExtras = getActivity().getIntent().getExtras();
				dateVal = (intentExtras != null) ? intentExtras.getLong(PARAM_DATE) : null;
			}

			if (dateVal != null && dateVal > 0)
				mCalendarMeetingPoint.setTimeInMillis(dateVal);

			encodedKey = (bundle != null) ? bundle.getString(PARAM_ENCODED_KEY) : null;
			if (encodedKey == null) {
				Bundle intentExtras = getActivity().getIntent().getExtras();
				encodedKey = (intentExtras != null) ? intentExtras.getString(PARAM_ENCODED_KEY) : null;
			}


			// Editing needs a document key; without one the activity ends with RESULT_CANCELED.
			if (encodedKey == null || encodedKey.isEmpty()) {
				getActivity().setResult(Activity.RESULT_CANCELED);
				getActivity().finish();
			}

			// An icon type missing from both sources falls back to 0.
			Integer iconType = (bundle != null) ? bundle.getInt(PARAM_ICON_TYPE) : null;
			if (iconType == null) {
				Bundle intentExtras = getActivity().getIntent().getExtras();
				iconType = (intentExtras != null) ? intentExtras.getInt(PARAM_ICON_TYPE) : null;
				if (iconType == null)
					iconType = 0;
			}

			mIconType = iconType;
			setIcon();


			List<String> tmpParticipantIdList =

					(bundle != null) ? bundle.getStringArrayList(PARAM_PARTICIPANTS_IDS) : null;

			if (tmpParticipantIdList == null) {
				Bundle intentExtras = getActivity().getIntent().getExtras();
				tmpParticipantIdList = (intentExtras != null) ? intentExtras.getStringArrayList(PARAM_PARTICIPANTS_IDS) : null;
			}
			// When neither source has a list, participantIdList stays the empty list it started
			// as.
			if (tmpParticipantIdList != null)
				participantIdList = tmpParticipantIdList;

			markerID =

					(bundle != null) ? bundle.getString(PARAM_MARKER_ID) : null;
			if (markerID == null) {
				Bundle intentExtras = getActivity().getIntent().getExtras();
				markerID = (intentExtras != null) ? intentExtras.getString(PARAM_MARKER_ID) : null;
			}
		} else if (bundle != null) {
			// A recreated new meeting point keeps the date, icon and participants picked so far.
			mCalendarMeetingPoint.setTimeInMillis(bundle.getLong(PARAM_DATE));
			mIconType = bundle.getInt(PARAM_ICON_TYPE);
			setIcon();
			participantIdList = bundle.getStringArrayList(PARAM_PARTICIPANTS_IDS);
		}

		// Both the date label and the date button open the date picker, which in turn opens the
		// time picker.
		TextView meetingPointDateTime = (TextView) getActivity().findViewById(R.id.txt_time);
		meetingPointDateTime.setText(
				Utility.formatDateTime(getActivity(), mCalendarMeetingPoint.getTimeInMillis()));

		meetingPointDateTime.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onStartDatePicker(v);
			}
		});

		//noinspection ConstantConditions
		ImageButton datePickerBtn = (ImageButton) getActivity().findViewById(R.id.button_time_picker);
		datePickerBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onStartDatePicker(v);
			}
		});
		// Alpha 100 on the 0 to 255 scale draws the button dimmed.
		datePickerBtn.setImageAlpha(100);


		// The icon label and the icon image both launch the marker selector.
		TextView lblIcon = (TextView) getActivity().findViewById(R.id.txt_icon);
		lblIcon.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onStartIconPicker(v);
			}
		});

		ImageView iconPickerBtn = (ImageView) getActivity().findViewById(R.id.button_icon_picker);
		iconPickerBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onStartIconPicker(v);
			}
		});

		// The label and the button both open the same friend dialog.
		TextView lblAddFriend = (TextView) getActivity().findViewById(R.id.lbl_add_friend);
		lblAddFriend.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onPickFriend(v);
			}
		});

		//noinspection ConstantConditions
		ImageButton friendPickerBtn = (ImageButton) getActivity().findViewById(R.id.button_friend_picker);
		friendPickerBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onPickFriend(v);
			}
		});
		friendPickerBtn.setImageAlpha(100);

		// Shows any restored participants before the user touches anything.
		fillData();

		// Built after the coordinates are restored, because onConnected reads them to start the
		// address lookup.
		buildGoogleApiClient();

		// Logs the screen view once per view creation.
		Bundle params = new Bundle();
		params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
		params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Screen~CreateHangout");
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
	}

	@Override
	public void onDestroyView() {
		// Each new view builds its own client in onActivityCreated, so this one is released.
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
		super.onDestroyView();
	}

	/**
	 * Offers "all" plus every friend not yet taking part. For example, with friends Bob, Ann and
	 * Cy and Bob already chosen, the dialog shows all, Ann, Cy; choosing index 2 adds Cy's id.
	 */
	private void onPickFriend(View v) {

		// Rebuilt on every open so friends added since the last open drop out of the choices.
		tmpParticipantList.clear();
		tmpParticipantList.add(getString(R.string.all));
		if (friendList != null) {
			for (Friend friend : friendList) {
				if (friend != null && friend.getFriendId() != null) {
					if (!participantIdList.contains(friend.getFriendId())) {
						tmpParticipantList.add(friend.getFriendName());
					}
				}
			}
		}
		if(tmpParticipantList.size() > 1) {
			// Only the friend names are sorted, so the all entry stays at position 0.
			Collections.sort(tmpParticipantList.subList(1, tmpParticipantList.size()));
			AlertDialog.Builder alert_box = new AlertDialog.Builder(getActivity());
			alert_box.setItems(tmpParticipantList.toArray(new String[tmpParticipantList.size()]), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int selectedItem) {

					// Index 0 replaces the whole selection with every friend in friendList, so
					// clearing first keeps "all" from adding ids twice.
					if (selectedItem == 0) {
						participantIdList.clear();
						for (Friend friend : friendList) {
							participantIdList.add(friend.getFriendId());
						}
					} else {
						// Matches by name: the first friend in friendList whose name equals the
						// chosen entry is the one added.
						for (Friend friend : friendList) {
							if (friend.getFriendName().equals(tmpParticipantList.get(selectedItem))) {
								participantIdList.add(friend.getFriendId());
								break;
							}
						}
					}
					// Rebuilds the displayed names from the updated ids.
					fillData();
				}

			});

			alert_box.setTitle(R.string.select_friend);
			alert_box.show();
		} else if(friendList != null && !friendList.isEmpty()) {
			Utility.showSnackbar(getActivity(), R.string.alreaddyAdded, Snackbar.LENGTH_LONG);
		}
	}

	/**
	 * The chosen marker comes back through onActivityResult under the same request code.
	 */
	private void onStartIconPicker(View v) {

		Intent intent = new Intent(getActivity(), SelectMeetingPointMarkerActivity.class);
		// request code of the marker selector
		startActivityForResult(intent, Activities.ACTIVITY_SELECT_MEETING_POINT_MARKER);
	}

	/**
	 * Disables the first toolbar menu item so the save can't be started again while a write is
	 * running; hideProgress re-enables it on each path that ends the attempt.
	 */
	private void showProgress() {
		final ProgressBar progressBar = (ProgressBar) getActivity().findViewById(android.R.id.progress);
		progressBar.setVisibility(View.VISIBLE);

		myToolbarTop.getMenu().getItem(0).setEnabled(false);
	}

	private void hideProgress() {
		final ProgressBar progressBar = (ProgressBar) getActivity().findViewById(android.R.id.progress);
		progressBar.setVisibility(View.GONE);
		myToolbarTop.getMenu().getItem(0).setEnabled(true);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflates onto the toolbar, which onActivityCreated made the support action bar, rather
		// than into the supplied menu.
		myToolbarTop.inflateMenu(R.menu.create_mp_menu);
	}

	/**
	 * Coordinates are saved only when both are known. Participant names are saved too, but
	 * restoring rebuilds them from the ids through fillData.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (mLatitude != null && mLongitude != null) {
			outState.putDouble(PARAM_LATITUDE, mLatitude);
			outState.putDouble(PARAM_LONGITUDE, mLongitude);
		}
		outState.putLong(PARAM_DATE, mCalendarMeetingPoint.getTimeInMillis());
		outState.putString(PARAM_DESCRIPTION, description);
		outState.putString(PARAM_ENCODED_KEY, encodedKey);
		outState.putInt(PARAM_ICON_TYPE, mIconType);
		outState.putStringArrayList(PARAM_PARTICIPANTS_IDS, (ArrayList) participantIdList);
		outState.putStringArrayList(PARAM_PARTICIPANTS_NAMES, (ArrayList) participantNameList);
		outState.putBoolean(PARAM_UPDATE_MP, isUpdate);
		outState.putString(PARAM_MARKER_ID, markerID);
		if (mAddressOutput != null)
			outState.putString(PARAM_ADDRESS, mAddressOutput);
		super.onSaveInstanceState(outState);
	}

	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = new MenuInflater(getActivity());
		inflater.inflate(R.menu.meeting_point_friends_context_menu, menu);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		getActivity().openContextMenu(v);
	}

	/**
	 * The row position indexes participantNameList, the sorted list backing the adapter. With
	 * names Ann and Cy, position 1 gives Cy and removes Cy's id; a position past the end leaves
	 * the name null, which matches no friend, so nothing is removed.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int pos = info.position;
		String friendName = null;
		if (pos < participantNameList.size())
			friendName = participantNameList.get(pos);
		for (Friend friend : friendList) {
			if (friend.getFriendName().equals(friendName)) {
				participantIdList.remove(friend.getFriendId());
				break;
			}
		}

		fillData();
		return true;
	}

	/**
	 * The dialog opens on the meeting point's current year, month and day.
	 */
	private void onStartDatePicker(View v) {

		new DatePickerDialog(getActivity(), R.style.AppThemeDialog, dateListener,
		                     mCalendarMeetingPoint.get(Calendar.YEAR),
		                     mCalendarMeetingPoint.get(Calendar.MONTH),
		                     mCalendarMeetingPoint.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * The final true argument asks for a 24-hour clock.
	 */
	private void startTimePicker() {
		new TimePickerDialog(getActivity(), R.style.AppThemeDialog, timeListener,
		                     mCalendarMeetingPoint.get(Calendar.HOUR_OF_DAY),
		                     mCalendarMeetingPoint.get(Calendar.MINUTE), true).show();
	}

	/**
	 * DatePicker months are zero-based like Calendar.MONTH, so they are stored unchanged. The hour
	 * and minute stay as they were until the time picker that opens next sets them.
	 */
	private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker v, int year, int month, int day) {
			mCalendarMeetingPoint.set(Calendar.YEAR, year);
			mCalendarMeetingPoint.set(Calendar.MONTH, month);
			mCalendarMeetingPoint.set(Calendar.DAY_OF_MONTH, day);

			TextView meetingPointDateTime = (TextView) getActivity().findViewById(R.id.txt_time);
			meetingPointDateTime.setText(
					Utility.formatDateTime(getActivity(), mCalendarMeetingPoint.getTimeInMillis()));

			startTimePicker();
		}

	};

	/**
	 * Only hour and minute change; seconds and milliseconds keep whatever the calendar already
	 * held.
	 */
	private TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {

		public void onTimeSet(TimePicker v, int hour, int minute) {
			mCalendarMeetingPoint.set(Calendar.HOUR_OF_DAY, hour);
			mCalendarMeetingPoint.set(Calendar.MINUTE, minute);

			TextView meetingPointDateTime = (TextView) getActivity().findViewById(R.id.txt_time);
			meetingPointDateTime.setText(
					Utility.formatDateTime(getActivity(), mCalendarMeetingPoint.getTimeInMillis()));
		}

	};

	/**
	 * Save requires a non-empty trimmed description and a date that DateUtils.isTodayOrFuture
	 * accepts; each failed check shows a snackbar and hides the progress again. A passing save
	 * logs create or update according to isUpdate before doSave.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.menu_save:
			showProgress();

			TextView tvDescription = (TextView) getActivity().findViewById(R.id.txt_description);
			if (tvDescription != null) {
				String description = String.valueOf(tvDescription.getText()).trim();
				if (description.isEmpty()) {
					Utility.showSnackbar(getActivity(), R.string.empty_description, Snackbar.LENGTH_LONG);
					hideProgress();
				}
				else if (!DateUtils.isTodayOrFuture(mCalendarMeetingPoint.getTimeInMillis())) {
					Utility.showSnackbar(getActivity(), R.string.invalid_date, Snackbar.LENGTH_LONG);
					hideProgress();
				}
				else {
					if (isUpdate) {
						Bundle bundle = new Bundle();
						bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, AnalyticsApplication.CATEGORY_HANGOUTS);
						bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, AnalyticsApplication.ACTION_UPDATE);
						mFirebaseAnalytics.logEvent("MeetingPoints", bundle);
					}
					else {
						Bundle bundle = new Bundle();
						bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, AnalyticsApplication.CATEGORY_HANGOUTS);
						bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, AnalyticsApplication.ACTION_CREATE);
						mFirebaseAnalytics.logEvent("MeetingPoints", bundle);
					}
					doSave();
				}
			}

			return true;
		// The toolbar's up arrow leaves without saving and reports RESULT_CANCELED.
		case android.R.id.home:
			getActivity().setResult(Activity.RESULT_CANCELED);
			getActivity().finish();
			return true;
		}
		// Returning false lets other handlers see items this fragment doesn't know.
		return false;
	}


	/**
	 * A marker pick arrives as the "KEY_MARKER_TYPE" extra, with 0 when it is absent; a cancelled
	 * pick leaves the icon unchanged.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		switch (requestCode) {
		case Activities.ACTIVITY_SELECT_MEETING_POINT_MARKER:
			if (resultCode == Activity.RESULT_OK && data != null) {
				mIconType = data.getIntExtra("KEY_MARKER_TYPE", 0);
				setIcon();
			}
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Looks up the icon view through the activity, so it only works once the activity's views
	 * exist, as in onActivityCreated and after a marker pick.
	 */
	private void setIcon() {
		((ImageView) getActivity().findViewById(R.id.button_icon_picker)).setImageDrawable(
				ContextCompat.getDrawable(getContext(), MeetingPointImageAdapter.getMapMarkerId(mIconType)));
	}

	/**
	 * Ids missing from friendMap get no name but stay in participantIdList and are still saved. A
	 * new adapter is set on each call rather than notifying the old one.
	 */
	private void fillData() {

		participantNameList.clear();
		for (String friendId : participantIdList) {
			Friend friend = friendMap.get(friendId);
			if (friend != null)
				participantNameList.add(friend.getFriendName());
		}
		Collections.sort(participantNameList);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
		                                                        android.R.layout.simple_list_item_1, participantNameList);
		getListView().setAdapter(adapter);
	}

	/**
	 * Checks the description again. If the description view or either coordinate is missing, it
	 * only hides the progress, with no message, and the activity stays open.
	 */
	public void doSave() {
		TextView tvDescription = (TextView) getActivity().findViewById(R.id.txt_description);
		if (tvDescription != null && mLatitude != null && mLongitude != null) {
			String description = String.valueOf(tvDescription.getText()).trim();
			if (!description.isEmpty()) {
				createMeetingPoint(encodedKey, mCalendarMeetingPoint.getTimeInMillis(), description, mLatitude, mLongitude,
				                   participantIdList, mIconType, mAddressOutput);
			}
			else {
				Utility.showSnackbar(getActivity(), R.string.empty_description, Snackbar.LENGTH_LONG);
				hideProgress();
			}
		}
		else {
			hideProgress();
		}
	}

	/**
	 * Fills a TOMeetingPoint from the arguments plus the current Firebase user's uid and the
	 * username from settings. Both branches end in onMeetingPointCreated, with null on failure.
	 */
	private void createMeetingPoint(String encodedKey, long timestamp,
	                                String description,
	                                Double latitude,
	                                Double longitude,
	                                List<String> iFriendIdList,
	                                int iIconType, String address) {

		FirebaseFirestore db = FirebaseFirestore.getInstance();
		FirebaseUser fireUser = FirestoreAdapter.getFireBaseUser();

		final TOMeetingPoint meetingPoint = new TOMeetingPoint();

		meetingPoint.setDate(timestamp);
		meetingPoint.setIsoFormattedTime(Utility.formatDateTime(getContext(), timestamp));
		meetingPoint.setDescription(description);
		meetingPoint.setAddress(address);
		meetingPoint.setLatitude(latitude);
		meetingPoint.setLongitude(longitude);
		meetingPoint.setIconType(iIconType);
		meetingPoint.setCreatorId(fireUser.getUid());
		String name = SettingsFragment.getPreferencesUsername(getActivity());

		meetingPoint.setCreatorName(name);
		meetingPoint.setListParticipantIds(iFriendIdList);
		// Names are rebuilt here in id order, unsorted unlike fillData, and this same list object
		// is handed to setListParticipantNames.
		participantNameList.clear();
		for (String friendId : iFriendIdList) {
			Friend friend = friendMap.get(friendId);
			if (friend != null)
				participantNameList.add(friend.getFriendName());
		}
		meetingPoint.setListParticipantNames(participantNameList);

		// Add a new document with a generated ID
		if (encodedKey == null) {
			db.collection("meetingPoints")
					.add(meetingPoint)
					.addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
						@Override
						public void onSuccess(DocumentReference documentReference) {
							Log.d(TAG, "DocumentSnapshot added with ID: " + documentReference.getId());
							meetingPoint.setEncodedKey(documentReference.getId());
							onMeetingPointCreated(meetingPoint);
						}
					})
					.addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(Exception e) {
							Log.w(TAG, "Error adding meeting point", e);
							onMeetingPointCreated(null);
						}
					});
		}
		else {
			// set writes the whole meeting point over the document with this id, and the key is
			// copied back onto the object so onMeetingPointCreated sees success.
			db.collection("meetingPoints")
					.document(encodedKey)
					.set(meetingPoint)
					.addOnSuccessListener(new OnSuccessListener<Void>() {
						@Override
						public void onSuccess(Void aVoid) {
							Log.d(TAG, "DocumentSnapshot successfully written!");
							meetingPoint.setEncodedKey(encodedKey);
							onMeetingPointCreated(meetingPoint);
						}
					})
					.addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(Exception e) {
							Log.w(TAG, "Error adding meeting point", e);
							onMeetingPointCreated(null);
						}
					});
		}
	}

	/**
	 * Called from the Firestore callbacks. A null value or one with no key reports failure as
	 * RESULT_CANCELED; otherwise the result intent mirrors the input keys. Both paths hide the
	 * progress and finish the activity.
	 */
	public void onMeetingPointCreated(TOMeetingPoint iValue) {

		if (iValue == null || iValue.getEncodedKey() == null || iValue.getEncodedKey().isEmpty()) {

			Utility.showSnackbar(getActivity(), R.string.createMeetingPointFailed, Snackbar.LENGTH_LONG);
			getActivity().setResult(Activity.RESULT_CANCELED);
		}
		else {
			Intent result = new Intent();
			// The coordinates are boxed Doubles, so these calls resolve to putExtra(String,
			// Serializable) rather than the double overload.
			result.putExtra(PARAM_LATITUDE, mLatitude);
			result.putExtra(PARAM_LONGITUDE, mLongitude);
			result.putExtra(PARAM_DATE, mCalendarMeetingPoint.getTimeInMillis());
			// The description is read again from the view rather than from the saved meeting
			// point.
			String description = String.valueOf(
					((TextView) getActivity().findViewById(R.id.txt_description)).getText()).trim();
			result.putExtra(PARAM_DESCRIPTION, description);
			result.putExtra(PARAM_ENCODED_KEY, iValue.getEncodedKey());
			result.putExtra(PARAM_ENCODED_USER_KEY, iValue.getCreatorId());
			result.putExtra(PARAM_ICON_TYPE, iValue.getIconType());
			result.putStringArrayListExtra(PARAM_PARTICIPANTS_IDS, (ArrayList) iValue.getListParticipantIds());
			result.putStringArrayListExtra(PARAM_PARTICIPANTS_NAMES, (ArrayList) iValue.getListParticipantNames());
			result.putExtra(PARAM_UPDATE_MP, isUpdate);
			result.putExtra(PARAM_MARKER_ID, markerID);
			result.putExtra(PARAM_ADDRESS, iValue.getAddress());
			getActivity().setResult(Activity.RESULT_OK, result);
		}

		hideProgress();
		getActivity().finish();
	}


	/**
	 * Creates an intent, adds location data to it as an extra, and starts the intent service for
	 * fetching an address.
	 */
	private void startIntentService() {
		// Create an intent for passing to the intent service responsible for fetching the address.
		Intent intent = new Intent(mContext, FetchAddressIntentService.class);

		// Pass the result receiver as an extra to the service.
		intent.putExtra(Constants.RECEIVER, mResultReceiver);

		// Pass the location data as an extra to the service.
		intent.putExtra(Constants.LOCATION_DATA_EXTRA_LATITUDE, mLatitude);
		// As in the result intent, the boxed coordinates go in through the Serializable overload
		// of putExtra.
		intent.putExtra(Constants.LOCATION_DATA_EXTRA_LONGITUDE, mLongitude);

		// Start the service. If the service isn't already running, it is instantiated and started
		// (creating a process for it if needed); if it is running then it remains running. The
		// service kills itself automatically once all intents are processed.
		mContext.startService(intent);
	}

	/**
	 * Results are posted to the Handler given at construction; the no-argument Handler in the
	 * field initializer uses the looper of the thread that creates the fragment.
	 */
	class AddressResultReceiver extends ResultReceiver {
		AddressResultReceiver(Handler handler) {
			super(handler);
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {

			// Keep the address string
			// or an error message sent from the intent service.
			mAddressOutput = resultData.getString(Constants.RESULT_DATA_KEY);
			// The string is kept even when resultCode is not SUCCESS_RESULT. It is then stored as the
			// meeting point's address on save, without being shown.
			mAddressReceived = true;

			// Show the address if one was found.
			if (resultCode == Constants.SUCCESS_RESULT) {
				// Relies on mContext being the hosting Activity to find the address view.
				final TextView tvAddress = (TextView) ((Activity)mContext).findViewById(R.id.txt_address);
				tvAddress.setText(mAddressOutput);
			}

		}
	}

	/**
	 * Builds a GoogleApiClient. Uses the {@code #addApi} method to request the LocationServices API.
	 */
	private synchronized void buildGoogleApiClient() {
		// Builds the client with this fragment as both connection listener and failure listener,
		// then connects right away; onConnected follows asynchronously.
		mGoogleApiClient = new GoogleApiClient.Builder(mContext)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();
		mGoogleApiClient.connect();
	}


	/**
	 * The lookup is skipped when either coordinate is unknown, and stops with a message when the
	 * device has no Geocoder.
	 */
	@Override
	public void onConnected(Bundle bundle) {
		// Fetch the address for the given coordinates once connected.
		if (mLatitude != null &&
		 mLongitude != null) {
			if (!Geocoder.isPresent()) {
				Utility.showMessage(mContext, R.string.no_geocoder_available);
				return;
			}

			startIntentService();
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// The connection to Google Play services was lost for some reason. We call connect() to
		// attempt to re-establish the connection.
		Log.i(TAG, "Connection suspended");
		mGoogleApiClient.connect();
	}


	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// Refer to the javadoc for ConnectionResult to see what error codes might be returned in
		// onConnectionFailed.
		Log.e(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
		// A failed connection marks the address as not received.
		mAddressReceived = false;
	}

}
