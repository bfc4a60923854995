// Stand-in for Play services' Api token (play-services-base): names an API for GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public final class Api {
}
