// Stand-in for Firebase Auth's UserInfo (see FirebaseAuth): a sign-in provider's view of the user.
package com.google.firebase.auth;

import android.net.Uri;

public interface UserInfo {
    String getDisplayName();

    String getEmail();

    Uri getPhotoUrl();
}
