package com.zalralin.justmapme.endpoints.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Push token of this device.
 */
public final class GCMRegToken extends GenericJson {

    @Key
    private String gcmRegToken;

    @Key
    private String isoCountryCode;

    @Key
    private Integer type;

    @Key
    private String uniqueDeviceId;

    public void setGcmRegToken(String gcmRegToken) {
        this.gcmRegToken = gcmRegToken;
    }

    public void setIsoCountryCode(String isoCountryCode) {
        this.isoCountryCode = isoCountryCode;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setUniqueDeviceId(String uniqueDeviceId) {
        this.uniqueDeviceId = uniqueDeviceId;
    }
}
