package com.zalralin.justmapme.endpoints;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.util.Key;

/**
 * Base of every MapMe request: the standard query parameters that each request class overrides.
 *
 * @param <T> type of the response
 */
public abstract class MapMeRequest<T> extends AbstractGoogleJsonClientRequest<T> {

    @Key
    private String alt;

    @Key
    private String fields;

    @Key
    private String key;

    @Key("oauth_token")
    private String oauthToken;

    @Key
    private Boolean prettyPrint;

    @Key
    private String quotaUser;

    @Key
    private String userIp;

    public MapMeRequest(MapMe client, String method, String uriTemplate, Object content, Class<T> responseClass) {
        super(client, method, uriTemplate, content, responseClass);
    }

    public MapMeRequest<T> setAlt(String alt) {
        this.alt = alt;
        return this;
    }

    public MapMeRequest<T> setFields(String fields) {
        this.fields = fields;
        return this;
    }

    public MapMeRequest<T> setKey(String key) {
        this.key = key;
        return this;
    }

    public MapMeRequest<T> setOauthToken(String oauthToken) {
        this.oauthToken = oauthToken;
        return this;
    }

    public MapMeRequest<T> setPrettyPrint(Boolean prettyPrint) {
        this.prettyPrint = prettyPrint;
        return this;
    }

    public MapMeRequest<T> setQuotaUser(String quotaUser) {
        this.quotaUser = quotaUser;
        return this;
    }

    public MapMeRequest<T> setUserIp(String userIp) {
        this.userIp = userIp;
        return this;
    }
}
