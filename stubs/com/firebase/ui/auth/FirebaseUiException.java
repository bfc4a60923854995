// Stand-in for FirebaseUI's FirebaseUiException (see AuthUI).
package com.firebase.ui.auth;

public class FirebaseUiException extends Exception {

    private final int mErrorCode;

    FirebaseUiException(int errorCode) {
        super("Sign-in error " + errorCode);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
