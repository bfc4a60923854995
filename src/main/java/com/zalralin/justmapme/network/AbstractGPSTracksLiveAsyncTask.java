package com.zalralin.justmapme.network;

import android.content.Context;
import android.os.AsyncTask;

import com.zalralin.justmapme.endpoints.MapMe;

/**
 * Base for one-shot Cloud Endpoints calls. Subclasses run the request in doInBackground and report
 * back through mCallback in onPostExecute on the UI thread.
 */
public abstract class AbstractGPSTracksLiveAsyncTask extends AsyncTask<String, Integer, Boolean> {

	private Context mContext;
	private MapMe mapMeService = null; // the Cloud Endpoints API service object to access the GPSTracksLive server 
	/**
	 * Set by execute(callback) before the task starts. Subclasses call it unconditionally in
	 * onPostExecute, so it must not be null.
	 */
	protected OnTaskExecutedListener mCallback; // will call back the caller when the task is finished
	private String loginType;
	private String mFirebaseToken = null;


	/**
	 * Constructor
	 * 
	 * @param context the context
	 * @param mapMeService the service object
	 * @param loginType the login type
	 * @param firebaseToken the firebase token
	 */
	public AbstractGPSTracksLiveAsyncTask(Context context, MapMe mapMeService, String loginType, String firebaseToken) {
		this.mContext = context;
		this.mapMeService = mapMeService;
		this.loginType = loginType;
		this.mFirebaseToken = firebaseToken;
	}
	
	
	/**
	 * Returns true if token is a google token
	 * 
	 */
	protected boolean isGoogleLoginType() {
		// The login type is compared by exact string, and a null type matches neither check.
		return "ACCOUNT_TYPE_GOOGLE".equals(this.loginType);
	}

	/**
	 * Returns true if token is a firebase token
	 *
	 */
	protected boolean isFireBaseLoginType() {
		// Only this login type gets the Firebase token attached as the Authorization header. All
		// other types send requests without it.
		return "ACCOUNT_EMAIL_PASSWORD".equals(this.loginType);
	}

	/**
	 * Gets the firebase token
	 *
	 * @return firebase token
	 */
	public String getFirebaseToken() {
		return mFirebaseToken;
	}

	/**
	 * Sets the firebase token
	 *
	 * @param mFirebaseToken the firebase token
	 */
	public void setFirebaseToken(String mFirebaseToken) {
		this.mFirebaseToken = mFirebaseToken;
	}

	/**
	 * Returns the context
	 * 
	 * @return the context
	 */
	protected Context getContext() {
		return mContext;
	}
	
	/**
	 * Sets the context
	 * 
	 * @param context
	 */
	protected void setContext(Context context) {
		this.mContext = context;
	}

	
	/**
	 * Returns the GPS Tracks Live service class
	 * 
	 * @return GPSTRacksLive service class
	 */
	public MapMe getMapMeService() {
		return mapMeService;
	}

	
	/**
	 * Sets the GPS Tracks Live service class
	 * 
	 */
	public void setMapMeService(MapMe mapMeService) {
		this.mapMeService = mapMeService;
	}


	/**
	 * This method is implemented by the caller class
	 * @param callback
	 */
	public abstract void execute(OnTaskExecutedListener callback);

	/**
	 * One callback per task type. Each task invokes only its own method, whatever the outcome, so
	 * the caller must check the task's success flag itself.
	 */
	public interface OnTaskExecutedListener {
		void onTaskExecutedCreateMeetingPointTask();
		void onTaskExecutedDeleteMeetingPointTask();
		void onTaskExecutedLiveTrackingAsyncTask();
		void onTaskExecutedRemoveFriendTask();
		void onTaskExecutedSearchFriendTask();
		void onTaskExecutedSearchMeetingPoints();
		void onTaskExecutedSynchronizeFriendLocationDataTask();
		void onTaskExecutedSyncFriendMarkerTask();
		void onTaskExecutedUploadImageTask();
		void onTaskExecutedSynchronizeLiveTrackingUserDataTask();
		void onTaskExecutedGCMTokenSentTask();
		void onTaskExecutedDeleteAccountTask();
	}

}
