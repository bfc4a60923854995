package com.zalralin.justmapme.endpoints.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Live positions of the caller's friends.
 */
public final class GetLocationOfFriendsResult extends GenericJson {

    @Key
    private java.util.List<LiveTrackingDataTO> liveTrackingDataTOList;

    public java.util.List<LiveTrackingDataTO> getLiveTrackingDataTOList() {
        return liveTrackingDataTOList;
    }
}
