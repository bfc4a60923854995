// Stand-in for FirebaseUI Auth (needs firebase-auth, not served here): the sign-in intent opens AuthStubActivity, a
// plain screen that asks for an e-mail address and a name and signs that user in through the Firebase Auth stand-in.
// No password check; the configured providers, theme and logo only shape that one screen.
package com.firebase.ui.auth;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

public class AuthUI {

    public static AuthUI getInstance() {
        return new AuthUI();
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /** Signs the current user out on the main looper. */
    public Task<Void> signOut(Context context) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FirebaseAuth.getInstance().signOut();
                source.setResult(null);
            }
        });
        return source.getTask();
    }

    public static class IdpConfig {

        public static class Builder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }

        public static class EmailBuilder extends Builder {
        }

        public static class GoogleBuilder extends Builder {
        }

        public static class FacebookBuilder extends Builder {
            public FacebookBuilder setPermissions(List<String> permissions) {
                return this;
            }
        }
    }

    public static class SignInIntentBuilder {
        private int mTheme;
        private int mLogo;

        public SignInIntentBuilder setTheme(int theme) {
            mTheme = theme;
            return this;
        }

        public SignInIntentBuilder setLogo(int logo) {
            mLogo = logo;
            return this;
        }

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            return this;
        }

        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
            return this;
        }

        public Intent build() {
            return new Intent(ActivityThread.currentApplication(), AuthStubActivity.class)
                    .putExtra(AuthStubActivity.EXTRA_THEME, mTheme)
                    .putExtra(AuthStubActivity.EXTRA_LOGO, mLogo);
        }
    }
}
