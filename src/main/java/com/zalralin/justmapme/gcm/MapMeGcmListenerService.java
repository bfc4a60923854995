/*
 * Handles Firebase Cloud Messaging events. On a new registration token it clears the stored "token
 * sent" flag and loads the device's FcmTokenData from Firestore. Through the onCompleteService
 * callback it then writes the new token back, and it sets the flag once that update succeeds. The
 * token waits in mFcmRegToken between the load request and its callback, so onNewToken must run
 * before that callback. Incoming messages are only logged.
 */
package com.zalralin.justmapme.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zalralin.justmapme.MainActivityTabs;
import com.zalralin.justmapme.R;
import com.zalralin.justmapme.SettingsFragment;
import com.zalralin.justmapme.firestore.callback.FireStoreCallback;
import com.zalralin.justmapme.firestore.callback.FirestoreAdapter;
import com.zalralin.justmapme.firestore.model.FcmTokenData;

public class MapMeGcmListenerService extends FirebaseMessagingService implements FireStoreCallback{

    private static final String TAG = "MapMeGcmListenerService";

	private FirebaseUser mFirebaseUser;
	/**
	 * Holds the token from the latest onNewToken call until the asynchronous load finishes and the
	 * token is copied into the loaded record.
	 */
	private String mFcmRegToken;

    /**
     * Logs the sender only; the "/topics/" prefix tells topic messages from direct ones, but
     * neither branch acts on them.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        String from = message.getFrom();
        message.getData();
        Log.d(TAG, "From: " + from);

	    if (message.getFrom() != null) {
            if (message.getFrom().startsWith("/topics/")) {
                // message received from some topic.
            } else {
                // normal downstream message.
            }
        }
    }

    /**
     * Create and show a stacked notification to the user
     * @param title the notification title
     * @param invitator the inviting user
     * @param listName the list line
     * @param trackingName the tracking line
     */
    private void sendNotification(String title, String invitator, String listName, String trackingName) {
        // CLEAR_TOP brings an existing MainActivityTabs to the front, closing the activities above
        // it, instead of stacking a new copy.
        Intent intent = new Intent(this, MainActivityTabs.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_pin_drop_white_24dp)
                .setContentTitle(title)
                .setContentText(invitator + " " + getString(R.string.map_me_invitation2))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

        inboxStyle.setBigContentTitle(title);
        // Expanded, the notification shows three lines, for example the inviter's name followed by
        // the invitation text, then the list line, then the tracking line.
        inboxStyle.addLine(invitator + " " + getString(R.string.map_me_invitation2));
        inboxStyle.addLine(listName);
        inboxStyle.addLine(trackingName);

        notificationBuilder.setStyle(inboxStyle);

        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        // A fixed id of 0 means each new notification replaces the previous one.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

	@Override
	public void onNewToken(String fcmToken) {
		Log.d(TAG, "Refreshed token: " + fcmToken);

		mFirebaseUser = FirestoreAdapter.getFireBaseUser();
		mFcmRegToken = fcmToken;

		// get FcmToken data
		String uniqueId = SettingsFragment.getFcmInstancId(this);
		// The flag is cleared before any server work, so it stays false unless the final update
		// succeeds.
		SettingsFragment.persistFlgTokenSentToServer(this, false);

		// A missing instance id or an empty token skips the Firestore load, and the flag stays
		// false.
		if (uniqueId != null && fcmToken != null && !fcmToken.isEmpty()) {
			FirestoreAdapter.getFcmTokenData(this, uniqueId);
		}
	}

	@Override
	public void onCompleteService(int requestType, Object result, int resultCode) {
		switch(requestType) {
			case FirestoreAdapter.SERVICE_GET_FCM_TOKEN_DATA: { // FcmToken data loaded
				// A failed load or a missing record ends the chain here, and no update is sent.
				if (resultCode == FireStoreCallback.SUCCESS && result != null) {
					FcmTokenData fcmTokenTO = (FcmTokenData) result;
					fcmTokenTO.setFcmRegToken(mFcmRegToken);
					FirestoreAdapter.updateFcmTokenData(this, fcmTokenTO);
				}
				break; 
			}
			case FirestoreAdapter.SERVICE_UPDATE_FCM_TOKEN_DATA: { // FcmToken data updated
				if (resultCode == FireStoreCallback.SUCCESS) {
					SettingsFragment.persistFlgTokenSentToServer(this, true);
				}
				break;
			}
			default: break;
		}
	}
}
