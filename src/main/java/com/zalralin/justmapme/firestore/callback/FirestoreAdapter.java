/*
 * Wraps the asynchronous Firebase Auth, Firestore and instance-id calls the app needs for user
 * profiles, friend links, meeting points, live location data and messaging token records. Results
 * go to FireStoreCallback.onCompleteService together with one of the SERVICE_ codes below, so a
 * single callback object can tell which operation finished. Most operations key on the signed-in
 * user's uid from getFireBaseUser, and several report ERROR_CODE1 without touching Firestore when
 * nobody is signed in. Friend changes are mirrored into the local store through DbLookup after the
 * remote write, and mapped models get their id copied from the Firestore document id.
 */
package com.zalralin.justmapme.firestore.callback;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.zalralin.justmapme.Friend;
import com.zalralin.justmapme.common.DateUtils;
import com.zalralin.justmapme.common.DbLookup;
import com.zalralin.justmapme.firestore.FireStoreConstants;
import com.zalralin.justmapme.firestore.Queries;
import com.zalralin.justmapme.firestore.model.FcmTokenData;
import com.zalralin.justmapme.firestore.model.JustMapMeUser;
import com.zalralin.justmapme.firestore.model.LocationUpdate;
import com.zalralin.justmapme.firestore.model.TOMeetingPoint;

import java.util.ArrayList;
import java.util.List;

public class FirestoreAdapter {

    public static final String TAG = "FirestoreAdapter";

    /**
     * Service codes passed back as the first argument of onCompleteService; the values 0 to 12 are
     * distinct so a callback can switch on them. They are separate from the SUCCESS and
     * ERROR_CODE1 status codes.
     */
    public static final int SERVICE_GET_JUSTMAPME_USER = 0;
    public static final int SERVICE_ADD_FRIEND = 1;
    public static final int SERVICE_SEARCH_FRIEND_BY_MAIL = 2;
    public static final int SERVICE_REMOVE_FRIEND = 3;
    public static final int SERVICE_LOAD_FRIENDS = 4;
    public static final int SERVICE_GET_MEETING_POINTS = 5;
    public static final int SERVICE_GET_MEETING_POINTS_CREATED_BY_USER = 6;
    public static final int SERVICE_GET_LOCATION_DATA = 7;
    public static final int SERVICE_UPDATE_JUSTMAPME_USER = 8;
    public static final int SERVICE_GET_FCM_REG_TOKEN = 9;
    public static final int SERVICE_GET_FCM_TOKEN_DATA = 10;
    public static final int SERVICE_UPDATE_FCM_TOKEN_DATA = 11;
    public static final int SERVICE_GET_ALL_FCM_TOKEN_DATA_OF_USER = 12;

    /**
     * Builds the storage path images/<uid> for the given user; the argument must not be null.
     */
    public static String getImagePath(FirebaseUser firebaseUser) {
        return "images/" + firebaseUser.getUid();
    }

    /**
     * Returns null when nobody is signed in, which most operations below check before using the
     * uid.
     */
    public static FirebaseUser getFireBaseUser() {
        return FirebaseAuth.getInstance().getCurrentUser();
    }


