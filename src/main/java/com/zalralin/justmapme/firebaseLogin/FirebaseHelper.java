/*
 * Asks Firebase Auth for the signed-in user's ID token and hands it to a FireBaseCallback,
 * choosing onRefreshedFirebaseToken or onRetrievedFirebaseToken by the refreshToken flag. The
 * token arrives as null when no user is signed in, when the request fails, or when it returns no
 * result.
 */
package com.zalralin.justmapme.firebaseLogin;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.zalralin.justmapme.firestore.callback.FirestoreAdapter;

public final class FirebaseHelper {

    /**
     * Both methods take the same token string, possibly null; which one fires tells the receiver
     * which kind of request the caller made.
     */
    public interface FireBaseCallback {
        void onRetrievedFirebaseToken(String token);
        void onRefreshedFirebaseToken(String token);
    }

    public static void getFirebaseToken(final FireBaseCallback callback,
                                        final boolean refreshToken) {

        FirebaseUser firebaseUser = FirestoreAdapter.getFireBaseUser();

        if(firebaseUser != null) {
            // getIdToken(true) always forces a fresh token from the server; refreshToken only
            // chooses which callback method receives it.
            firebaseUser.getIdToken(true)
                    .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                        @Override
                        public void onComplete(Task<GetTokenResult> task) {
                            String token = null;

                            if (task.isSuccessful() && task.getResult() != null)
                                token = task.getResult().getToken();

                            if (refreshToken)
                                callback.onRefreshedFirebaseToken(token);
                            else
                                callback.onRetrievedFirebaseToken(token);
                        }
                    });
        } else {
            // With no user the callback runs synchronously, before getFirebaseToken returns,
            // unlike the asynchronous path above.
            if (refreshToken)
                callback.onRefreshedFirebaseToken(null);
            else
                callback.onRetrievedFirebaseToken(null);
        }



    }
}
