// Stand-in for Firebase Auth's FirebaseUser (see FirebaseAuth): an e-mail account; its one provider entry is the
// user itself, without a photo. The ID token is "<uid>:<issued-at millis>".
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public class FirebaseUser implements UserInfo {

    private final String mEmail;
    private final String mDisplayName;

    FirebaseUser(String email, String displayName) {
        mEmail = email;
        mDisplayName = displayName;
    }

    public String getUid() {
        return FirebaseAuth.uidOf(mEmail);
    }

    @Override
    public String getEmail() {
        return mEmail;
    }

    @Override
    public String getDisplayName() {
        return mDisplayName;
    }

    @Override
    public Uri getPhotoUrl() {
        return null;
    }

    public List<? extends UserInfo> getProviderData() {
        return Collections.singletonList(this);
    }

    /**
     * forceRefresh is ignored: every call makes a fresh token with the current time, while the SDK
     * reuses its cached token until it nears expiry unless refresh is forced.
     */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return FirebaseAuth.run(mEmail, new Callable<GetTokenResult>() {
            @Override
            public GetTokenResult call() {
                return new GetTokenResult(getUid() + ":" + System.currentTimeMillis());
            }
        });
    }

    /** Deletes the account: the user is signed out. */
    public Task<Void> delete() {
        return FirebaseAuth.run(mEmail, new Callable<Void>() {
            @Override
            public Void call() {
                FirebaseAuth.getInstance().signOut();
                return null;
            }
        });
    }

    public Task<Void> updateProfile(final UserProfileChangeRequest request) {
        return FirebaseAuth.run(mEmail, new Callable<Void>() {
            @Override
            public Void call() {
                if (request.getDisplayName() != null)
                    FirebaseAuth.getInstance().setDisplayName(request.getDisplayName());
                return null;
            }
        });
    }
}
