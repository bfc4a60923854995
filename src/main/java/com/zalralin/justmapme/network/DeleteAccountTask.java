/*
 * Deletes the signed-in user's account on the server in the background and reports back on the UI
 * thread. A failure shows a message, and the listener's delete-account callback runs either way.
 */
package com.zalralin.justmapme.network;

import android.content.Context;

import com.google.api.client.http.HttpHeaders;
import com.zalralin.justmapme.R;
import com.zalralin.justmapme.common.Utility;
import com.zalralin.justmapme.endpoints.MapMe;
import com.zalralin.justmapme.endpoints.model.MapMeResultTO;

/**
 * This asyncTask removes the user's JustMapMe account
 */
public class DeleteAccountTask extends AbstractGPSTracksLiveAsyncTask {

    private boolean mSuccess = false;

    public DeleteAccountTask(Context context, MapMe mapMeService, String loginType, String firebaseToken) {
        super(context, mapMeService, loginType, firebaseToken);
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    @Override
    public void execute(OnTaskExecutedListener callback) {
        // The listener must be stored before the no-argument call, which starts the AsyncTask with
        // no params, because onPostExecute calls it.
        mCallback = callback;
        this.execute();
    }

    @Override
    protected Boolean doInBackground(String... params) {


        try {
            MapMe service = getMapMeService();
            MapMeResultTO resultTO = null;

            if (service == null) {
                return Boolean.FALSE;
            }

            // For email/password logins, the Firebase token, when present, is sent as the
            // Authorization header; other login types send the request unchanged.
            if (isFireBaseLoginType()) {
                MapMe.MapMeUser.RemoveUser removeUserTask = service.mapMeUser().removeUser();
                HttpHeaders headers = removeUserTask.getRequestHeaders();
                if (getFirebaseToken() != null) {
                    headers.setAuthorization(getFirebaseToken());
                    removeUserTask.setRequestHeaders(headers);
                }
                resultTO = removeUserTask.execute();
            } else {
                resultTO = service.mapMeUser().removeUser().execute();
            }

            // Success needs the server to return a success flag of true; a null flag, false or any
            // thrown exception leaves mSuccess false.
            if (resultTO.getSuccess() != null && resultTO.getSuccess()) {
                mSuccess = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mSuccess;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The failure message is shown before the callback, and the callback runs in both cases.
        if (result == null || !result.booleanValue()) {
            Utility.showMessage(getContext(), R.string.deleteAccountFailed);
        }

        // call back the activity
        mCallback.onTaskExecutedDeleteAccountTask();
    }
}
