package com.zalralin.justmapme.endpoints.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

/**
 * A meeting point as the MapMe backend stores it.
 */
public final class MeetingPointTO extends GenericJson {

    @Key
    private String encodedKey;

    @Key @JsonString
    private Long date;

    @Key
    private String description;

    @Key
    private Double latitude;

    @Key
    private Double longitude;

    @Key
    private java.util.List<String> listParticipantsIds;

    @Key
    private Integer iconType;

    @Key
    private String address;

    public String getEncodedKey() {
        return encodedKey;
    }

    public void setEncodedKey(String encodedKey) {
        this.encodedKey = encodedKey;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setListParticipantsIds(java.util.List<String> listParticipantsIds) {
        this.listParticipantsIds = listParticipantsIds;
    }

    public void setIconType(Integer iconType) {
        this.iconType = iconType;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
