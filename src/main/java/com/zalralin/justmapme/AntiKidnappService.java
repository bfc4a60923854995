package com.zalralin.justmapme;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.zalralin.justmapme.common.DbLookup;
import com.zalralin.justmapme.common.Utility;
import com.zalralin.justmapme.firestore.callback.FirestoreAdapter;
import com.zalralin.justmapme.firestore.model.JustMapMeUser;
import com.zalralin.justmapme.firestore.model.LocationUpdate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Foreground service that writes this device's position to the Firestore document
 * "locationData/<uid>" while live tracking is on. The uid comes from
 * FirestoreAdapter.getFireBaseUser(). Tracking starts as soon as the service is created.
 */
public class AntiKidnappService extends Service {
    private static final String TAG = "AntiKidnappService";
    /**
     * Set true in onStartCommand and false in onDestroy and stopLiveTracking. Being public and
     * static, it can be read without binding to the service.
     */
    public static Boolean serviceRunning = false;
    private static final String CHANNEL_ID = "JUSTMAPME_LIVE_TRACKING";
    private static final int ONGOING_NOTIFICATION_ID = 5;
    private boolean mLiveTrackingActivated = false;
    private List<String> mFilterFriendIdList = new ArrayList<String>();
    /**
     * While true, onLocationResult skips uploads. Only onLiveTrackingUpdated writes it here,
     * setting it to false.
     */
    private boolean mPendingLocationUpdate = false;
    private Location mCurrLocation = null;
    private final IBinder _binder = new AntiKidnappService.LocalBinder( this );
    private LocationCallback mLocationCallback;
    private LocationRequest mLocationRequest;
    private LocationSettingsRequest mLocationSettingsRequest;
    private SettingsClient mSettingsClient;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationUpdate liveTrackingUpdate;
    private JustMapMeUser mJustMapMeUser;
    /**
     * Fix times in epoch milliseconds of the previous and the current callback. Their difference
     * gates uploads at 5000 ms.
     */
    long lastTimeMs = 0;
    long newTimeMs = 5000L;
    long timeDeltaMs = 5000L;

    public JustMapMeUser getJustMapMeUser() {
        return mJustMapMeUser;
    }

