/*
 * Deletes the signed-in user's account as a chain of asynchronous steps started by the OK button.
 * After location data removal is started, four loads run one after another through
 * onCompleteService: meeting points, meeting points created by the user, friends and FCM token
 * data, each result kept in a field. deleteAccount then commits one Firestore write batch that
 * deletes those meeting points, the token documents and the user's own document, and rewrites each
 * friend's document without this user. On success the profile image is deleted from Firebase
 * Storage, then the Firebase user itself. onAcountDeleted records the outcome and signs out, after
 * which the screen closes.
 */
package com.zalralin.justmapme;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageException;
import com.google.firebase.storage.StorageReference;
import com.zalralin.justmapme.analytics.AnalyticsApplication;
import com.zalralin.justmapme.common.DbLookup;
import com.zalralin.justmapme.common.Utility;
import com.zalralin.justmapme.firestore.callback.FireStoreCallback;
import com.zalralin.justmapme.firestore.callback.FirestoreAdapter;
import com.zalralin.justmapme.firestore.model.FcmTokenData;
import com.zalralin.justmapme.firestore.model.JustMapMeUser;
import com.zalralin.justmapme.firestore.model.TOMeetingPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * This Activity deletes the users account.<br>
 * Removes the location data, the MeetingPoints of the user, the user from the friends' data,
 * the FCM token data, the user document and the profile image. <br>
 * Finally the Firebase account is deleted and the user is signed out. <br>
 */
public class DeleteAccountActivity   extends AppCompatActivity implements FireStoreCallback {

