package com.zalralin.justmapme.endpoints.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Result of a MapMe call that returns only success or failure.
 */
public final class MapMeResultTO extends GenericJson {

    @Key
    private Boolean success;

    public Boolean getSuccess() {
        return success;
    }
}
