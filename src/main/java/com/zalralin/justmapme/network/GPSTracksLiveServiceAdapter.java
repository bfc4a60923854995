/*
 * Wraps the MapMe backend for one caller. It tracks the active account, keeps a Firebase token
 * with the time it was stored, builds one MapMe service when none exists, and starts one task per
 * backend operation. Each constructor binds one listener, and sign-in results and task results go
 * only to listeners that are set. Callers check hasAccount and isSignedIn, then sign in with an
 * existing token or receive one through the FirebaseHelper callback, then call operations. Each
 * operation builds a task from the shared service, the login type and the token, and runs it with
 * this adapter as the completion listener. The matching onTaskExecuted method forwards the task's
 * results and clears its reference.
 */
package com.zalralin.justmapme.network;

import android.content.Context;
import android.location.Location;
import android.net.Uri;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.zalralin.justmapme.SettingsFragment;
import com.zalralin.justmapme.endpoints.MapMe;
import com.zalralin.justmapme.endpoints.model.LiveTrackingDataTO;
import com.zalralin.justmapme.endpoints.model.LocationUpdate;
import com.zalralin.justmapme.endpoints.model.MapMeFriendTO;
import com.zalralin.justmapme.endpoints.model.MapMeResultTO;
import com.zalralin.justmapme.endpoints.model.MeetingPointTO;
import com.zalralin.justmapme.firebaseLogin.FirebaseHelper;

import java.util.List;

