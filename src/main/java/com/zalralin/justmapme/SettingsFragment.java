package com.zalralin.justmapme;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

/**
 * The settings screen over R.xml.preferences, and the static helpers through which the rest of
 * the app reads and stores its settings. All values live in the default SharedPreferences, the
 * store that the preference screen edits.
 */
public class SettingsFragment extends PreferenceFragment {

    public enum AGBs { ACCEPT, DECLINE }

    public enum MapMode { NORMAL, SATELLITE, HYBRID, TERRAIN }

    /** Edited by the ListPreference in R.xml.preferences; values are milliseconds as strings. */
    private static final String KEY_LIVE_TRACKING_INTERVAL = "pref_live_tracking_interval";
    private static final String DEFAULT_LIVE_TRACKING_INTERVAL = "5000";
    private static final String KEY_USERNAME = "pref_username";
    private static final String KEY_USER_ID = "pref_user_id";
    private static final String KEY_IMAGE_URL = "pref_image_url";
    private static final String KEY_ACCOUNT_NAME = "pref_account_name";
    private static final String KEY_ACCOUNT_TYPE = "pref_account_type";
    private static final String KEY_EINWILLIGUNG_CONNECT = "pref_einwilligung_connect";
    private static final String KEY_TOKEN_SENT_TO_SERVER = "pref_token_sent_to_server";
    private static final String KEY_FCM_INSTANCE_ID = "pref_fcm_instance_id";
    private static final String KEY_SHOW_PERMISSION_ASSISTANT = "pref_show_permission_assistant";
    private static final String KEY_RATING_COUNTER = "pref_rating_counter";
    private static final String KEY_APP_STARTS_ADVERTISING = "pref_app_starts_advertising";
    private static final String KEY_AGB = "pref_agb";
    private static final String KEY_SHOW_PROFILE_ACTIVITY = "pref_show_profile_activity";
    private static final String KEY_EMERGENCY_SMS_TEXT = "pref_emergency_sms_text";
    private static final String KEY_MAP_MODE = "pref_map_mode";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Stores a string; null removes it. With pCommit the value is written before this returns.
     */
    private static void putString(Context context, String key, String value, boolean pCommit) {
        SharedPreferences.Editor editor = prefs(context).edit().putString(key, value);
        if (pCommit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    private static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static int getPreferencesLiveTrackingIntervalInMs(Context context) {
        return Integer.parseInt(prefs(context).getString(KEY_LIVE_TRACKING_INTERVAL, DEFAULT_LIVE_TRACKING_INTERVAL));
    }

    /** The own user name, "" when none is stored. */
    public static String getPreferencesUsername(Context context) {
        return prefs(context).getString(KEY_USERNAME, "");
    }

    public static void persistUserName(Context context, String name, boolean pCommit) {
        putString(context, KEY_USERNAME, name, pCommit);
    }

    /** The own Firebase uid, "" when none is stored. */
    public static String getUserId(Context context) {
        return prefs(context).getString(KEY_USER_ID, "");
    }

    public static void persistUserId(Context context, String userId) {
        putString(context, KEY_USER_ID, userId, false);
    }

    public static String getPreferencesImageUrl(Context context) {
        return prefs(context).getString(KEY_IMAGE_URL, null);
    }

    public static void persistImageUrl(Context context, String imageUrl, boolean pCommit) {
        putString(context, KEY_IMAGE_URL, imageUrl, pCommit);
    }

    /** Stores the signed-in account; nulls clear it on sign-out. */
    public static void setAccountName(Context context, String accountName, String accountType) {
        prefs(context).edit().putString(KEY_ACCOUNT_NAME, accountName)
                .putString(KEY_ACCOUNT_TYPE, accountType).commit();
    }

    public static String getAccountName(Context context) {
        return prefs(context).getString(KEY_ACCOUNT_NAME, null);
    }

    public static String getAccountType(Context context) {
        return prefs(context).getString(KEY_ACCOUNT_TYPE, null);
    }

    /** The data privacy consent (Einwilligung) given on the sign-in screen. */
    public static boolean getEinwilligungConnect(Context context) {
        return prefs(context).getBoolean(KEY_EINWILLIGUNG_CONNECT, false);
    }

    public static void persistEinwilligungConnect(Context context, boolean consent) {
        putBoolean(context, KEY_EINWILLIGUNG_CONNECT, consent);
    }

    public static boolean getFlgTokenSentToServer(Context context) {
        return prefs(context).getBoolean(KEY_TOKEN_SENT_TO_SERVER, false);
    }

    public static void persistFlgTokenSentToServer(Context context, boolean sent) {
        putBoolean(context, KEY_TOKEN_SENT_TO_SERVER, sent);
    }

    /** The per-install id of the device's token document, null until sign-in creates it. */
    public static String getFcmInstancId(Context context) {
        return prefs(context).getString(KEY_FCM_INSTANCE_ID, null);
    }

    public static void persistFcmInstancId(Context context, String instanceId) {
        putString(context, KEY_FCM_INSTANCE_ID, instanceId, false);
    }

    public static boolean getShowPermissionAssistent(Context context) {
        return prefs(context).getBoolean(KEY_SHOW_PERMISSION_ASSISTANT, true);
    }

    public static void persistShowPermissionAssistent(Context context, boolean show) {
        putBoolean(context, KEY_SHOW_PERMISSION_ASSISTANT, show);
    }

    public static int getRatingCounter(Context context) {
        return prefs(context).getInt(KEY_RATING_COUNTER, 0);
    }

    public static void persistRatingCounter(Context context, int counter) {
        putInt(context, KEY_RATING_COUNTER, counter);
    }

    public static int getNumberOfAppStartsForAdvertising(Context context) {
        return prefs(context).getInt(KEY_APP_STARTS_ADVERTISING, 0);
    }

    public static void persistNumberOfAppStartsForAdvertising(Context context, int counter) {
        putInt(context, KEY_APP_STARTS_ADVERTISING, counter);
    }

    /** The terms choice, null when the terms were never answered. */
    public static AGBs getPreferencesAGB(Context context) {
        String agb = prefs(context).getString(KEY_AGB, null);
        return agb == null ? null : AGBs.valueOf(agb);
    }

    public static void persistAGBAccepted(Context context, AGBs agb) {
        putString(context, KEY_AGB, agb.name(), false);
    }

    public static void persistShowProfileActivity(Context context, boolean show) {
        putBoolean(context, KEY_SHOW_PROFILE_ACTIVITY, show);
    }

    public static String getPreferencesEmergencySmsText(Context context) {
        return prefs(context).getString(KEY_EMERGENCY_SMS_TEXT, null);
    }

    /** The map type, null when none was picked. */
    public static MapMode getPreferencesMapMode(Context context) {
        String mode = prefs(context).getString(KEY_MAP_MODE, null);
        return mode == null ? null : MapMode.valueOf(mode);
    }

    public static void persistMapmode(Context context, MapMode mapMode) {
        putString(context, KEY_MAP_MODE, mapMode.name(), false);
    }
}
