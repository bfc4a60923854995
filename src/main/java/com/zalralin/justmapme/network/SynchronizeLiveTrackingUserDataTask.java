/*
 * Registers or refreshes the current user on the service and writes the returned user id, user
 * name and image URL into the preferences. The caller may choose with setFlgOverrideAppValues
 * whether the stored user name is offered, then calls execute(callback). doInBackground calls
 * addUser and persists the reply. onPostExecute sets success, shows a message when the service
 * reports that the name is not unique, and notifies the listener.
 */
package com.zalralin.justmapme.network;

import android.content.Context;
import android.util.Log;

import com.google.api.client.http.HttpHeaders;
import com.zalralin.justmapme.R;
import com.zalralin.justmapme.SettingsFragment;
import com.zalralin.justmapme.common.PtSettings;
import com.zalralin.justmapme.common.Utility;
import com.zalralin.justmapme.endpoints.MapMe;
import com.zalralin.justmapme.endpoints.model.MapMeUserRequest;
import com.zalralin.justmapme.endpoints.model.MapMeUserTO;

import java.io.IOException;

public class SynchronizeLiveTrackingUserDataTask extends AbstractGPSTracksLiveAsyncTask {

    private static final String TAG = "SyncUserDataTask";

    /**
     * When true, the default, the stored user name is not sent, so the request carries no name.
     */
    private boolean flgOverrideAppValues = true;

    public boolean isFlgOverrideAppValues() {
        return flgOverrideAppValues;
    }

    public void setFlgOverrideAppValues(boolean flgOverrideAppValues) {
        this.flgOverrideAppValues = flgOverrideAppValues;
    }

    /**
     * Starts true and is only set in onPostExecute, so it reflects a run only after that callback.
     */
    private boolean success = true;

    public boolean isUserNameNotUnique() {
        return (status == PtSettings.USER_NAME_NOT_UNIQUE);
    }

    /**
     * Stays -1 until the service reports USER_NAME_NOT_UNIQUE; no other status is ever stored
     * here.
     */
    private int status = -1;

    public boolean isSuccess() {
        return success;
    }

    public SynchronizeLiveTrackingUserDataTask(Context context, MapMe mapMeService, String loginType, String firebaseToken) {
        super(context, mapMeService, loginType, firebaseToken);

    }

    /**
     * Values taken from the last reply; of these, passwordSrv is kept only here and is not
     * persisted.
     */
    private String userNameSrv;
    private String passwordSrv;
    private String imageUrl;


    public void execute(OnTaskExecutedListener callback) {
        mCallback = callback;
        execute();
    }

    /**
     * @return Returns TRUE on success
     */
    @Override
    protected Boolean doInBackground(String... params) {
        Boolean result = Boolean.FALSE;

        // Example: stored name "abc" with the flag false sends "abc"; with the flag true, or with
        // an empty stored name, the request has no user name.
        String userName = SettingsFragment.getPreferencesUsername(getContext());
        if (flgOverrideAppValues == true) {
            userName = null;
        }

        MapMe service = getMapMeService();
        try {
            if (service == null) {
                return Boolean.FALSE;
            }

            MapMeUserRequest query = new MapMeUserRequest();

            if (userName != null && !userName.isEmpty()) {
                query.setUsername(userName);
            }

            MapMeUserTO userTO;

            // With the Firebase login type, the token, when present, is set as the Authorization
            // header of this call.
            if (isFireBaseLoginType()) {
                MapMe.MapMeUser.AddUser remoteCall = service.mapMeUser().addUser(query);
                HttpHeaders headers = remoteCall.getRequestHeaders();
                if (getFirebaseToken() != null) {
                    headers.setAuthorization(getFirebaseToken());
                    remoteCall.setRequestHeaders(headers);
                }
                userTO = remoteCall.execute();

            } else {
                userTO = service.mapMeUser().addUser(query).execute();

            }


            if (userTO != null) {

                if (userTO.getStatus() != null && (userTO.getStatus() == PtSettings.USER_NAME_NOT_UNIQUE)) {
                    status = PtSettings.USER_NAME_NOT_UNIQUE;
                }

                userNameSrv = userTO.getUsername();
                passwordSrv = userTO.getSharedPassword();
                imageUrl = userTO.getImageUrl();


                // The user id is written whenever a reply arrives, without the emptiness check
                // applied to the name and image URL below.
                SettingsFragment.persistUserId(getContext(), userTO.getUserId());

                if (userNameSrv != null && userNameSrv.length() > 0) {
                    SettingsFragment.persistUserName(getContext(), userNameSrv, false);
                }

                if (imageUrl != null && imageUrl.length() > 0) {
                    SettingsFragment.persistImageUrl(getContext(), imageUrl, false);
                }

                // A reply with USER_NAME_NOT_UNIQUE status still counts as success; that status is
                // reported separately through isUserNameNotUnique.
                result = true;
            }
        } catch (IOException e) {
            // Errors are logged and result stays false, though preferences written before the
            // failure are kept.
            Log.e(TAG, e.getMessage(), e);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);

        }

        return result;
    }


    @Override
    protected void onPostExecute(Boolean result) {

        // A null result counts as failure.
        if (result != null && result == true) {
            this.success = true;

        } else {
            this.success = false;
        }

        // The message is shown whatever the outcome and before the listener runs.
        if (isUserNameNotUnique()) {
            Utility.showMessage(getContext(), R.string.username_not_unique);
        }

        mCallback.onTaskExecutedSynchronizeLiveTrackingUserDataTask();


    }


}
