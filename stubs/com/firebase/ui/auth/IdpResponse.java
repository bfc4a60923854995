// Stand-in for FirebaseUI's IdpResponse (see AuthUI): the result of the sign-in screen.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {

    /** Result extra with the error code of a failed sign-in; the stand-in screen never fails, tests may set it. */
    public static final String EXTRA_ERROR_CODE = "com.firebase.ui.auth.ERROR_CODE";
    private static final String EXTRA_EMAIL = "com.firebase.ui.auth.EMAIL";

    private final String mEmail;
    private final FirebaseUiException mError;

    IdpResponse(String email, FirebaseUiException error) {
        mEmail = email;
        mError = error;
    }

    /** Null when the screen was left without a response (back pressed). */
    public static IdpResponse fromResultIntent(Intent resultIntent) {
        if (resultIntent == null || !(resultIntent.hasExtra(EXTRA_EMAIL) || resultIntent.hasExtra(EXTRA_ERROR_CODE)))
            return null;
        FirebaseUiException error = resultIntent.hasExtra(EXTRA_ERROR_CODE)
                ? new FirebaseUiException(resultIntent.getIntExtra(EXTRA_ERROR_CODE, ErrorCodes.UNKNOWN_ERROR)) : null;
        return new IdpResponse(resultIntent.getStringExtra(EXTRA_EMAIL), error);
    }

    public FirebaseUiException getError() {
        return mError;
    }

    Intent toIntent() {
        return new Intent().putExtra(EXTRA_EMAIL, mEmail);
    }
}
