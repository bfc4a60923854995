package com.zalralin.justmapme.endpoints.model;

import com.google.api.client.json.GenericJson;

/**
 * Live position of a friend as returned by the MapMe backend.
 */
public final class LiveTrackingDataTO extends GenericJson {
}
