package com.zalralin.justmapme.endpoints.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * User name (and shared password when searching a friend) sent to addUser / addFriend.
 */
public final class MapMeUserRequest extends GenericJson {

    @Key
    private String username;

    @Key
    private String sharedPassword;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSharedPassword() {
        return sharedPassword;
    }

    public void setSharedPassword(String sharedPassword) {
        this.sharedPassword = sharedPassword;
    }
}
