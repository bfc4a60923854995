// Stand-in for Firebase Cloud Messaging's service base class (works only through Google's servers and the Play
// services app): nothing pushes here; a start intent is handed on as the Play services app would hand it, the action
// com.google.firebase.messaging.NEW_TOKEN (extra "token") to onNewToken, any other intent with extras to
// onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_NEW_TOKEN.equals(intent.getAction()))
            onNewToken(intent.getStringExtra("token"));
        else if (intent != null && intent.getExtras() != null)
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
