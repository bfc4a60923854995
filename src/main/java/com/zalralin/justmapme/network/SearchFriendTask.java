/*
 * Asks the service to add a friend, identified by user name and shared password, and keeps the
 * returned friend record. The caller sets both values, then calls execute(callback).
 * doInBackground sends them in a MapMeUserRequest to the addFriend endpoint, stores a non-null
 * reply in result and sets mSuccess. onPostExecute notifies the listener, which reads isSuccess
 * and getResult.
 */
package com.zalralin.justmapme.network;

import android.content.Context;

import com.google.api.client.http.HttpHeaders;
import com.zalralin.justmapme.endpoints.MapMe;
import com.zalralin.justmapme.endpoints.model.MapMeFriendTO;
import com.zalralin.justmapme.endpoints.model.MapMeUserRequest;

import java.io.IOException;

public class SearchFriendTask extends AbstractGPSTracksLiveAsyncTask {

    private String userName;
    private String sharedPasswordTxt;
    private MapMeFriendTO result;
    private boolean mSuccess = false;

    public SearchFriendTask(Context context, MapMe mapMeService, String loginType, String firebaseToken) {
        super(context, mapMeService, loginType, firebaseToken);
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public MapMeFriendTO getResult() {
        return result;
    }

    public void setResult(MapMeFriendTO result) {
        this.result = result;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSharedPasswordTxt() {
        return sharedPasswordTxt;
    }

    public void setSharedPasswordTxt(String sharedPasswordTxt) {
        this.sharedPasswordTxt = sharedPasswordTxt;
    }

    @Override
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

            // Both values are sent exactly as set, including null when a setter was never called.
            MapMeUserRequest query = new MapMeUserRequest();
            query.setUsername(getUserName());
            query.setSharedPassword(getSharedPasswordTxt());
            MapMeFriendTO userTO;
            // With the Firebase login type, the token, when present, becomes the Authorization
            // header of this request.
            if(isFireBaseLoginType()) {
                MapMe.MapMeFriends.AddFriend remoteCall = service.mapMeFriends().addFriend(query);
                HttpHeaders headers = remoteCall.getRequestHeaders();
                if (getFirebaseToken() != null) {
                    headers.setAuthorization(getFirebaseToken());
                    remoteCall.setRequestHeaders(headers);
                }
                userTO = remoteCall.execute();

            }
            else {
                userTO = service.mapMeFriends().addFriend(query).execute();
            }


            // Success here means only that some friend record came back; its contents are not
            // checked.
            if (userTO != null) {
                this.setResult(userTO);
                mSuccess = true;
            } else {
                mSuccess = false;
            }

        } catch (IOException e) {
            e.printStackTrace();

        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // A thrown exception is printed and leaves mSuccess false, its default.
        return mSuccess;
    }


    @Override
    protected void onPostExecute(Boolean result) {

        // The result argument is ignored; the listener reads isSuccess and getResult itself.
        mCallback.onTaskExecutedSearchFriendTask();
    }






}