public class GPSTracksLiveServiceAdapter implements AbstractGPSTracksLiveAsyncTask.OnTaskExecutedListener,
        FirebaseHelper.FireBaseCallback {

    private static final String TAG = "GPSTracksLiveServiceAd";
    /**
     * Used to read the stored account name and type, and handed to every task.
     */
    private Context mContext;
    /**
     * Built by a create*Credential method when it is null and shared by every task; hasAccount
     * sets it back to null when the stored account name changes, so the next sign-in rebuilds it.
     */
    private MapMe mapMeService;
    /**
     * When this is non-null, getLoginType reports the Google type even if a Firebase token is also
     * held.
     */
    private GoogleAccountCredential credential;

    /**
     * Account name seen last time; hasAccount compares the stored setting against it to detect an
     * account switch.
     */
    private String mAccountName;

    private String mFirebaseToken = null;
    /**
     * Milliseconds when setFirebaseToken last stored a token; stays 0 until the first token
     * arrives.
     */
    private long mTimestampFirebaseToken = 0;
    /**
     * Set by signIn so a second call during the same sign-in returns at once; cleared in
     * onAuthenticated or when signIn finds no token.
     */
    private boolean authenticationIsRunning = false;

    private OnGPSTracksLiveSyncUserDataListener mCallbackOnGPSTracksLiveSyncUserDataListener;
    private OnUploadImageCallbackListener mCallbackOnUploadImageListener;
    private OnDeleteAccountCallbackListener mCallbackDeleteAccountListener;
    private OnGCMCallbackListener mCallbackGCMListener;
    private OnSyncFriendMarkerListener mCallbackSyncFriendMarkerListener;

    // Asynctasks
    private LiveTrackingAsyncTask liveTrackingAsyncTask;
    /**
     * Each task field holds its task from the start method until the matching onTaskExecuted
     * callback reads the results and sets it to null; starting the same operation again replaces
     * the reference.
     */
    private SynchronizeLiveTrackingUserDataTask synchronizeLiveTrackingUserDataTask;
    private SynchronizeFriendLocationDataTask synchronizeFriendLocationDataTask;
    private RemoveFriendTask removeFriendTask;
    private SearchFriendTask searchFriendTask;
    private CreateMeetingPointTask createMeetingPointTask;
    private SearchMeetingPointTask searchMeetingPointTask;
    private DeleteAccountTask deleteAccountTask;
    private DeleteMeetingPointTask deleteMeetingPointTask;
    private GCMSendTokenTask gcmSendTokenTask;
    private UploadImageTask uploadImageTask;
    private SyncFriendMarkerTask syncFriendMarkerTask;

    /**
     * 1000 * 60 * 60 = 3,600,000 ms, so a token older than one hour is refreshed.
     */
    private final static int REFRESH_TIME_FIREBASE = 1000 * 60 * 60;

    /**
     * Main listener: gets the sign-in result plus the results of live tracking, user and friend
     * sync, friend search and removal, and meeting-point operations.
     */
    public interface OnGPSTracksLiveSyncUserDataListener {
        public void onSignedIn(boolean signedIn);
        public void onMeetingPointSearched(boolean success, List<MeetingPointTO> meetingPointTOList);
        public void onSynchronizedLiveTrackingUserDataTask(boolean success, boolean userNameNotUnique);
        public void onSynchronizeFriendLocationDataTask(List<LiveTrackingDataTO> friendLocationTOs);
        public void onRemoveFriendTask(MapMeResultTO resultTO, String userId);
        public void onMeetingPointCreated(MeetingPointTO resultTO);
        public void onMeetingPointDeleted(boolean success, MeetingPointTO to);
        public void onSearchFriendTask(MapMeFriendTO searchFriendTO, String userName);
        public void onLiveTrackingUpdated(boolean success);
    }

    /**
     * Upload listeners get the sign-in result through onSignedInUpload instead of onSignedIn.
     */
    public interface OnUploadImageCallbackListener {
        public void onSignedInUpload(boolean signedIn);
        public void onUploadedImage(boolean success, int resultStatus, String imageUrl);
    }

    public interface OnDeleteAccountCallbackListener {
        public void onSignedIn(boolean signedIn);
        public void onAcountDeleted(boolean success);
    }

    public interface OnGCMCallbackListener {
        public void onSignedIn(boolean signedIn);
        public void onGCMTokenSent(boolean success);
    }

    public interface OnSyncFriendMarkerListener {
        public void onSignedIn(boolean signedIn);
        public void onFriendMarkerChanged(boolean success);
    }

    /**
     * Each constructor stores the context and one listener, and leaves the other listener fields
     * null; that choice decides which listeners onAuthenticated notifies and which operations can
     * report results.
     */
    public GPSTracksLiveServiceAdapter(Context context, OnDeleteAccountCallbackListener callBackListener){
        super();
        mContext = context;
        mCallbackDeleteAccountListener = callBackListener;
    }

    public GPSTracksLiveServiceAdapter(Context context, OnGCMCallbackListener callBackListener){
        super();
        mContext = context;
        mCallbackGCMListener = callBackListener;
    }

    public GPSTracksLiveServiceAdapter(Context context, OnGPSTracksLiveSyncUserDataListener callBackListener){
        super();
        mContext = context;
        mCallbackOnGPSTracksLiveSyncUserDataListener = callBackListener;
    }

    public GPSTracksLiveServiceAdapter(Context context, OnSyncFriendMarkerListener callBackListener){
        super();
        mContext = context;
        mCallbackSyncFriendMarkerListener = callBackListener;
    }

    public GPSTracksLiveServiceAdapter(Context context, OnUploadImageCallbackListener callBackListener){
        super();
        mContext = context;
        mCallbackOnUploadImageListener = callBackListener;
    }

    public String getFirebaseToken(){
        return mFirebaseToken;
    }

    /**
     * Storing a token also resets its age, so isSignedIn stops asking for a refresh for another
     * hour.
     */
    public void setFirebaseToken(String token){
        mFirebaseToken = token;
        mTimestampFirebaseToken = System.currentTimeMillis();
    }

    /**
     * The result is passed to every task so it knows how the request is authenticated; with
     * neither a credential nor a token it is an empty string.
     */
    private String getLoginType() {
        if (credential != null) {
            return "ACCOUNT_TYPE_GOOGLE";
        } else if (mFirebaseToken != null) {
            return "ACCOUNT_EMAIL_PASSWORD";
        } else {
            return "";
        }
    }

    public boolean hasAccount() {
        String accName = SettingsFragment.getAccountName(mContext);
        // Example: cached name "a" and stored setting "b" clears the credential, token and
        // service. A null setting clears nothing, but mAccountName becomes null and the method
        // returns false.
        if (accName != null && !accName.equals(mAccountName)) {
            // account changed: drop the old credentials and service
            credential = null;
            mFirebaseToken = null;
            mapMeService = null;
        }
        mAccountName = accName;
        // Returns true only for a non-empty name whose stored type is one of the two known types;
        // any other or missing type gives false.
        if (mAccountName != null && !mAccountName.isEmpty()) {
            String type = SettingsFragment.getAccountType(mContext);
            if("ACCOUNT_TYPE_GOOGLE".equals(type)){
                return true;
            } else if("ACCOUNT_EMAIL_PASSWORD".equals(type)){
                return true;
            }
        }
        return false;
    }

    /**
     * Any non-empty token counts as signed in, even one older than an hour. For an old token a
     * refresh is requested from FirebaseHelper with this adapter as the callback, and the new
     * token comes back through onRefreshedFirebaseToken.
     */
    public boolean isSignedIn() {
        if (mFirebaseToken != null && !mFirebaseToken.isEmpty()) {
            // over one hour no new token ? --> request while still working
            if (isOutdated(mTimestampFirebaseToken)) {
                FirebaseHelper.getFirebaseToken(this, true);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Example: a token stored at t = 0 is outdated once the clock passes 3,600,000 ms, since 0 <
     * now - 3,600,000.
     */
    private static boolean isOutdated(long lastUpdate) {

        return lastUpdate < (System.currentTimeMillis() - REFRESH_TIME_FIREBASE);
    }

    /**
     * Succeeds only when a token is already held: it builds the service if needed and reports true
     * to the listeners within this call. Without a token it returns false, clears the guard and
     * notifies no one.
     */
    public boolean signIn() {
        if(authenticationIsRunning){
            // don't start two authentications at one time
            return true;
        }
        authenticationIsRunning = true;
        boolean success = false;


        if(mFirebaseToken != null) {
            createFirebaseCredential();
            success = true;
        }

        if(success){
            onAuthenticated(true);
        } else {
            authenticationIsRunning = false;
        }
        return success;
    }

    @Override
    public void onRetrievedFirebaseToken(String firebaseToken) {
        boolean success = false;
        if (firebaseToken != null && !firebaseToken.isEmpty()) {
            setFirebaseToken(firebaseToken);
            success = createFirebaseCredential();
        }
        onAuthenticated(success);
    }

    @Override
    public void onRefreshedFirebaseToken(String firebaseToken) {
        if (firebaseToken != null && !firebaseToken.isEmpty()) {
            setFirebaseToken(firebaseToken);
        }
    }

    /**
     * Builds a Google credential for the server audience and selects the stored account; success
     * is false if the credential reads back no selected account. The service is then built with
     * this credential so its requests carry it. The return value comes from the last of these
     * steps that ran.
     */
    private boolean createGoogleCredential() {
        String accountName = SettingsFragment.getAccountName(mContext);
        boolean success = true;
        if (credential == null && accountName != null && !accountName.isEmpty()) {
            mAccountName = accountName;
            credential = GoogleAccountCredential.usingAudience(mContext,
                    "server:client_id:YOUR_WEB_CLIENT_ID.apps.googleusercontent.com");
            credential.setSelectedAccountName(accountName);
            success = (credential.getSelectedAccountName() != null);
        }
        credential.setSelectedAccountName(accountName);
        // setup
        if(mapMeService == null) {
            MapMe.Builder  builder = new MapMe.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential);
            builder.setApplicationName("Just Map Me");
            mapMeService = builder.build();
            success = (mapMeService != null);
        }
        return success;
    }

    /**
     * Builds the service with no HTTP credential, the same way the Firebase path does; true if the
     * service already existed.
     */
    private boolean createFacebookCredential() {
        SettingsFragment.getAccountName(mContext);
        boolean success = true;
        // setup
        if(mapMeService == null) {
            MapMe.Builder  builder = new MapMe.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), null);
            builder.setApplicationName("Just Map Me");
            mapMeService = builder.build();
            success = (mapMeService != null);
        }
        return success;
    }

    /**
     * The service gets no HTTP credential because the Firebase token is passed to each task
     * separately. The account name is cached only when both the token and the stored name are
     * non-empty. Returns true when the service already exists.
     */
    private boolean createFirebaseCredential() {
        String accountName = SettingsFragment.getAccountName(mContext);
        boolean success = true;
        if (mFirebaseToken != null && !mFirebaseToken.isEmpty() && accountName != null && !accountName.isEmpty()) {
            // sync account name to local cache
            mAccountName = accountName;
        }
        // setup
        if(mapMeService == null) {
            MapMe.Builder builder = new MapMe.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), null);
            builder.setApplicationName("Just Map Me");
            mapMeService = builder.build();
            success = (mapMeService != null);
        }
        return success;
    }

    public GoogleAccountCredential getCredential() {
        return credential;
    }

    public void setCredential(GoogleAccountCredential credential) {
        this.credential = credential;
    }

    /**
     * Notifies each listener that is set. The guard is cleared only inside these branches, so with
     * no listener it stays set and later signIn calls return true at once.
     */
    private void onAuthenticated(boolean signedIn) {
        if (mCallbackOnGPSTracksLiveSyncUserDataListener != null){
            authenticationIsRunning = false;
            this.mCallbackOnGPSTracksLiveSyncUserDataListener.onSignedIn(signedIn);
        }
        if (mCallbackDeleteAccountListener != null) {
            authenticationIsRunning = false;
            this.mCallbackDeleteAccountListener.onSignedIn(signedIn);
        }
        if (mCallbackOnUploadImageListener != null) {
            authenticationIsRunning = false;
            this.mCallbackOnUploadImageListener.onSignedInUpload(signedIn);
        }
        if (mCallbackGCMListener != null) {
            authenticationIsRunning = false;
            this.mCallbackGCMListener.onSignedIn(signedIn);
        }
        if (mCallbackSyncFriendMarkerListener != null) {
            authenticationIsRunning = false;
            this.mCallbackSyncFriendMarkerListener.onSignedIn(signedIn);
        }
    }

    /**
     * The task gets the inverse of the active flag as its stopped flag; its success goes to
     * onLiveTrackingUpdated.
     */
    public void liveTrackingUpdate(Location currentLocation, boolean flg_istLiveTrackingActive, LocationUpdate updatePosition){
        liveTrackingAsyncTask = new LiveTrackingAsyncTask(mContext, mapMeService, getLoginType(), mFirebaseToken);
        liveTrackingAsyncTask.setCurrentLocation(currentLocation);
        liveTrackingAsyncTask.setLiveTrackingStopped(!flg_istLiveTrackingActive);
        liveTrackingAsyncTask.setUpdatePosition(updatePosition);

        liveTrackingAsyncTask.execute(this);
    }

    /**
     * doCheckUserName becomes the task's override flag; the result includes whether the user name
     * was rejected as not unique.
     */
    public void synchronizeUserData(boolean doCheckUserName){
        synchronizeLiveTrackingUserDataTask = new SynchronizeLiveTrackingUserDataTask(mContext, mapMeService, getLoginType(), mFirebaseToken);
        synchronizeLiveTrackingUserDataTask.setFlgOverrideAppValues(doCheckUserName);
        synchronizeLiveTrackingUserDataTask.execute(this);
    }

    /**
     * The friend ids choose whose locations are fetched; the list the task returns goes to
     * onSynchronizeFriendLocationDataTask.
     */
    public void synchronizeFriendLocationData(List<String> list){
        synchronizeFriendLocationDataTask = new SynchronizeFriendLocationDataTask(mContext, mapMeService, getLoginType(), mFirebaseToken);
        synchronizeFriendLocationDataTask.setmFriendIdList(list);
        synchronizeFriendLocationDataTask.execute(this);
    }

    /**
     * The user id is passed back with the result, so the listener knows which friend the result
     * belongs to.
     */
    public void removeFriend(String userId){
        removeFriendTask = new RemoveFriendTask(mContext, mapMeService, getLoginType(), mFirebaseToken);
        removeFriendTask.setUserId(userId);
        removeFriendTask.execute(this);
    }

    /**
     * The user name is passed back with the search result, so the listener can match the answer to
     * its query.
     */
    public void searchFriend(String userName, String sharedPasswortTxt){
        searchFriendTask = new SearchFriendTask(mContext, mapMeService, getLoginType(), mFirebaseToken);
        searchFriendTask.setUserName(userName);
        searchFriendTask.setSharedPasswordTxt(sharedPasswortTxt);
        searchFriendTask.execute(this);
    }

    /**
     * A null or empty encodedKey leaves the task without a key; a non-empty one reuses the
     * existing meeting point's key, as the comment below says.
     */
    public void createMeetingPoint(String encodedKey, long date, String description, double latitude, double longitude, List<String> listParticipantIds, int iconType, String address){
        createMeetingPointTask = new CreateMeetingPointTask(mContext, mapMeService, getLoginType(), mFirebaseToken);
        // use the existing encoded key of the meeting point on updating
        if(encodedKey != null && !encodedKey.isEmpty()){
            createMeetingPointTask.setEncodedKey(encodedKey);
        }
        createMeetingPointTask.setDate(date);
        createMeetingPointTask.setDescription(description);
        createMeetingPointTask.setLatitude(latitude);
        createMeetingPointTask.setLongitude(longitude);
        createMeetingPointTask.setListParticipantIds(listParticipantIds);
        // Negative icon types are clamped, e.g. -3 becomes 0; values of 0 and up pass unchanged.
        if(iconType < 0){
            iconType = 0;
        }
        createMeetingPointTask.setIconType(iconType);
        createMeetingPointTask.setAddress(address);
        createMeetingPointTask.execute(this);
    }

    /**
     * The result (success, status code and image URL) goes to the upload listener.
     */
    public void uploadImageTask(Uri selectedImageUri){
        uploadImageTask = new UploadImageTask(mContext, mapMeService, getLoginType(), mFirebaseToken);
        uploadImageTask.setImageUri(selectedImageUri);
        uploadImageTask.execute(this);
    }

    /**
     * The listener gets back the same meeting point object the task holds, together with the
     * success flag.
     */
    public void deleteMeetingPoint(MeetingPointTO to){
        deleteMeetingPointTask = new DeleteMeetingPointTask(mContext, mapMeService, getLoginType(), mFirebaseToken);
        deleteMeetingPointTask.setMeetingPoint(to);
        deleteMeetingPointTask.execute(this);
    }

    public void searchMeetingPoint(){
        searchMeetingPointTask = new SearchMeetingPointTask(mContext, mapMeService, getLoginType(), mFirebaseToken);
        searchMeetingPointTask.execute(this);
    }

    public void deleteAccount(){
        deleteAccountTask = new DeleteAccountTask(mContext, mapMeService, getLoginType(), mFirebaseToken);
        deleteAccountTask.execute(this);
    }

    public void sendGCMToken(String gcmToken){
        gcmSendTokenTask = new GCMSendTokenTask(mContext, mapMeService, getLoginType(), mFirebaseToken);
        gcmSendTokenTask.setGcmToken(gcmToken);
        gcmSendTokenTask.execute(this);
    }

    /**
     * The task gets the friend id and marker id; its success goes to onFriendMarkerChanged.
     */
    public void saveFriendMarker(String currentFriendId, String markerName, int markerId){
        syncFriendMarkerTask = new SyncFriendMarkerTask(mContext, mapMeService, getLoginType(), mFirebaseToken);
        syncFriendMarkerTask.setFriendId(currentFriendId);
        syncFriendMarkerTask.setMarkerId(markerId);
        syncFriendMarkerTask.execute(this);
    }

    @Override
    public void onTaskExecutedLiveTrackingAsyncTask() {
        if(liveTrackingAsyncTask != null){
            mCallbackOnGPSTracksLiveSyncUserDataListener.onLiveTrackingUpdated(liveTrackingAsyncTask.isSuccess());
            liveTrackingAsyncTask = null;
        }
    }

    @Override
    public void onTaskExecutedSynchronizeLiveTrackingUserDataTask() {
        if(synchronizeLiveTrackingUserDataTask != null){
            mCallbackOnGPSTracksLiveSyncUserDataListener.onSynchronizedLiveTrackingUserDataTask(synchronizeLiveTrackingUserDataTask.isSuccess(), synchronizeLiveTrackingUserDataTask.isUserNameNotUnique());
            synchronizeLiveTrackingUserDataTask = null;
        }
    }

    @Override
    public void onTaskExecutedSynchronizeFriendLocationDataTask() {
        if(synchronizeFriendLocationDataTask != null){
            mCallbackOnGPSTracksLiveSyncUserDataListener.onSynchronizeFriendLocationDataTask(synchronizeFriendLocationDataTask.getFriendDTOList());
            synchronizeFriendLocationDataTask = null;
        }
    }

    @Override
    public void onTaskExecutedRemoveFriendTask() {
        if(removeFriendTask != null){
            mCallbackOnGPSTracksLiveSyncUserDataListener.onRemoveFriendTask(removeFriendTask.getResult(), removeFriendTask.getUserId());
            removeFriendTask = null;
        }
    }

    @Override
    public void onTaskExecutedSearchFriendTask() {
        if(searchFriendTask != null){
            mCallbackOnGPSTracksLiveSyncUserDataListener.onSearchFriendTask(searchFriendTask.getResult(), searchFriendTask.getUserName());
            searchFriendTask = null;
        }
    }

    @Override
    public void onTaskExecutedSearchMeetingPoints() {
        if(searchMeetingPointTask != null){
            mCallbackOnGPSTracksLiveSyncUserDataListener.onMeetingPointSearched(searchMeetingPointTask.isSuccess(), searchMeetingPointTask.getMeetingPointResultList());
            searchMeetingPointTask = null;
        }
    }

    @Override
    public void onTaskExecutedCreateMeetingPointTask() {
        if(createMeetingPointTask != null){
            mCallbackOnGPSTracksLiveSyncUserDataListener.onMeetingPointCreated(createMeetingPointTask.getResult());
            createMeetingPointTask = null;
        }
    }

    @Override
    public void onTaskExecutedDeleteMeetingPointTask() {
        if(deleteMeetingPointTask != null){
            mCallbackOnGPSTracksLiveSyncUserDataListener.onMeetingPointDeleted(deleteMeetingPointTask.isSuccess(), deleteMeetingPointTask.getMeetingPoint());
            deleteMeetingPointTask = null;
        }
    }

    @Override
    public void onTaskExecutedUploadImageTask() {
        if(uploadImageTask != null){
            mCallbackOnUploadImageListener.onUploadedImage(uploadImageTask.isSuccess(), uploadImageTask.getResultStatus(), uploadImageTask.getImageUrl());
            uploadImageTask = null;
        }
    }

    @Override
    public void onTaskExecutedDeleteAccountTask() {
        if(deleteAccountTask != null){
            mCallbackDeleteAccountListener.onAcountDeleted(deleteAccountTask.isSuccess());
            deleteAccountTask = null;
        }
    }

    @Override
    public void onTaskExecutedGCMTokenSentTask() {
        if(gcmSendTokenTask != null){
            mCallbackGCMListener.onGCMTokenSent(gcmSendTokenTask.isSuccess());
            gcmSendTokenTask = null;
        }
    }

    @Override
    public void onTaskExecutedSyncFriendMarkerTask() {
        if(syncFriendMarkerTask != null){
            mCallbackSyncFriendMarkerListener.onFriendMarkerChanged(syncFriendMarkerTask.isSuccess());
            syncFriendMarkerTask = null;
        }
    }
}
