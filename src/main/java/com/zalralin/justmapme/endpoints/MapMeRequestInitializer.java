package com.zalralin.justmapme.endpoints;

import com.google.api.client.googleapis.services.json.CommonGoogleJsonClientRequestInitializer;

/**
 * Initializer of every MapMe request, set through MapMe.Builder.setMapMeRequestInitializer.
 */
public class MapMeRequestInitializer extends CommonGoogleJsonClientRequestInitializer {
}
