/*
 * Fetches the meeting points from the service in the background, keeps them in a list for the
 * caller and shows an error message when the fetch fails. execute(callback) stores the listener
 * and starts the task. doInBackground fills meetingPointResultList and mSuccess. onPostExecute
 * shows the message if needed, then notifies the listener.
 */
package com.zalralin.justmapme.network;

import android.content.Context;

import com.google.api.client.http.HttpHeaders;
import com.zalralin.justmapme.R;
import com.zalralin.justmapme.common.Utility;
import com.zalralin.justmapme.endpoints.MapMe;
import com.zalralin.justmapme.endpoints.model.GetMeetingPointsResult;
import com.zalralin.justmapme.endpoints.model.MeetingPointTO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SearchMeetingPointTask extends AbstractGPSTracksLiveAsyncTask {

    private boolean mSuccess = false;
    /**
     * Stays null until a reply arrives; a reply without a list sets it to an empty list rather
     * than null.
     */
    private List<MeetingPointTO> meetingPointResultList;

    public SearchMeetingPointTask(Context context, MapMe mapMeService, String loginType, String firebaseToken) {
        super(context, mapMeService, loginType, firebaseToken);


    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public List<MeetingPointTO> getMeetingPointResultList() {
        return meetingPointResultList;
    }

    public void setMeetingPointResultList(List<MeetingPointTO> meetingPointResultList) {
        this.meetingPointResultList = meetingPointResultList;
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

            // No parameters are sent with this request.
            GetMeetingPointsResult result;
            // With the Firebase login type, the token, when present, is set as the Authorization
            // header of this call.
            if(isFireBaseLoginType()) {
                MapMe.MapMeMeetingPoint.GetMeetingPoints remoteCall =   service.mapMeMeetingPoint().getMeetingPoints();
                HttpHeaders headers = remoteCall.getRequestHeaders();
                if (getFirebaseToken() != null) {
                    headers.setAuthorization(getFirebaseToken());
                    remoteCall.setRequestHeaders(headers);
                }
               result = remoteCall.execute();

            }
            else {
                  result = service.mapMeMeetingPoint().getMeetingPoints().execute();
            }

            // A null reply or an exception leaves mSuccess false and the list untouched.
            if (result != null) {
                if(result.getMeetingPointList() != null)
                {
                    meetingPointResultList = result.getMeetingPointList();
                }
                else {
                    meetingPointResultList = new ArrayList<>();
                }
                mSuccess = true;
            }

        } catch (IOException e) {

            e.printStackTrace();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return mSuccess;
    }


    @Override
    protected void onPostExecute(Boolean result) {
        // Both null and false trigger the message, and it is shown before the listener runs.
        if(result == null || result != true) {
            Utility.showMessage(getContext(),R.string.searchMeetingPointFailed);

        }

        mCallback.onTaskExecutedSearchMeetingPoints();

    }

}
