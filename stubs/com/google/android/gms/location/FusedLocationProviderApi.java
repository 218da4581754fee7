/*
 * Stand-in for Google Play services (see README): the real one is a program on the device and
 * cannot run here. Only the members that the app calls.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;

/** Hands on to the device's GPS fixes through the client, which stops them on disconnect. */
public final class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        client.requestGpsUpdates(request.getInterval(), listener::onLocationChanged);
    }
}
