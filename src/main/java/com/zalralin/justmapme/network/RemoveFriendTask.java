/*
 * The caller sets the id and calls execute(callback). doInBackground sends the id in a
 * MapMeFriendTO, keeps the service reply in result and sets mSuccess from its success flag.
 * onPostExecute only notifies the listener, which then reads isSuccess and getResult.
 */
package com.zalralin.justmapme.network;

import android.content.Context;

import com.google.api.client.http.HttpHeaders;
import com.zalralin.justmapme.endpoints.MapMe;
import com.zalralin.justmapme.endpoints.model.MapMeFriendTO;
import com.zalralin.justmapme.endpoints.model.MapMeResultTO;

import java.io.IOException;

/**
 * Asks the service to remove one friend. The friend's id comes from setUserId.
 */
public class RemoveFriendTask extends AbstractGPSTracksLiveAsyncTask {

    private String userId;
    private MapMeResultTO result;


    public MapMeResultTO getResult() {
        return result;
    }

    public void setResult(MapMeResultTO result) {
        this.result = result;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Stays false unless a response arrives with a true success flag; it has package visibility.
     */
    boolean mSuccess = false;

    public RemoveFriendTask(Context context, MapMe mapMeService, String loginType, String firebaseToken) {
        super(context, mapMeService, loginType, firebaseToken);
    }

    public boolean isSuccess() {
        return mSuccess;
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
                return  Boolean.FALSE;
            }

            //We use it in this case for the friendId
            MapMeFriendTO query = new MapMeFriendTO();
            query.setId(getUserId());
            MapMeResultTO response;

            // With the Firebase login type, the token, when present, is added as the Authorization
            // header of this request only.
            if(isFireBaseLoginType()) {
                 MapMe.MapMeFriends.RemoveFriend remoteCall = service.mapMeFriends().removeFriend(query);
                 HttpHeaders headers = remoteCall.getRequestHeaders();
                 if (getFirebaseToken() != null) {
                     headers.setAuthorization(getFirebaseToken());
                     remoteCall.setRequestHeaders(headers);
                 }
                 response =  remoteCall.execute();

            }
            else {
                  response = service.mapMeFriends().removeFriend(query).execute();
            }



            // A null response leaves result and mSuccess as they were.
            if (response != null) {
                this.setResult(response);
                // A response without a success flag is still stored in result but counts as
                // failure.
                if (response.getSuccess() != null) {
                    mSuccess = response.getSuccess();
                } else {
                    mSuccess = false;
                }

            }


        } catch (IOException e) {
            e.printStackTrace();

        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // Exceptions are only printed, so after a failure this returns whatever mSuccess already
        // held, which is false by default.
        return mSuccess;
    }


    @Override
    protected void onPostExecute(Boolean result) {

        // The Boolean passed in is ignored; listeners read isSuccess instead.
        mCallback.onTaskExecutedRemoveFriendTask();

    }






}
