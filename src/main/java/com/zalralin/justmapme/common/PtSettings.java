/*
 * Holds app-wide constants: result and error codes, a debug flag, the Google web client id and two
 * status values.
 */
package com.zalralin.justmapme.common;

final public class PtSettings {
    public static final int ERROR = 1;
    public static final int SUCCESS = 0;
    public static final int USER_NAME_NOT_UNIQUE = 15;// error code

    public static final boolean DEBUG = false;

    /** Client id of the Google web application */
    final public static String WEBAPP_CLIENT_ID_default = "YOUR_WEBAPP_CLIENT_ID.apps.googleusercontent.com";

    /**
     * STATUS_STOP shares the value 1 with ERROR, so these two groups must not be compared with
     * each other.
     */
    public static final int STATUS_ACTIVE = 3;
    public static final int STATUS_STOP = 1;
}
