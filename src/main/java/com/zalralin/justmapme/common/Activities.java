/*
 * Collects the integer request codes that let result and permission callbacks tell requests apart,
 * plus one helper that opens the system location settings screen.
 */
package com.zalralin.justmapme.common;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class Activities {

	/**
	 * The codes are not in order, but every value differs. A new code needs an unused value, or a
	 * handler matching on it would confuse two requests.
	 */
	public static final int ACTIVITY_FIREBASE_LOGIN = 110;
    public static final int ACTIVITY_CONTACT_PICKER = 100;
	public static final int ACTIVITY_SELECT_MEETING_POINT_MARKER = 101;
	public static final int ACTIVITY_IMAGE_PICKER = 103;
    public static final int ACTIVITY_SETTINGS = 1;
	public static final int ACTIVITY_CHECK_AGBS = 2;
	public static final int ACTIVITY_INFO = 3;
	public static final int ACTIVITY_ADD_FRIEND = 4;
	public static final int ACTIVITY_SELECT_MARKER = 5;
	public static final int ACTIVITY_CREATE_MEETING_POINT = 6;
	public static final int ACTIVITY_SIGN_IN = 7;
	public static final int ACTIVITY_INAPP_REMOVE_ADS = 8;
	public static final int ACTIVITY_SEARCH_REQUEST_CODE = 9;
	public static final int ACTIVITY_PERMISSION_ASSISTENT = 10;
	public static final int ACTIVITY_SELECT_ACCOUNT = 0;
	public static final int ACTIVITY_EDIT_PROFILE = 15;
	public static final int ACTIVITY_LOGIN_EMAIL_PASSWORD = 16;
	public static final int REQUEST_FINE_LOCATION = 11;
	public static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 12;
	public static final int REQUEST_READ_CONTACT = 13;
	public static final int ACTIVITY_INAPP_PURCHASE_RC_REQUEST = 10001;
	public static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 21;
	public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;


	/**
	 * No FLAG_ACTIVITY_NEW_TASK is added, so callers should pass an Activity context, since
	 * Android may reject such a start from other contexts.
	 */
	public static void startGpsSettings(Context ctx) {

		Intent intent = new Intent(
				Settings.ACTION_LOCATION_SOURCE_SETTINGS);

		// Plain startActivity, not startActivityForResult, so the caller gets no callback when the
		// user returns and must check the location state again itself.
		ctx.startActivity(intent);
	}
}
