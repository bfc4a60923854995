/*
 * Builds Firestore queries over the app's collections, each filtered by a user id or an email;
 * nothing runs here, so callers execute them with get() or a snapshot listener. The meeting point
 * queries keep only dates later than the moment from Utility.yesterday() and sort them newest
 * first.
 */
package com.zalralin.justmapme.firestore;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.zalralin.justmapme.common.Utility;

public final class Queries {


    public static Query getFriends(String uid) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        return db.collection(FireStoreConstants.JUST_MAP_ME_USERS).
                whereArrayContains("isFriendOfList", uid);
    }

    public static Query getMeetingPoints(String uid) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // The date filter compares against epoch milliseconds from getTime(), so only documents
        // whose date is stored as a number in that unit match; Firestore needs the inequality
        // field as the first orderBy, which date is here.
        return db.collection(FireStoreConstants.MEETING_POINTS).
                whereArrayContains("listParticipantIds", uid)
                .whereGreaterThan("date", Utility.yesterday().getTime())
                .orderBy("date", Query.Direction.DESCENDING);
}

    public static Query getMeetingPointsCreatedByUser(String uid) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        return db.collection(FireStoreConstants.MEETING_POINTS).
                whereEqualTo("creatorId", uid)
                .whereGreaterThan("date", Utility.yesterday().getTime())
                .orderBy("date", Query.Direction.DESCENDING);
    }

    public static Query getUserByMail(String emailLowerCase) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // The input is lowercased again here, so mixed-case input still matches emails stored in
        // lowercase; a null argument throws.
        return db.collection(FireStoreConstants.JUST_MAP_ME_USERS).
                whereEqualTo("email", emailLowerCase.toLowerCase());
    }

    public static Query getLocationData(String uid) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        return db.collection(FireStoreConstants.LOCATION_DATA).
                whereArrayContains("filterUserIdList", uid);
    }

    public static Query getAllFcmTokenDataOfUser(String uid) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        return db.collection(FireStoreConstants.FCM_TOKEN_DATA).
                whereEqualTo("userId", uid);
    }
}