    /**
     * Reads the profile document whose id is the signed-in uid. A missing document is reported as
     * SUCCESS with a null user, while a failed read or no signed-in user gives null with
     * ERROR_CODE1, so callers must tell these apart by the status code.
     */
    public static void getJustMapMeUser(final FireStoreCallback callback) {
        FirebaseUser firebaseUser = getFireBaseUser();

        if (firebaseUser != null) {
            FirebaseFirestore db = FirebaseFirestore.getInstance();
            DocumentReference docRef = db.collection(FireStoreConstants.JUST_MAP_ME_USERS).
                    document(firebaseUser.getUid());
            docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {
                        JustMapMeUser justMapMeUser = null;
                        DocumentSnapshot document = task.getResult();
                        if (document != null && document.exists()) {
                            Log.d(TAG, "DocumentSnapshot data: " + document.getData());
                            justMapMeUser = document.toObject(JustMapMeUser.class);
                            // The uid is taken from the document id, which for this collection is
                            // the auth uid.
                            if (justMapMeUser != null)
                                justMapMeUser.setUid(document.getId());
                        }
                        callback.onCompleteService(SERVICE_GET_JUSTMAPME_USER, justMapMeUser, FireStoreCallback.SUCCESS);
                    } else {
                        callback.onCompleteService(SERVICE_GET_JUSTMAPME_USER, null, FireStoreCallback.ERROR_CODE1);
                    }
                }
            });
        } else {
            callback.onCompleteService(SERVICE_GET_JUSTMAPME_USER, null, FireStoreCallback.ERROR_CODE1);
        }
    }

    /**
     * Overwrites the whole profile document at the signed-in uid with the given object, since set
     * without merge replaces every stored field. A user must be signed in, as getUid is called
     * without a null check. On success the same object is returned with its uid filled in.
     */
    public static void updateJustMapMeUser(final FireStoreCallback callback, final JustMapMeUser justMapMeUser) {

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        final FirebaseUser firebaseUser = getFireBaseUser();
        db.collection(FireStoreConstants.JUST_MAP_ME_USERS).
                document(firebaseUser.getUid()).
                set(justMapMeUser).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.d(TAG, "DocumentSnapshot (justMapMeUser) successfully updated!");
                justMapMeUser.setUid(firebaseUser.getUid());
                callback.onCompleteService(SERVICE_UPDATE_JUSTMAPME_USER, justMapMeUser, FireStoreCallback.SUCCESS);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.w(TAG, "Error updating document (justMapMeUser)", e);
                callback.onCompleteService(SERVICE_UPDATE_JUSTMAPME_USER, null, FireStoreCallback.ERROR_CODE1);
            }
        });

    }


    /**
     * Loads every user whose isFriendOfList array contains the signed-in uid, that is the users
     * that list the current user. A successful query with no matches gives an empty list with
     * SUCCESS; a failed query or no signed-in user gives null with ERROR_CODE1.
     */
    public static void loadFriends(final FireStoreCallback callback) {

        FirebaseUser firebaseUser = getFireBaseUser();

        if (firebaseUser != null) {

            final String uid = firebaseUser.getUid();

            Queries.getFriends(uid).get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(Task<QuerySnapshot> task) {

                            List<JustMapMeUser> listJustMapMeUser = null;

                            if (task.isSuccessful()) {
                                listJustMapMeUser = new ArrayList<>();

                                if (task.getResult() != null)
                                    for (QueryDocumentSnapshot document : task.getResult()) {
                                        Log.d(TAG, document.getId() + " => " + document.getData());
                                        JustMapMeUser justMapMeUser = document.toObject(JustMapMeUser.class);
                                        justMapMeUser.setUid(document.getId());
                                        listJustMapMeUser.add(justMapMeUser);
                                    }

                            } else {
                                Log.d(TAG, "Error getting meeting points for user: " + uid, task.getException());
                            }

                            // The list is non-null exactly when the query succeeded, matching the
                            // status code chosen here.
                            if(task.isSuccessful())
                                callback.onCompleteService(SERVICE_LOAD_FRIENDS, listJustMapMeUser,
                                        FireStoreCallback.SUCCESS);
                            else
                                callback.onCompleteService(SERVICE_LOAD_FRIENDS, null,
                                        FireStoreCallback.ERROR_CODE1);

                        }
                    });
        } else {
            callback.onCompleteService(SERVICE_LOAD_FRIENDS, null,
                    FireStoreCallback.ERROR_CODE1);
        }
    }



    /**
     * Unlinks friendId from the signed-in user by removing the current uid from the friend's
     * isFriendOfList, writing the friend document back, then deleting the local friend row.
     * Outcomes: a successful write gives SUCCESS with friendId and removes the row; a failed write
     * gives ERROR_CODE1 and keeps the row; a uid not in the list gives SUCCESS with no write and
     * keeps the row; a failed read, missing document or null mapping deletes the row and gives
     * ERROR_CODE1.
     */
    public static void removeFriend(final Context context, final FireStoreCallback callback, final String friendId) {

        final FirebaseFirestore db = FirebaseFirestore.getInstance();

        //get the friend from firebase
        db.collection(FireStoreConstants.JUST_MAP_ME_USERS).document(friendId).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(final Task<DocumentSnapshot> task) {

                        if (task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            if (document != null && document.exists()) {
                                Log.d(TAG, "friend data: " + document.getData());

                                final JustMapMeUser justMapMeUserFriend = document.toObject(JustMapMeUser.class);
                                if(justMapMeUserFriend != null) {
                                    justMapMeUserFriend.setUid(document.getId());
                                    FirebaseUser currentUser = FirestoreAdapter.getFireBaseUser();

                                    // A user must be signed in here, as currentUser is used
                                    // without a null check.
                                    if (justMapMeUserFriend.getIsFriendOfList() != null &&
                                            justMapMeUserFriend.getIsFriendOfList().contains(currentUser.getUid())) {
                                        // List.remove(Object) drops only the first matching entry,
                                        // so a uid stored twice would stay once.
                                        justMapMeUserFriend.getIsFriendOfList().remove(currentUser.getUid());

                                        // set without merge replaces the friend document with
                                        // exactly the fields serialized from JustMapMeUser.
                                        db.collection(FireStoreConstants.JUST_MAP_ME_USERS)
                                                .document(justMapMeUserFriend.getUid())
                                                .set(justMapMeUserFriend).addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                //delete from SqLite
                                                DbLookup.removeFriendById(context, friendId);

                                                callback.onCompleteService(SERVICE_REMOVE_FRIEND, friendId,
                                                        FireStoreCallback.SUCCESS);
                                                Log.d(TAG, "Friend successfully removed!");
                                            }
                                        })
                                                .addOnFailureListener(new OnFailureListener() {
                                                    @Override
                                                    public void onFailure(Exception e) {
                                                        callback.onCompleteService(SERVICE_REMOVE_FRIEND, null,
                                                                FireStoreCallback.ERROR_CODE1);
                                                        Log.d(TAG, "removing Friend failed");
                                                    }
                                                });
                                    } else {
                                        callback.onCompleteService(SERVICE_REMOVE_FRIEND, friendId,
                                                FireStoreCallback.SUCCESS);
                                    }
                                    // Returning here keeps the fallback below from running once a
                                    // branch has taken over reporting; the listeners above finish
                                    // later.
                                    return;
                                }
                            }
                        }

                        //even if friend was not found in firebase, remove it from sqlite
                        DbLookup.removeFriendById(context, friendId);
                        // This fallback runs on a failed read, a missing document or a null
                        // mapping; the local row is still removed, but the result is null with
                        // ERROR_CODE1.
                        Log.d(TAG, "removing Friend failed");
                        callback.onCompleteService(SERVICE_REMOVE_FRIEND, null,
                                FireStoreCallback.ERROR_CODE1);

                    }
                });
    }

    /**
     * Links the signed-in user to each given user by adding the current uid to that user's
     * isFriendOfList, mutating the passed objects, and saves only the users that changed. Example:
     * input A with a null list and B whose list already holds the uid gives A the list [uid],
     * writes only A, inserts a local row for A and reports [A]. When nothing changed, the callback
     * gets an empty list with SUCCESS at once, without any write.
     */
    public static void addFriends(final Context context, final FireStoreCallback callback, final List<JustMapMeUser> listJustMapMeUserIn) {

        // A user must be signed in, as getUid is called on currentUser without a null check.
        final FirebaseUser currentUser = FirestoreAdapter.getFireBaseUser();

        final List<JustMapMeUser> friendsToSave = new ArrayList<>();
        for(JustMapMeUser justMapMeUser : listJustMapMeUserIn) {
            if (justMapMeUser.getIsFriendOfList() == null)
                justMapMeUser.setIsFriendOfList(new ArrayList<String>());

            if (!justMapMeUser.getIsFriendOfList().contains(currentUser.getUid())) {
                justMapMeUser.getIsFriendOfList().add(currentUser.getUid());
                friendsToSave.add(justMapMeUser);
            }
        }

        if(!friendsToSave.isEmpty()) {

            final FirebaseFirestore db = FirebaseFirestore.getInstance();
            // A batch commits all the writes or none, so local rows are only inserted when every
            // changed friend was saved.
            WriteBatch batch = db.batch();

            for (JustMapMeUser j : friendsToSave) {
                // Merge keeps stored fields the model lacks, but array fields such as
                // isFriendOfList are replaced with this local copy.
                batch.set(db.collection(FireStoreConstants.JUST_MAP_ME_USERS)
                                .document(j.getUid()),
                        j, SetOptions.merge());
            }
            batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful())  {
                        // ------------ save friends where isFriendofList of
                        // ------------ friend contains currentUser.getUid()
                        // ------------ in local database
                        for (JustMapMeUser j : friendsToSave) {
                            Friend f = new Friend();
                            f.setFriendId(j.getUid());
                            f.setFriendName(j.getUsername());
                            // New local friends start with marker type 0 and follow mode allowed.
                            f.setMarkerType(0);
                            f.setAllowFollowMode(true);
                            DbLookup.insertFriend(context, f);
                        }

                        callback.onCompleteService(SERVICE_ADD_FRIEND, friendsToSave,
                                FireStoreCallback.SUCCESS);
                        Log.d(TAG, "Friend successfully added!");
                    } else {
                        Log.e(TAG, "Error saving friends: ", task.getException());
                        callback.onCompleteService(SERVICE_ADD_FRIEND, null,
                                FireStoreCallback.ERROR_CODE1);
                    }
                }
            });
        } else {
            callback.onCompleteService(SERVICE_ADD_FRIEND, friendsToSave,
                    FireStoreCallback.SUCCESS);
        }
    }

    /**
     * Handles one email per call: the first entry of emailListToProcess is moved to
     * processedEmails, looked up, and any matching users not yet in searchResultList are appended.
     * Repeated calls drain the list, and a call with an empty list reports at once without a
     * query. Example: with [a, b] the first call queries a and leaves [b], the second queries b,
     * the third reports the final state. A failed lookup is logged yet still reported as SUCCESS,
     * so that email simply adds no results.
     */
    public static void searchFriendByEMail(final FireStoreCallback callback, final SearchFriendController searchFriendController) {
        if(searchFriendController.getEmailListToProcess().isEmpty()) {
            callback.onCompleteService(SERVICE_SEARCH_FRIEND_BY_MAIL, searchFriendController, FireStoreCallback.SUCCESS);
        } else {
            String emailLowerCase = searchFriendController.getEmailListToProcess().get(0);
            // remove(Object) drops the first equal entry, which is the one just read at index 0; a
            // repeated email later in the list is queried again on its own call.
            searchFriendController.getEmailListToProcess().remove(emailLowerCase);
            searchFriendController.getProcessedEmails().add(emailLowerCase);

            Queries.getUserByMail(emailLowerCase).get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(Task<QuerySnapshot> task) {
                            if (task.isSuccessful() && task.getResult() != null) {
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    Log.d(TAG, document.getId() + " => " + document.getData());
                                    JustMapMeUser justMapMeUser = document.toObject(JustMapMeUser.class);
                                    justMapMeUser.setUid(document.getId());
                                    // only add it if the entry is not already in the list
                                    boolean itemIsAlreadyInList = false;
                                    // Deduplicates by uid with a linear scan, so a user found
                                    // under two emails appears only once.
                                    for(JustMapMeUser item : searchFriendController.getSearchResultList()) {
                                        if(item.getUid().equals(justMapMeUser.getUid())) {
                                            itemIsAlreadyInList = true;
                                        }
                                    }
                                    if(!itemIsAlreadyInList)
                                        searchFriendController.getSearchResultList().add(justMapMeUser);
                                }
                            } else {
                                Log.e(TAG, "Error getting friend: ", task.getException());
                            }

                            callback.onCompleteService(SERVICE_SEARCH_FRIEND_BY_MAIL, searchFriendController, FireStoreCallback.SUCCESS);
                        }
                    });
        }
    }

    /**
     * Loads meeting points where the signed-in uid is among the participants, from yesterday on
     * and newest first. Once the query completes the status is always SUCCESS, and a failed query
     * arrives as a null list; only a missing user gives ERROR_CODE1.
     */
    public static void loadMeetingPoints(final FireStoreCallback callback) {

        FirebaseUser firebaseUser = getFireBaseUser();

        if (firebaseUser != null) {

            final String uid = firebaseUser.getUid();

            Queries.getMeetingPoints(uid).get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(Task<QuerySnapshot> task) {
                            List<TOMeetingPoint> listMeetingPoints = getToMeetingPoints(task, uid);
                            callback.onCompleteService(SERVICE_GET_MEETING_POINTS, listMeetingPoints,
                                    FireStoreCallback.SUCCESS);

                        }
                    });
        } else {
            callback.onCompleteService(SERVICE_GET_MEETING_POINTS, null,
                    FireStoreCallback.ERROR_CODE1);
        }

    }

    /**
     * Same as loadMeetingPoints but for meeting points whose creatorId is the signed-in uid, with
     * the same null list under SUCCESS when the query fails.
     */
    public static void loadMeetingPointsCreatedByUser(final FireStoreCallback callback) {

        FirebaseUser firebaseUser = getFireBaseUser();

        if (firebaseUser != null) {

            final String uid = firebaseUser.getUid();

            Queries.getMeetingPointsCreatedByUser(uid).get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(Task<QuerySnapshot> task) {
                            List<TOMeetingPoint> listMeetingPoints = getToMeetingPoints(task, uid);
                            callback.onCompleteService(SERVICE_GET_MEETING_POINTS_CREATED_BY_USER,
                                    listMeetingPoints, FireStoreCallback.SUCCESS);
                        }
                    });
        } else {
            callback.onCompleteService(SERVICE_GET_MEETING_POINTS_CREATED_BY_USER,
                    null, FireStoreCallback.ERROR_CODE1);
        }
    }


    /**
     * Maps a finished query to meeting points, returning null when the query failed and an empty
     * list when it matched nothing. Each point gets the document id as its encoded key.
     */
    private static List<TOMeetingPoint> getToMeetingPoints(Task<QuerySnapshot> task, String uid) {
        List<TOMeetingPoint> list = null;

        if (task.isSuccessful()) {
            list = new ArrayList<>();

            if(task.getResult() != null)
                for (QueryDocumentSnapshot document : task.getResult()) {
                    Log.d(TAG, document.getId() + " => " + document.getData());
                    TOMeetingPoint to = document.toObject(TOMeetingPoint.class);
                    to.setEncodedKey(document.getId());
                    list.add(to);
                }

        } else {
            Log.d(TAG, "Error getting meeting points for user: " + uid, task.getException());
        }
        return list;
    }



    /**
     * Deletes the location document keyed by the signed-in uid without any callback; the outcome
     * is only logged, and nothing happens when nobody is signed in.
     */
    public static void deleteLoactionData()
    {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        FirebaseUser firebaseUser = getFireBaseUser();
        if(firebaseUser != null) {
            db.collection(FireStoreConstants.LOCATION_DATA).document(firebaseUser.getUid())
                    .delete()
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d(TAG, "DocumentSnapshot successfully deleted!");
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.w(TAG, "Error deleting document", e);
                        }
                    });
        }
    }

    /**
     * Starts a live listener on location documents whose filterUserIdList contains the signed-in
     * uid and returns its registration, which the caller must keep and remove to stop updates;
     * with nobody signed in it returns null and never calls back. Each event reports only the
     * documents changed since the previous one, and the first event lists every match as added. A
     * listener error is reported as ERROR_CODE1, after which Firestore sends no more events to it.
     */
    public static ListenerRegistration getLocationDataRealTime(final FireStoreCallback callback) {


        FirebaseFirestore db = FirebaseFirestore.getInstance();
        FirebaseUser firebaseUser = getFireBaseUser();

        if (firebaseUser != null) {

            return Queries.getLocationData(firebaseUser.getUid()).
                    addSnapshotListener(new EventListener<QuerySnapshot>() {
                        @Override
                        public void onEvent(QuerySnapshot snapshots,
                                            FirebaseFirestoreException e) {
                            if (e != null) {
                                Log.w(TAG, "realTime update failed.", e);
                                callback.onCompleteService(SERVICE_GET_LOCATION_DATA, null,
                                        FireStoreCallback.ERROR_CODE1);
                                return;
                            }

                            // A fresh list for each event, so the callback never sees entries from
                            // earlier events.
                            List<LocationUpdate> list = new ArrayList<>();


                            if (snapshots != null)
                                for (DocumentChange dc : snapshots.getDocumentChanges()) {
                                    LocationUpdate locationUpdate = dc.getDocument().toObject(LocationUpdate.class);
                                    locationUpdate.setUid(dc.getDocument().getId());
                                    // only keep entries from today or later
                                    if(DateUtils.isTodayOrFuture(locationUpdate.getTime())) {
                                        list.add(locationUpdate);
                                        // Added or modified entries count as online and removed
                                        // ones as offline, which lets the receiver tell a deleted
                                        // location apart from a changed one.
                                        switch (dc.getType()) {
                                            case ADDED:
                                            case MODIFIED:
                                                locationUpdate.setOnline(true);
                                                break;
                                            case REMOVED:
                                                locationUpdate.setOnline(false);
                                                Log.d(TAG, "Removed location: " + dc.getDocument().getData());
                                                break;
                                        }
                                    }
                        }

                            callback.onCompleteService(SERVICE_GET_LOCATION_DATA, list,
                                    FireStoreCallback.SUCCESS);

                        }
                    });
        }
        return null;
    }



    /**
     * Fetches this device's messaging registration token from the instance-id service; a failure
     * gives ERROR_CODE1, while a success without a result still reports SUCCESS with a null token.
     */
    public static void getFcmRegToken(final FireStoreCallback callback) {

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getFcmRegToken failed.");
                            callback.onCompleteService(SERVICE_GET_FCM_REG_TOKEN, null,
                                    FireStoreCallback.ERROR_CODE1);

                        } else {
                            String newToken = null;
                            if(task.getResult() != null)
                                newToken = task.getResult().getToken();
                            callback.onCompleteService(SERVICE_GET_FCM_REG_TOKEN, newToken,
                                    FireStoreCallback.SUCCESS);
                        }
                    }
                });
    }

    /**
     * Loads all token records whose userId is the signed-in uid, each with its document id as
     * uniqueID. As with meeting points, a failed query is reported as SUCCESS with a null list;
     * only a missing user gives ERROR_CODE1.
     */
    public static void getAllFcmTokenDataOfUser(final FireStoreCallback callback) {

        FirebaseUser firebaseUser = getFireBaseUser();

        if (firebaseUser != null) {

            final String uid = firebaseUser.getUid();

            Queries.getAllFcmTokenDataOfUser(uid).get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(Task<QuerySnapshot> task) {

                            List<FcmTokenData> listFcmTokenData = null;

                            if (task.isSuccessful()) {
                                listFcmTokenData = new ArrayList<>();

                                if (task.getResult() != null)
                                    for (QueryDocumentSnapshot document : task.getResult()) {
                                        Log.d(TAG, document.getId() + " => " + document.getData());
                                        FcmTokenData fcmTokenData = document.toObject(FcmTokenData.class);
                                        fcmTokenData.setUniqueID(document.getId());
                                        listFcmTokenData.add(fcmTokenData);
                                    }

                            } else {
                                Log.d(TAG, "Error getting meeting points for user: " + uid, task.getException());
                            }
                            callback.onCompleteService(SERVICE_GET_ALL_FCM_TOKEN_DATA_OF_USER,
                                    listFcmTokenData, FireStoreCallback.SUCCESS);
                        }
                    });
        } else {
            callback.onCompleteService(SERVICE_GET_ALL_FCM_TOKEN_DATA_OF_USER,
                    null, FireStoreCallback.ERROR_CODE1);
        }
    }

    /**
     * Reads the token record stored under the given device id as document id. A null id or a
     * failed read gives ERROR_CODE1, and a missing document gives SUCCESS with null.
     */
    public static void getFcmTokenData(final FireStoreCallback callback, String uniqueDeviceID) {

        if(uniqueDeviceID != null) {

            FirebaseFirestore db = FirebaseFirestore.getInstance();
            DocumentReference docRef = db.collection(FireStoreConstants.FCM_TOKEN_DATA).
                    document(uniqueDeviceID);
            docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {
                        FcmTokenData fcmTokenData = null;
                        DocumentSnapshot document = task.getResult();
                        if (document != null && document.exists()) {
                            Log.d(TAG, "DocumentSnapshot tokenData: " + document.getData());
                            fcmTokenData = document.toObject(FcmTokenData.class);
                            if (fcmTokenData != null)
                                fcmTokenData.setUniqueID(document.getId());
                        }
                        callback.onCompleteService(SERVICE_GET_FCM_TOKEN_DATA, fcmTokenData,
                                FireStoreCallback.SUCCESS);
                    } else {
                        callback.onCompleteService(SERVICE_GET_FCM_TOKEN_DATA, null,
                                FireStoreCallback.ERROR_CODE1);
                    }
                }
            });
        } else {
            callback.onCompleteService(SERVICE_GET_FCM_TOKEN_DATA, null,
                    FireStoreCallback.ERROR_CODE1);
        }
    }


    /**
     * Writes the record under its uniqueID as document id, replacing any stored fields, and
     * returns the same object on success; the record and its uniqueID must not be null.
     */
    public static void updateFcmTokenData(final FireStoreCallback callback, final FcmTokenData fcmTokenData) {

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection(FireStoreConstants.FCM_TOKEN_DATA).
                document(fcmTokenData.getUniqueID()).
                set(fcmTokenData).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.d(TAG, "DocumentSnapshot (FcmTokenData) successfully updated!");
                callback.onCompleteService(SERVICE_UPDATE_FCM_TOKEN_DATA, fcmTokenData, FireStoreCallback.SUCCESS);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.w(TAG, "Error updating document (FcmTokenData)", e);
                callback.onCompleteService(SERVICE_UPDATE_FCM_TOKEN_DATA, null, FireStoreCallback.ERROR_CODE1);
            }
        });

    }


}
