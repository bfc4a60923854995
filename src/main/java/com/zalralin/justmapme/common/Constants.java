/*
 * Shared values: success and failure codes with extra keys for the geocoding exchange, marker type
 * strings, limits for rating prompts and meeting points, intent parameter names, profile image
 * padding and upload status codes.
 */
package com.zalralin.justmapme.common;

public final class Constants {

	public static final int SUCCESS_RESULT = 0;
	public static final int FAILURE_RESULT = 1;
	/**
	 * Prefix for the geocoding extras keys, so RECEIVER becomes
	 * "com.zalralin.justmapme.geocoding.RECEIVER".
	 */
	private static final String PACKAGE_NAME = "com.zalralin.justmapme.geocoding";
	public static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";
	public static final String RESULT_DATA_KEY = PACKAGE_NAME + ".RESULT_DATA_KEY";
	public static final String RESULT_ADDRESSES = PACKAGE_NAME + ".RESULT_ADDRESSES";
	/**
	 * Sender and receiver must use these same constants, because the values are matched as exact
	 * strings.
	 */
	public static final String LOCATION_DATA_EXTRA_LATITUDE = PACKAGE_NAME + ".LOCATION_DATA_LATITUDE";
	public static final String LOCATION_DATA_EXTRA_LONGITUDE = PACKAGE_NAME + ".LOCATION_DATA_LONGITUDE";
	public static final String LOCATION_DATA_EXTRA_SEARCHSTRING = PACKAGE_NAME + ".LOCATION_DATA_SEARCHSTRING";
	public static String SEPARATOR = "_";
	/**
	 * Marker types are the strings "0" and "1", not ints, so they must be compared with equals.
	 */
	public static String MARKER_TYPE_FRIEND 	 = "0";
	public static String MARKER_TYPE_HANGOUT     = "1";
    public static final int SHOWRATING_AFTER_N_APP_STARTS = 10;
	public static final int MAX_ANZ_MEETING_POINTS = 500;
	/**
	 * This is negative, so it can never equal the positive start threshold of 10 above.
	 */
	public static final int STOP_SHOWING_RATING_ACTIVITY = -1;
	public static final String PARAM_SIGNIN_SOURCE = "PARAM_SIGNIN_SOURCE";
	public static final String PARAM_LATITUDE = "PARAM_LATITUDE";
	public static final String PARAM_LONGITUDE = "PARAM_LONGITUDE";
	/**
	 * A profile with no image gets more padding, 24 against 4.
	 */
	public static int PROFILE_IMAGE_PADDING = 4;
	public static int PROFILE_NO_IMAGE_PADDING = 24;
	/**
	 * These mirror SUCCESS_RESULT and FAILURE_RESULT, 0 for success and 1 for error, and add 2 for
	 * an image that is too large.
	 */
	public static int STATUS_ERROR = 1;
	public static int STATUS_SUCCESS = 0;
	public static int STATUS_IMAGE_SIZE_TOO_BIG = 2;






}
