/*
 * Stores on the service which marker type is shown for one friend. The caller sets the friend id
 * and marker id, then calls execute(callback). doInBackground sends both in a MapMeFriendTO to the
 * setMarkerType endpoint and sets mSuccess only when the reply's success flag is true.
 * onPostExecute then notifies the listener.
 */
package com.zalralin.justmapme.network;

import android.content.Context;
import android.util.Log;

import com.google.api.client.http.HttpHeaders;
import com.zalralin.justmapme.endpoints.MapMe;
import com.zalralin.justmapme.endpoints.model.MapMeFriendTO;
import com.zalralin.justmapme.endpoints.model.MapMeResultTO;

public class SyncFriendMarkerTask extends AbstractGPSTracksLiveAsyncTask {


    private static String TAG = "SyncFriendMarkerTask";


    private boolean mSuccess = false;

    /**
     * Null until setFriendId is called; the value is sent as it is.
     */
    private String friendId = null;
    /**
     * Sent as the marker type; it is 1 when setMarkerId is never called.
     */
    private int markerId = 1;



    public boolean isSuccess() {
        return mSuccess;
    }



    public SyncFriendMarkerTask(Context context, MapMe mapMeService, String loginType, String firebaseToken) {
        super(context, mapMeService, loginType, firebaseToken);
    }

    public int getMarkerId() {
        return markerId;
    }

    public void setMarkerId(int markerId) {
        this.markerId = markerId;
    }

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public void execute(OnTaskExecutedListener callback) {
        mCallback = callback;
        execute();
    }

    @Override
    protected Boolean doInBackground(String... params) {

        try {
            MapMe service = getMapMeService();
            if (service == null) {
                return Boolean.FALSE;
            }

            MapMeFriendTO mapMeFriendTO = new MapMeFriendTO();
            mapMeFriendTO.setId(getFriendId());
            mapMeFriendTO.setMarkerType(markerId);
            MapMeResultTO response;

            // With the Firebase login type, the token, when present, goes into the Authorization
            // header of this call.
            if (isFireBaseLoginType()) {
                MapMe.MapMeFriends.SetMarkerType remoteCall = service.mapMeFriends().setMarkerType(mapMeFriendTO);
                HttpHeaders headers = remoteCall.getRequestHeaders();
                if (getFirebaseToken() != null) {
                    headers.setAuthorization(getFirebaseToken());
                    remoteCall.setRequestHeaders(headers);
                }
                response = remoteCall.execute();
            } else {
                response = service.mapMeFriends().setMarkerType(mapMeFriendTO).execute();

            }

            // A missing reply, a missing flag or a false flag all keep mSuccess false.
            if ((response != null)
                    && (response.getSuccess() != null)
                    && response.getSuccess()) {
                mSuccess = true;
            }


        } catch (Exception ex) {
            // Any exception is logged at debug level, and the task then reports false.
            Log.d(TAG, "Failed to complete token refresh", ex);

        }


        return mSuccess;
    }



    @Override
    protected void onPostExecute(Boolean result) {
        if (result != null && !result) {


        }
        // The listener is notified whatever the result; it reads isSuccess.
        mCallback.onTaskExecutedSyncFriendMarkerTask();

    }

}
