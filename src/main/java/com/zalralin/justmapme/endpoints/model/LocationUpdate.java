package com.zalralin.justmapme.endpoints.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

/**
 * Own position sent to the MapMe backend for the friends in filterUserIdList.
 */
public final class LocationUpdate extends GenericJson {

    @Key
    private Double longitude;

    @Key
    private Double latitude;

    @Key @JsonString
    private Long time;

    @Key
    private Integer updateInterval;

    @Key
    private java.util.List<String> filterUserIdList;

    @Key
    private Integer status;

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setUpdateInterval(Integer updateInterval) {
        this.updateInterval = updateInterval;
    }

    public void setFilterUserIdList(java.util.List<String> filterUserIdList) {
        this.filterUserIdList = filterUserIdList;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
