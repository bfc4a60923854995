package com.zalralin.justmapme.endpoints.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * A friend found by the MapMe backend.
 */
public final class MapMeFriendTO extends GenericJson {

    @Key
    private String id;

    @Key
    private String name;

    @Key
    private Integer markerType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getMarkerType() {
        return markerType;
    }

    public void setMarkerType(Integer markerType) {
        this.markerType = markerType;
    }
}
