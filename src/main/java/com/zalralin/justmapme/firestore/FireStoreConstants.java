/*
 * Firestore collection names shared by Queries and FirestoreAdapter, so both address the same
 * collections.
 */
package com.zalralin.justmapme.firestore;

public final class FireStoreConstants {

    public static final String FCM_TOKEN_DATA = "fcmTokenData";
    public static final String JUST_MAP_ME_USERS = "justMapMeUsers";
    public static final String LOCATION_DATA = "locationData";
    public static final String MEETING_POINTS = "meetingPoints";
}
