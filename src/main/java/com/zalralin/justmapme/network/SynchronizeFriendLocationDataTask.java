/*
 * Downloads the live tracking data of the user's friends in the background. execute(callback)
 * stores the listener and starts the task. doInBackground calls getLocations and, when the reply
 * holds a list, keeps it in mFriendDTOList and sets mSuccess. onPostExecute notifies the listener,
 * which then reads isSuccess and getFriendDTOList.
 */
package com.zalralin.justmapme.network;

import android.content.Context;

import com.google.api.client.http.HttpHeaders;
import com.zalralin.justmapme.endpoints.MapMe;
import com.zalralin.justmapme.endpoints.model.GetLocationOfFriendsResult;
import com.zalralin.justmapme.endpoints.model.LiveTrackingDataTO;

import java.io.IOException;
import java.util.List;

public class SynchronizeFriendLocationDataTask extends AbstractGPSTracksLiveAsyncTask {

    private boolean mSuccess = false;

    private List<String> mFriendIdList;

    public List<LiveTrackingDataTO> getFriendDTOList() {
        return mFriendDTOList;
    }

    public void setFriendDTOList(List<LiveTrackingDataTO> friendDTOList) {
        this.mFriendDTOList = friendDTOList;
    }

    /**
     * Holds the service's list after a successful run; after a failure it keeps whatever it held
     * before, null or a value set by the caller.
     */
    private List<LiveTrackingDataTO> mFriendDTOList;

    public List<String> getmFriendIdList() {
        return mFriendIdList;
    }

    public void setmFriendIdList(List<String> mFriendIdList) {
        this.mFriendIdList = mFriendIdList;
    }

    public SynchronizeFriendLocationDataTask(Context context, MapMe mapMeService, String loginType, String firebaseToken) {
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
                return Boolean.FALSE;
            }
            GetLocationOfFriendsResult friendListResponse;


            // The request takes no arguments; with the Firebase login type, the token, when
            // present, is set as its Authorization header.
            if (isFireBaseLoginType()) {
                MapMe.MapMeFriends.GetLocations remoteCall = service.mapMeFriends().getLocations();
                HttpHeaders headers = remoteCall.getRequestHeaders();
                if (getFirebaseToken() != null) {
                    headers.setAuthorization(getFirebaseToken());
                    remoteCall.setRequestHeaders(headers);
                }
                friendListResponse =  remoteCall.execute();

            } else {
                friendListResponse =  service.mapMeFriends().getLocations().execute();
            }

            // A reply without a list counts as failure even though the reply arrived, while an
            // empty list counts as success.
            if ((friendListResponse != null) && (friendListResponse.getLiveTrackingDataTOList() != null)) {

                this.mSuccess = true;
                mFriendDTOList = friendListResponse.getLiveTrackingDataTOList();

            } else {
                this.mSuccess = false;
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // Exceptions are printed and leave mSuccess false, its default.
        return mSuccess;
    }


    @Override
    protected void onPostExecute(Boolean result) {

        mCallback.onTaskExecutedSynchronizeFriendLocationDataTask();


    }

}