    public void setJustMapMeUser(final JustMapMeUser mJustMapMeUser) {
        this.mJustMapMeUser = mJustMapMeUser;
    }
    public boolean isLiveTrackingActivated() {
        return mLiveTrackingActivated;
    }
    public Location getCurrLocation() {
        return mCurrLocation;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The clients are created before setupLocationSettings and startLiveTracking, which use
        // the request, callback and settings request built from them.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mSettingsClient = LocationServices.getSettingsClient(this);
        setupLocationSettings();


        //Build the notification indicating the background tracking service is currently active
        NotificationManager mNotificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        String channelId = "";
        // Information that current track is still ongoing and user will be tracked even if app is in background
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mNotificationManager != null) {
            // Channels exist only from API 26. Below that, or without a NotificationManager, the
            // builder keeps the initial channelId.
            channelId = createNotificationChannel(mNotificationManager);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        CharSequence text = getText(R.string.backgroundService);
        CharSequence textTicker = getText(R.string.backgroundServiceTicker);
        CharSequence title = getText(R.string.app_name);

        // The PendingIntent to launch our activity if the user selects this notification
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivityTabs.class), PendingIntent.FLAG_CANCEL_CURRENT);


        // An ongoing notification cannot be swiped away. It is handed to startForeground, so it
        // stays visible for as long as the service runs in the foreground.
        Notification notification = builder
                .setOngoing(true)
                .setContentTitle(title) // the label of the entry
                .setContentText(text)  // the contents of the entry
                .setSmallIcon(R.drawable.ic_stat_gps_fixed)
                .setTicker(textTicker)  // the contents of the entry
                .setContentIntent(contentIntent)  // The intent to send when the entry is clicked
                .setWhen(System.currentTimeMillis())
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();

        // Move Service to the foreground. The notification will be visible the entire time the service is running.
        startForeground(ONGOING_NOTIFICATION_ID, notification);

        //Start the live tracking right away
        startLiveTracking();
    }


    /**
     * Order matters: buildLocationSettingsRequest reads mLocationRequest, so the request must
     * exist first. Re-running this picks up a changed interval preference.
     */
    private void setupLocationSettings(){
        createLocationCallback();
        createLocationRequest();
        buildLocationSettingsRequest();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("LocalService", "Received start id " + startId + ": " + intent);

        // A null intent arrives when the system restarts this START_STICKY service. onCreate has
        // already started updates, so they are removed again and the notification hidden.
        if (intent == null){
            //When the service is restarted without an intent ...
            //a) remove notification & cancel locationUpdate
            stopUpdateAndRemoveNotification();
        } else {
            // Each other start command restarts updates if tracking is active, so the current
            // interval preference takes effect.
            setUpdateInterval();
        }

        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        serviceRunning = true;
        return START_STICKY;
    }

    /**
     * The restart happens in the completion listener of the removal. The rebuilt request is
     * therefore registered only after the old callback is gone.
     */
    public void setUpdateInterval(){
        if(isLiveTrackingActivated()){
            stopLocationUpdates(true);
        }

        //If we now start the track again, the current updateInterval will be used
    }

    @Override
    public void onDestroy() {
        //called by service.stopSelf();
        stopUpdateAndRemoveNotification();

        serviceRunning = false;

        super.onDestroy();
    }

    private void stopUpdateAndRemoveNotification(){
        // Passing false means the updates are not restarted after removal.
        stopLocationUpdates(false);
        hideNotification();
    }

    /**
     * Hide the foreground notification and remove it from system tray.
     */
    private void hideNotification() {
        // Remove the notification from the status bar
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // stopForeground(true) also removes the notification; cancel clears it in case it is
            // still posted. Both are skipped when the NotificationManager is null.
            stopForeground(true);
            notificationManager.cancel(ONGOING_NOTIFICATION_ID); // Cancel the persistent notification.
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return _binder;
    }


    /**
     * Either fine or coarse location permission is enough for requesting updates.
     */
    private boolean checkPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // Permission is granted
            return true;
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // Permission is granted
            return true;
        }

        return false;
    }


    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();

        //Read the current interval from the preferences
        int interval;
        interval = SettingsFragment.getPreferencesLiveTrackingIntervalInMs(this);

        // Interval and fastest interval are equal, so fixes arrive no more often than the
        // preference interval in milliseconds.
        mLocationRequest.setInterval(interval);
        mLocationRequest.setFastestInterval(interval);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Creates a callback for receiving location events.
     */
    private void createLocationCallback() {
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                //Only update the position if the Interval is reached!
                //The interval mightbe increased or decreased while driving
                if (mCurrLocation != null){
                    // The delta is measured against the previous callback's fix, not against the
                    // last uploaded one. On the first callback lastTimeMs is 0, so the delta
                    // equals the fix time and the first fix is uploaded.
                    lastTimeMs = mCurrLocation.getTime();
                }
                // A result may hold several fixes; only the newest one is used.
                mCurrLocation = locationResult.getLastLocation();
                newTimeMs = mCurrLocation.getTime();
                timeDeltaMs = newTimeMs - lastTimeMs;

                // Example: previous fix at 10000 ms and new fix at 13000 ms gives a delta of 3000,
                // so the fix is not uploaded. A new fix at 15000 ms gives 5000, so it is.
                if (!mPendingLocationUpdate && timeDeltaMs >= 5000L) {
                    //The locationCallback gets responses from the currently activated locationProvider
                    //It simply broadcasts the current location by updating the fire base.
                    updatePosition(mCurrLocation);
                }
            }
        };
    }

    /**
     * Uses a {@link LocationSettingsRequest.Builder} to build
     * a {@link LocationSettingsRequest} that is used for checking
     * if a device has the needed location settings.
     */
    private void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }

    /**
     * This is called by startLiveTracking to start the live tracking
     * This is also called internally after the location settings changed to support updateIntervalChange while driving
     */
    @SuppressLint("MissingPermission")
    private boolean startLocationUpdates() {
        // Without permission this returns false, so startLiveTracking leaves
        // mLiveTrackingActivated false.
        if (!checkPermission()){
            return false;
        }

        // Begin by checking if the device has the necessary location settings.
        mSettingsClient.checkLocationSettings(mLocationSettingsRequest);

        // The settings check above is not awaited; updates are requested whatever its result.
        // Callbacks run on the looper of the calling thread.
        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
        return true;
    }

    /**
     * Stops location updates.
     */
    private void stopLocationUpdates(final boolean startLocationUpdatesAgain) {
        // Removal is asynchronous, so a requested restart waits for it to complete.
        if (mFusedLocationClient != null && mLocationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if(startLocationUpdatesAgain){
                                setupLocationSettings();
                                startLocationUpdates();
                            }
                        }
                    });
        }
    }


    private void updatePosition(final Location lastLocation)
    {
        // The recipient list is rebuilt on every upload from friends with follow mode allowed.
        mFilterFriendIdList.clear();
        List<Friend> friendList = DbLookup.getFriendsList( this);
        for (Friend f : friendList) {
            if (f.isAllowFollowMode() == true) {
                mFilterFriendIdList.add(f.getFriendId());
            }
        }


        // With no such friend, nothing is written and the stored location data is deleted instead.
        if (mFilterFriendIdList != null && mFilterFriendIdList.isEmpty() == false) {

            // One LocationUpdate object is reused for every upload.
            if (liveTrackingUpdate == null){
                liveTrackingUpdate = new LocationUpdate();
            }

            liveTrackingUpdate.setLatitude(lastLocation.getLatitude());
            liveTrackingUpdate.setLongitude(lastLocation.getLongitude());
            liveTrackingUpdate.setAltitude(lastLocation.getAltitude());
            liveTrackingUpdate.setSpeedMeterPerSecond(lastLocation.getSpeed()); //in m/s
            liveTrackingUpdate.setBearing(lastLocation.getBearing());
            liveTrackingUpdate.setTime(lastLocation.getTime()); //Unix Time - number of milliseconds passed since 1970-01-01.
            liveTrackingUpdate.setIsoFormattedTime(Utility.formatDateTime( this, lastLocation.getTime()));
            liveTrackingUpdate.setFilterUserIdList(mFilterFriendIdList);

            final FirebaseFirestore db = FirebaseFirestore.getInstance();
            final FirebaseUser fireBaseUser = FirestoreAdapter.getFireBaseUser();

            liveTrackingUpdate.setUid(fireBaseUser.getUid());

            // The name is filled only after setJustMapMeUser has been called with a user.
            if(mJustMapMeUser != null){
                liveTrackingUpdate.setName(mJustMapMeUser.getUsername());
            }

            // set() replaces the whole document keyed by the uid, so only the latest position is
            // kept. The outcome is only logged.
            db.collection("locationData").document(fireBaseUser.getUid())
                    .set(liveTrackingUpdate)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d(TAG, "DocumentSnapshot successfully written!");
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.w(TAG, "Error adding meeting point", e);
                        }
                    });

        }
        else {
            FirestoreAdapter.deleteLoactionData();
        }
    }



    /**
     * Sets the notification channel for Android O and above, otherwise building notification
     * throws an exception.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private String createNotificationChannel( NotificationManager notificationManager){
        // Creating a channel with an existing id on a later onCreate is allowed and does not
        // create a second channel.
        String channelId = CHANNEL_ID;
        String channelName = getString(R.string.backgroundServiceChannelName);
        NotificationChannel notificationChannel =
                new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);

        // Adds notification to the notification drawer, as the process is labelled as a foreground process.
        notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
        // On the lock screen, private visibility hides the notification's content.
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationManager.createNotificationChannel(notificationChannel);
        return channelId;
    }




    /**
     * A weak reference means the binder does not keep the service reachable. getService returns
     * null once the service has been collected.
     */
    public static class LocalBinder extends Binder {
        private final WeakReference<AntiKidnappService> mService;

        LocalBinder(AntiKidnappService service) {
            mService = new WeakReference<>(service);
        }

        public AntiKidnappService getService() {
            return mService.get();
        }
    }


    // Public interface of the service

    /**
     * Call this StartLiveTracking
     */
    public boolean startLiveTracking() {
        // Returns true only when this call started tracking. It returns false if tracking was
        // already active or permission is missing.
        if (!mLiveTrackingActivated) {
             if (startLocationUpdates()) {
                 mLiveTrackingActivated = true;
                 return true;
             }
             else {
                 return false;
             }
        }
        else {
            //Live Tacking already active!
            return false;
        }
    }

    /**
     * Stops the live tracking and the service
     */
    public void stopLiveTracking() {
            // Updates are removed and the remote location data deleted before stopSelf. onDestroy
            // then runs stopUpdateAndRemoveNotification once more.
            hideNotification();
            stopLocationUpdates(false);
            FirestoreAdapter.deleteLoactionData();
            mLiveTrackingActivated = false;
            serviceRunning = false;
            stopSelf();
    }

    /**
     * Clears the pending location update flag
     * @param success
     */
    public void onLiveTrackingUpdated(boolean success) {
        // The success parameter is ignored.
        mPendingLocationUpdate = false;
    }

}
