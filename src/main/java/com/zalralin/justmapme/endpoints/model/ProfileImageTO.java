package com.zalralin.justmapme.endpoints.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Profile picture upload (Base64 PNG) and the URL the backend gives it.
 */
public final class ProfileImageTO extends GenericJson {

    @Key
    private String data;

    @Key
    private String imageUrl;

    public void setData(String data) {
        this.data = data;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
