// Stand-in for Firebase Authentication (not served here): a plain sign-in service with no server and no password.
// The signed-in user (e-mail address and name) is kept in the app's SharedPreferences, so it outlasts a restart as the
// real one does; the uid is stable per address. The FirebaseUI stand-in (com.firebase.ui.auth.AuthStubActivity)
// signs users in through signIn(), and AuthUI.signOut through signOut().
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Callable;

public class FirebaseAuth {

    private static final String KEY_EMAIL = "email";
    private static final String KEY_NAME = "name";

    private final SharedPreferences mPrefs;

    private FirebaseAuth(Context context) {
        mPrefs = context.getSharedPreferences("firebase_auth_stand_in", Context.MODE_PRIVATE);
    }

    public static FirebaseAuth getInstance() {
        return new FirebaseAuth(ActivityThread.currentApplication());
    }

    public FirebaseUser getCurrentUser() {
        String email = mPrefs.getString(KEY_EMAIL, null);
        return email == null ? null : new FirebaseUser(email, mPrefs.getString(KEY_NAME, null));
    }

    /**
     * Signs in the account of this address (as the provider gives it; the uid ignores case) under the given
     * display name. Stand-in entry point: the real client signs in through its providers.
     */
    public FirebaseUser signIn(String email, String displayName) {
        mPrefs.edit().putString(KEY_EMAIL, email.trim())
                .putString(KEY_NAME, displayName).commit();
        return getCurrentUser();
    }

    public void signOut() {
        mPrefs.edit().clear().commit();
    }

    static String uidOf(String email) {
        return UUID.nameUUIDFromBytes(email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** Runs the work on the main looper for the signed-in user of this address; fails once that user is gone. */
    static <T> Task<T> run(final String email, final Callable<T> work) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    FirebaseUser current = getInstance().getCurrentUser();
                    if (current == null || !current.getEmail().equals(email))
                        throw new IllegalStateException("The user is signed out or deleted.");
                    source.setResult(work.call());
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }

    void setDisplayName(String displayName) {
        mPrefs.edit().putString(KEY_NAME, displayName).commit();
    }
}
