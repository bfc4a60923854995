/*
 * Sends this device's push registration token to the server in the background. The request also
 * carries the device's country code, a platform type of 0 for Android and, if available, the
 * Android ID. The listener's token-sent callback runs whatever the outcome, and isSuccess tells
 * whether the server accepted the token. setGcmToken should be called before execute.
 */
package com.zalralin.justmapme.network;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.google.api.client.http.HttpHeaders;
import com.zalralin.justmapme.endpoints.MapMe;
import com.zalralin.justmapme.endpoints.model.GCMRegToken;
import com.zalralin.justmapme.endpoints.model.MapMeResultTO;

import java.util.Locale;

/**
 * This asyncTask sends the GCM registration token to the JustMapMe server
 */
public class GCMSendTokenTask extends AbstractGPSTracksLiveAsyncTask {

	/**
	 * Same value as FcmTokenData.ANDROID.
	 */
	private static final int ANDROID = 0;
	private String gcmToken;
	private boolean mSuccess = false;

	public GCMSendTokenTask(Context context, MapMe mapMeService, String loginType, String firebaseToken) {
		super(context, mapMeService, loginType, firebaseToken);
	}

	public boolean isSuccess() {
		return mSuccess;
	}

	public String getGcmToken() {
		return gcmToken;
	}

	public void setGcmToken(String gcmToken) {
		this.gcmToken = gcmToken;
	}


	@Override
	public void execute(OnTaskExecutedListener callback) {
		mCallback = callback;
		this.execute();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		
		
		try {
			MapMe service = getMapMeService();

			if (service == null) {
				return Boolean.FALSE;
			}

			GCMRegToken gcmRegToken = new GCMRegToken();
			gcmRegToken.setGcmRegToken(gcmToken);

			// The country comes from the default locale; a locale with no country, such as plain
			// "de", gives an empty string, so "EN" is sent instead.
			String isoCountryCode = Locale.getDefault().getCountry();
			if (isoCountryCode == null || isoCountryCode.isEmpty()) {
				isoCountryCode = "EN";

			}
			gcmRegToken.setIsoCountryCode(isoCountryCode);
			gcmRegToken.setType(ANDROID);

			// The Android ID is set only when the platform returns a non-empty value; otherwise
			// the field stays unset.
			String uniqueID = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			if (uniqueID != null && !uniqueID.isEmpty()) {
				gcmRegToken.setUniqueDeviceId(uniqueID);
			}

            MapMeResultTO resultTO = null;
			// Email/password logins attach the Firebase token, when present, as the Authorization
			// header; other login types send the plain request.
			if (isFireBaseLoginType()) {
                MapMe.MapMeUser.SetGCMRegToken setGCMRegTokenTask = service.mapMeUser().setGCMRegToken(gcmRegToken);
                HttpHeaders headers = setGCMRegTokenTask.getRequestHeaders();
                if (getFirebaseToken() != null) {
                    headers.setAuthorization(getFirebaseToken());
                    setGCMRegTokenTask.setRequestHeaders(headers);
                }

                resultTO = setGCMRegTokenTask.execute();
            } else {
                resultTO = service.mapMeUser().setGCMRegToken(gcmRegToken).execute();
            }

			// mSuccess becomes true only when the server's success flag is true; exceptions are
			// logged at debug level and leave it false.
			if (resultTO.getSuccess() != null && resultTO.getSuccess()) {
				mSuccess = true;
			}

		} catch (Exception e) {
			Log.d("GCMSendTokenTask", "Failed to complete token refresh", e);
		}
		
		return mSuccess;
	}

	@Override
	protected void onPostExecute(Boolean result) {

		// call back the activity
		mCallback.onTaskExecutedGCMTokenSentTask();
	}
}