    private static final String TAG = "DeleteAccountActivity";
    /**
     * Users from SERVICE_LOAD_FRIENDS; each one with an isFriendOf list, other than the user, is
     * rewritten without this user in the batch.
     */
    private List<JustMapMeUser> friendList;
    /**
     * Token documents of this user, each deleted in the batch by its unique id.
     */
    private List<FcmTokenData> tokenList;
    /**
     * Both meeting point lists stay null when their load returned null, and deleteAccount then
     * skips them.
     */
    private List<TOMeetingPoint> meetingPointListCreatedByUser;
    private List<TOMeetingPoint> meetingPointList;
    private FirebaseAnalytics mFirebaseAnalytics;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because a window feature can only be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.delete_account);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Button closeButton = (Button) findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                 // Leaving here deletes nothing and reports RESULT_CANCELED.
                 setResult(RESULT_CANCELED);
                finish();
            }
        });

        Button okButton = (Button) findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString( FirebaseAnalytics.Param.ITEM_CATEGORY, AnalyticsApplication.CATEGORY_ACCOUNT );
                bundle.putString( FirebaseAnalytics.Param.ITEM_NAME, AnalyticsApplication.ACTION_DELETE_ACCOUNT );
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
                // Both buttons are disabled so neither can be pressed while the chain runs; only
                // the sign-out callback enables them again.
                showProgress();
                // Cleared before any deletion, so the stored flag no longer marks a token as sent
                // to the server.
                SettingsFragment.persistFlgTokenSentToServer(DeleteAccountActivity.this, false);

                // Started here outside the batch; this screen does not wait for its result.
                FirestoreAdapter.deleteLoactionData();
                // First load of the chain; its answer comes back in onCompleteService as
                // SERVICE_GET_MEETING_POINTS.
                FirestoreAdapter.loadMeetingPoints(DeleteAccountActivity.this);
            }
        });

        String accountName = SettingsFragment.getAccountName(this);

        // finish does not return from onCreate, so the screen view below is still logged before
        // the activity closes.
        if (accountName == null || accountName.isEmpty()) {
            Utility.showMessage(this, R.string.no_accounts);
            setResult(RESULT_CANCELED);
            finish();
        }

        // analytics
        Bundle params = new Bundle();
        params.putString( FirebaseAnalytics.Param.ITEM_CATEGORY, "screen" );
        params.putString( FirebaseAnalytics.Param.ITEM_NAME, "Screen~DeleteAccount" );
        mFirebaseAnalytics.logEvent( FirebaseAnalytics.Event.VIEW_ITEM, params );
    }

    private void showProgress(){

        ProgressBar progressbar = (ProgressBar)findViewById(android.R.id.progress);
        progressbar.setVisibility(View.VISIBLE);
        Button closeButton = (Button) findViewById(R.id.closeButton);
        closeButton.setEnabled(false);
        Button okButton = (Button) findViewById(R.id.okButton);
        okButton.setEnabled(false);
     }

    private void hideProgress(){

        ProgressBar progressbar = (ProgressBar)findViewById(android.R.id.progress);
        progressbar.setVisibility(View.GONE);
        Button closeButton = (Button) findViewById(R.id.closeButton);
        closeButton.setEnabled(true);
        Button okButton = (Button) findViewById(R.id.okButton);
        okButton.setEnabled(true);
    }

    /**
     * Runs after all four loads. Every change goes into one write batch, so Firestore applies all
     * of them together or none.
     */
    private void deleteAccount(){


        FirebaseFirestore db = FirebaseFirestore.getInstance();
        final FirebaseUser fireBaseUser = FirestoreAdapter.getFireBaseUser();

        // Get a new write batch
        WriteBatch batch = db.batch();
        // Each field is null-checked because onCompleteService leaves it unset when its load gave
        // null data.
        if( meetingPointList!=null) {
            for(TOMeetingPoint meetingPoint : meetingPointList) {
                 DocumentReference docRef = db.collection("meetingPoints").document(meetingPoint.getEncodedKey());
                batch.delete(docRef);
            }
        }
        if( meetingPointListCreatedByUser!=null) {
            for(TOMeetingPoint meetingPoint : meetingPointListCreatedByUser) {
                DocumentReference docRef = db.collection("meetingPoints").document(meetingPoint.getEncodedKey());
                batch.delete(docRef);
            }
        }
        if( friendList!=null ) {
            for (JustMapMeUser otherUser : friendList) {
                // The user's own document is skipped here because it is deleted outright below.
                if( otherUser.getIsFriendOfList()!=null && !otherUser.getUid().equals(fireBaseUser.getUid())) {
                    otherUser.getIsFriendOfList().remove(fireBaseUser.getUid());
                    // collect first, removing while iterating would fail
                    List<String> obsoleteKeys = new ArrayList<>();
                    // Marker type keys that contain the uid anywhere in the string are dropped
                    // from the friend.
                    for(String key : otherUser.getMarkerTypes()) {
                        if (key.contains(fireBaseUser.getUid())) {
                            obsoleteKeys.add(key);
                        }
                    }
                    otherUser.getMarkerTypes().removeAll(obsoleteKeys);
                    DocumentReference docRef = db.collection("justMapMeUsers").document(otherUser.getUid());
                    // set writes the whole modified user object, replacing the friend's stored
                    // document.
                    batch.set(docRef, otherUser);
                }
            }
        }
        if( tokenList!=null ) {
            for (FcmTokenData tokenData : tokenList) {
                DocumentReference docRef = db.collection("fcmTokenData").document(tokenData.getUniqueID());
                batch.delete(docRef);
            }
        }
        DocumentReference docRef = db.collection("justMapMeUsers").document(fireBaseUser.getUid());
        batch.delete(docRef);


        batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.d(TAG, "JustMapMeUser successfully deleted!");
                    // The storage step starts only after the batch committed, so a failed commit
                    // leaves the image and the Firebase account untouched.
                    deleteProfileImage();
                }
                else {
                    Log.e(TAG, "Error deleting justMapMeAccount");
                    onAcountDeleted(false);
                }

            }
        });
    }

    private void deleteProfileImage() {

        final FirebaseUser fireBaseUser = FirestoreAdapter.getFireBaseUser();

        FirebaseStorage storage = FirebaseStorage.getInstance();

        // Create a storage reference from our app
        StorageReference storageRef = storage.getReference();
        // The same path helper as for the upload decides which object is deleted.
        String pathname = FirestoreAdapter.getImagePath(fireBaseUser);
        // Create a reference to the file to delete
        StorageReference profileImageRef = storageRef.child(pathname);

        // Delete the file
        profileImageRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                deleteFirebaseAccount();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // The cast expects every failure from the storage delete to be a StorageException.
                StorageException exception = (StorageException)e;
                // A missing image counts as nothing to delete, so the chain goes on to the
                // account; any other error code ends it as failed.
                int code = exception.getErrorCode();
                // -13010: object not found, so there is no image to delete
                if( code==StorageException.ERROR_OBJECT_NOT_FOUND)
                    deleteFirebaseAccount();
                else
                    onAcountDeleted(false);
            }
        });
    }

    private void deleteFirebaseAccount(){
        final FirebaseUser fireBaseUser = FirestoreAdapter.getFireBaseUser();
        if (fireBaseUser != null) {

            // Deleting the Firebase user is the last remote step; its result decides the outcome
            // passed to onAcountDeleted.
            fireBaseUser.delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        Log.d(TAG, "User account deleted.");
                        onAcountDeleted(true);
                    }
                    else {
                        onAcountDeleted(false);
                    }
                }
             });
        }
        else{
            // Without a signed-in user the screen closes here, with neither onAcountDeleted nor
            // sign-out running.
            Utility.showMessage(this, R.string.authentication_failed);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Reached from the batch, storage and account steps; it always ends by calling
     * signOutFirebase, whose callback closes the screen.
     */
    public void onAcountDeleted(boolean success)
    {
        if( success ) {
            SettingsFragment.getAccountType(DeleteAccountActivity.this);
            // On success the stored account name, user name and token flag are cleared.
            SettingsFragment.setAccountName(this, null, null);
            SettingsFragment.persistUserName(this, null, true);
            SettingsFragment.persistFlgTokenSentToServer(this, false);
            setResult(RESULT_OK);
        }
        else {
            Utility.showMessage(this, R.string.deleteAccountFailed);
            setResult(RESULT_CANCELED);
        }
        // Runs for success and failure alike.
        signOutFirebase();
    }

    private void signOutFirebase(){
        AuthUI authUI = AuthUI.getInstance();
        authUI.signOut(this).addOnCompleteListener( new OnCompleteListener<Void>(){

            // On success the stored settings are cleared again and DbLookup.removeAllFriends runs;
            // on failure a snackbar is shown. Either way the progress is hidden and the screen
            // closes.
            public void onComplete(Task<Void> task){
                if(task.isSuccessful()) {
                    SettingsFragment.setAccountName(DeleteAccountActivity.this, null, null);
                    SettingsFragment.persistUserName(DeleteAccountActivity.this, null, true);
                    SettingsFragment.persistFlgTokenSentToServer(DeleteAccountActivity.this, false);
                    DbLookup.removeAllFriends(DeleteAccountActivity.this);
                }
                else {
                    Utility.showSnackbar(DeleteAccountActivity.this, R.string.logout_failed, Snackbar.LENGTH_LONG);
                }
                hideProgress();
                finish();
            }
        });
    }

    /**
     * Drives the load chain: meeting points, then those created by the user, then friends, then
     * token data, then deleteAccount. statusCode is not read, null data leaves the field unchanged
     * while the chain still goes on, and unknown keys do nothing.
     */
    @Override
    public void onCompleteService(int serviceKey, Object data, int statusCode) {
            switch (serviceKey) {
                case FirestoreAdapter.SERVICE_LOAD_FRIENDS: // friends loaded
                    if (data != null) {
                        friendList = (List<JustMapMeUser>) data;
                    }
                    FirestoreAdapter.getAllFcmTokenDataOfUser(this);

                    break;

                case FirestoreAdapter.SERVICE_GET_MEETING_POINTS_CREATED_BY_USER: // meeting points created by the user loaded
                    if (data != null) {
                        meetingPointListCreatedByUser = ( List<TOMeetingPoint> )data;
                    }

                    FirestoreAdapter.loadFriends(this);
                    break;

                case FirestoreAdapter.SERVICE_GET_MEETING_POINTS: // meeting points loaded
                    if (data != null) {
                        meetingPointList  = ( List<TOMeetingPoint>)data;
                    }
                    FirestoreAdapter.loadMeetingPointsCreatedByUser(this);
                    break;

                case FirestoreAdapter.SERVICE_GET_ALL_FCM_TOKEN_DATA_OF_USER: // token data loaded
                    if (data != null) {
                        tokenList = ( List<FcmTokenData>)data;
                    }
                    // Final load is in, so the deletion batch can be built.
                    deleteAccount();
                    break;


            }
    }



}
