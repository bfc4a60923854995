/*
 * Sends the device's current position to the service's location update endpoint in the background
 * and reports the outcome through the listener. The caller sets the location and the stop flag,
 * then calls execute(callback). doInBackground builds a LocationUpdate from those values and from
 * the ids of friends who allow follow mode. onPostExecute stores the returned flag in success and
 * then notifies the callback. The same LocationUpdate object is kept and reused across runs unless
 * it is replaced through setUpdatePosition.
 */
package com.zalralin.justmapme.network;

import android.content.Context;
import android.location.Location;

import com.google.api.client.http.HttpHeaders;
import com.zalralin.justmapme.Friend;
import com.zalralin.justmapme.SettingsFragment;
import com.zalralin.justmapme.common.DbLookup;
import com.zalralin.justmapme.common.PtSettings;
import com.zalralin.justmapme.endpoints.MapMe;
import com.zalralin.justmapme.endpoints.model.LocationUpdate;
import com.zalralin.justmapme.endpoints.model.MapMeResultTO;

import java.util.ArrayList;
import java.util.List;

public class LiveTrackingAsyncTask extends AbstractGPSTracksLiveAsyncTask {

    /**
     * When true, the update is sent with STATUS_STOP instead of STATUS_ACTIVE, so the service
     * learns that tracking has ended.
     */
    private boolean _liveTrackingStopped = false;

    private Location _currentLocation;

    /**
     * In milliseconds; the constructor replaces the 5000 default with the interval from the
     * preferences, and this value goes out with every update.
     */
    private int liveTrackingInterval = 5000;

    /**
     * Holds the ids of friends who allow follow mode; it is rebuilt on each run and emptied when
     * it would name every friend.
     */
    private  List<String> filterList;

    private boolean success = true;

    private LocationUpdate updatePosition;



    public LiveTrackingAsyncTask(Context context, MapMe mapMeService, String loginType, String firebaseToken) {
        super(context, mapMeService, loginType, firebaseToken);
        filterList = new ArrayList<>();

        liveTrackingInterval = SettingsFragment.getPreferencesLiveTrackingIntervalInMs(getContext());

    }

    public boolean isSuccess() {
        return success;
    }

    public void execute(OnTaskExecutedListener callback) {
        mCallback = callback;
        execute();
    }

    @Override
    protected Boolean doInBackground(String... params) {

        try {
            MapMe service = getMapMeService();
            // Without a location nothing is sent, and the method falls through to return false.
            if (_currentLocation != null) {

                 filterList.clear();
                 List<Friend> friendList = DbLookup.getFriendsList(getContext());

                 for ( Friend friend: friendList) {
                     if(friend.isAllowFollowMode()) {
                        filterList.add(friend.getFriendId());
                     }
                 }
                // No friend allows follow mode, so no update is sent; returning true still makes
                // onPostExecute record success.
                if(filterList.isEmpty()) {
                    return true;
                }

                // Every friend is allowed, so no filter list is sent
                if(filterList.size()== friendList.size()){
                    filterList.clear();
                }

                    // The object is reused, so any field not set below keeps the value it had
                    // before.
                    if(updatePosition == null) {
                        updatePosition = new LocationUpdate();
                    }
                    updatePosition.setLongitude(_currentLocation.getLongitude());

                    updatePosition.setTime(_currentLocation.getTime());
                    updatePosition.setUpdateInterval(liveTrackingInterval);
                    // Example: friends A, B and C with only A allowing follow mode send [A]; if
                    // all three allow it, the list was emptied above and an empty list is sent.
                    updatePosition.setFilterUserIdList(filterList);
                    updatePosition.setLatitude(_currentLocation.getLatitude());

                    if(_liveTrackingStopped == false)
                         updatePosition.setStatus(PtSettings.STATUS_ACTIVE);
                    else
                         updatePosition.setStatus(PtSettings.STATUS_STOP);

                    if (service != null){
                        MapMeResultTO response;

                        // With the Firebase login type, the token is placed in the Authorization
                        // header of this one request; without a token, the default headers are
                        // used.
                        if(isFireBaseLoginType()) {
                            MapMe.MapMeUser.UpdateLocation  updateLocation = service.mapMeUser().updateLocation(updatePosition);
                            HttpHeaders headers = updateLocation.getRequestHeaders();
                            if(getFirebaseToken() != null) {
                                headers.setAuthorization(getFirebaseToken());
                                updateLocation.setRequestHeaders(headers);
                            }
                            response = updateLocation.execute();
                        }
                        else {
                             response = service.mapMeUser().updateLocation(updatePosition).execute();
                        }

                        // A missing response or a missing success flag falls through to false.
                        if (response != null && response.getSuccess() != null) {
                            return response.getSuccess();
                        }

                    }

            }

        } catch (Exception ex) {
            // Any failure, network or otherwise, is only printed, and the run reports false.
            ex.printStackTrace();
        }
        return Boolean.FALSE;
    }


    @Override
    protected void onPostExecute(Boolean result) {
        // A null result counts as failure.
        if (result != null) {
            success = result;
        } else {
            success = false;
        }
        // The listener is notified after success is updated, so it can read isSuccess().
        mCallback.onTaskExecutedLiveTrackingAsyncTask();

    }



    public Location getCurrentLocation() {
        return _currentLocation;
    }

    public void setCurrentLocation(Location currentLocation) {
        this._currentLocation = currentLocation;
    }


    public boolean isLiveTrackingStopped() {
        return _liveTrackingStopped;
    }

    public void setLiveTrackingStopped(boolean _liveTrackingStopped) {
        this._liveTrackingStopped = _liveTrackingStopped;
    }

    public LocationUpdate getUpdatePosition() {
        return updatePosition;
    }

    public void setUpdatePosition(LocationUpdate updatePosition) {
        this.updatePosition = updatePosition;
    }


}
