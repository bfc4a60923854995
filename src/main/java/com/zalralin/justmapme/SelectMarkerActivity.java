/*
 * Lets the user pick a map marker image for one friend and saves that choice into the signed-in
 * user's Firestore record. The friend's name and id come from saved state or the starting intent.
 * A grid tap stores the position, shows progress and asks FirestoreAdapter for the current user,
 * whose answer arrives in onCompleteService. updateMarkedId then rebuilds the user's marker list
 * and writes the whole user document, and onFriendMarkerChanged updates the local database on
 * success and closes the activity either way.
 */
package com.zalralin.justmapme;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.firestore.FirebaseFirestore;
import com.zalralin.justmapme.adapter.ImageAdapter;
import com.zalralin.justmapme.common.DbLookup;
import com.zalralin.justmapme.common.Utility;
import com.zalralin.justmapme.firestore.callback.FireStoreCallback;
import com.zalralin.justmapme.firestore.callback.FirestoreAdapter;
import com.zalralin.justmapme.firestore.model.JustMapMeUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectMarkerActivity extends AppCompatActivity implements FireStoreCallback {

    private static final String TAG = "SelectMarkerActivity";

    /**
     * Name of the friend whose marker is being chosen; saved state wins over the intent extra, and
     * the name is passed to DbLookup.updateMarker.
     */
    private String selectedFriendName = null;
    public static final String KEY_FRIEND_NAME = "KEY_FRIEND_NAME";

    /**
     * Id of that friend; it prefixes the stored marker code and keeps the friend's old entries
     * from being carried over.
     */
    private String selectedFriendId = null;
    public static final String KEY_FRIEND_ID = "KEY_FRIEND_ID";

    /**
     * Grid position of the tapped image, set before the user lookup starts and read when the
     * marker code is built.
     */
    private int markerId = 0;

    private JustMapMeUser mJustMapMeUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.select_marker_grid_view);

        GridView gridview = (GridView) findViewById(R.id.select_marker_grid_view);
        gridview.setAdapter(new ImageAdapter(this));


        // selected User Name
        if (savedInstanceState != null) {
            selectedFriendName = savedInstanceState.getString(KEY_FRIEND_NAME);
        }
        // Falls back to the starting intent only when saved state held no name; with no extras the
        // name stays null.
        if (this.selectedFriendName == null) {
            Bundle extras = getIntent().getExtras();
            this.selectedFriendName = extras == null ? null : extras.getString(KEY_FRIEND_NAME);
        }

        // ID
        if (savedInstanceState != null) {
            selectedFriendId = savedInstanceState.getString(KEY_FRIEND_ID);
        }
        if (this.selectedFriendId == null) {
            Bundle extras = getIntent().getExtras();
            this.selectedFriendId = extras == null ? null : extras.getString(KEY_FRIEND_ID);
        }

        // Each tap starts a new user lookup whose answer comes back in onCompleteService, and the
        // code is built from markerId at that point, so the most recent tap decides the saved
        // marker.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                markerId = position;
                showProgress();
                FirestoreAdapter.getJustMapMeUser(SelectMarkerActivity.this);
            }
        });

    }

    /**
     * Restores only the name; onCreate has already read both values from the same bundle.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            selectedFriendName = savedInstanceState.getString(KEY_FRIEND_NAME);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(KEY_FRIEND_NAME, selectedFriendName);
    }

    private void showProgress() {
        ProgressBar progressBar = (ProgressBar) findViewById(android.R.id.progress);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        ProgressBar progressBar = (ProgressBar) findViewById(android.R.id.progress);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Receives the outcome of the Firestore write or of a failed lookup; the local marker is
     * updated only after the remote write succeeds, and the activity closes in both cases.
     */
    public void onFriendMarkerChanged(boolean isChanged) {
        hideProgress();
        if (isChanged) {
            DbLookup.updateMarker(this, selectedFriendName, selectedFriendId, markerId);
            finish();
        } else {
            Utility.showSnackbar(this, R.string.something_went_wrong, Snackbar.LENGTH_LONG);
            finish();
        }
    }

    @Override
    public void onCompleteService(final int pTaskId, Object pResult, int pErrorCode) {

        // SERVICE_GET_JUSTMAPME_USER is the user lookup started on grid click; any other id or a
        // null result counts as failure.
        if (pTaskId == FirestoreAdapter.SERVICE_GET_JUSTMAPME_USER && pResult != null) {
            mJustMapMeUser = (JustMapMeUser) pResult;
            updateMarkedId();
        } else {
            onFriendMarkerChanged(false);
        }
    }

    private void updateMarkedId() {

        if (mJustMapMeUser == null) {
            onFriendMarkerChanged(false);
            return;
        }

        // Friends known to the local database, keyed by id; marker entries whose id is not in this
        // map are dropped from the rebuilt list.
        Map<String, Friend> friends = DbLookup.getFriends(this);
        List<String> markerTypes = new ArrayList<>();

        if (mJustMapMeUser.getMarkerTypes() != null && !mJustMapMeUser.getMarkerTypes().isEmpty()) {
            for (String marker : mJustMapMeUser.getMarkerTypes()) {
                if (marker == null) continue;
                // Each entry is a friend id followed by a two-character marker number, so cutting
                // off the last two characters yields the id; entries of two characters or fewer
                // yield no id and are dropped.
                String friendId = null;
                if (marker.length() > 2)
                    friendId = marker.substring(0, marker.length() - 2);

                // Keeps only the entries of other known friends; the selected friend's old entry
                // is left out so that exactly one entry for that friend is added below.
                if (friendId != null && !friendId.equals(this.selectedFriendId) && friends.containsKey(friendId)) {
                    markerTypes.add(marker);
                }
            }
        }
        // Pads the position to two digits so the id can be cut off again later: friend id "f7"
        // with position 3 gives "f703", and with position 12 gives "f712".
        String newMarkerId = selectedFriendId + (markerId < 10 ? "0" + markerId : markerId);

        markerTypes.add(newMarkerId);
        mJustMapMeUser.setMarkerTypes(markerTypes);

        // set replaces the whole document stored under the user's uid with this object, so its
        // other fields are written back with the values that were loaded.
        FirebaseFirestore.getInstance().collection("justMapMeUsers")
                .document(mJustMapMeUser.getUid())
                .set(mJustMapMeUser)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(TAG, "JustMapMeUser successfully updated!");
                        onFriendMarkerChanged(true);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        onFriendMarkerChanged(false);
                    }
                });
    }
}
