/*
 * Removes one meeting point from the server by its encoded key in the background. On the UI thread
 * it then shows an error message if removal failed and calls the listener's delete-meeting-point
 * callback. setMeetingPoint has to be called before execute, because doInBackground first reads
 * the key from that object.
 */
package com.zalralin.justmapme.network;

import android.content.Context;

import com.google.api.client.http.HttpHeaders;
import com.zalralin.justmapme.R;
import com.zalralin.justmapme.common.Utility;
import com.zalralin.justmapme.endpoints.MapMe;
import com.zalralin.justmapme.endpoints.model.MapMeResultTO;
import com.zalralin.justmapme.endpoints.model.MeetingPointTO;

import java.io.IOException;

/**
 * This class is a task for deleting meeting points
 */
public class DeleteMeetingPointTask extends AbstractGPSTracksLiveAsyncTask {
	
	private MeetingPointTO meetingPoint;
	private boolean mSuccess = false;

	public DeleteMeetingPointTask(Context context, MapMe mapMeService, String loginType, String firebaseToken) {
		super(context, mapMeService, loginType, firebaseToken);
	}

	public boolean isSuccess() {
		return mSuccess;
	}

	
	/**
	 * Returns the meeting point
	 * 
	 * @return MeetingPointTO meetingPoint
	 */
	public MeetingPointTO getMeetingPoint() {
		return meetingPoint;
	}
	
	
	/**
	 * Sets the meeting point
	 * 
	 * @param meetingPoint the meeting point
	 */
	public void setMeetingPoint(MeetingPointTO meetingPoint) {
		this.meetingPoint = meetingPoint;
	}
	
	
	@Override
	public void execute(OnTaskExecutedListener callback) {
		mCallback = callback;
		this.execute();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		
		// Without an encoded key, no request is made and the task reports failure.
		if (meetingPoint.getEncodedKey() == null) return Boolean.FALSE;
		
		try {
			MapMe service = getMapMeService();

			if (service == null) {
				return Boolean.FALSE;
			}

			MapMeResultTO result = null;
			// Email/password logins attach the Firebase token, if there is one, as the
			// Authorization header; other login types send the request without it.
			if (isFireBaseLoginType()) {
			    MapMe.MapMeMeetingPoint.RemoveMeetingPoint removeMeetingPointTask = service.mapMeMeetingPoint()
                        .removeMeetingPoint(meetingPoint.getEncodedKey());
			    HttpHeaders headers = removeMeetingPointTask.getRequestHeaders();
			    if (getFirebaseToken() != null) {
                    headers.setAuthorization(getFirebaseToken());
                    removeMeetingPointTask.setRequestHeaders(headers);
                }
                result = removeMeetingPointTask.execute();
            } else {
                result = service.mapMeMeetingPoint().removeMeetingPoint(meetingPoint.getEncodedKey()).execute();
            }

			// Only a non-null result whose success flag is true counts as success; everything
			// else, including exceptions, falls through to false.
			if (result != null && result.getSuccess() != null && result.getSuccess()) {
				mSuccess = true;
				return Boolean.TRUE;
			}

		} catch (IOException e) {
			e.printStackTrace();
	    } catch (Exception e) {
        	e.printStackTrace();
        }
		
		return Boolean.FALSE; // failed
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		
		// The callback runs on success and on failure alike, so listeners should read isSuccess to
		// tell the outcomes apart.
		if (result == null || !result.booleanValue()) {
			Utility.showMessage(getContext(), R.string.deleteMeetingPointFailed);
		}
		
		// call back the activity
		mCallback.onTaskExecutedDeleteMeetingPointTask();
	}
}
