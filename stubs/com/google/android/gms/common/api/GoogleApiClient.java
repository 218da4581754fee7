/*
 * Stand-in for Google Play services (see README): the real one is a program on the device and
 * cannot run here. Only the members that the app calls.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects at once when the device has Play services. The location updates asked for through it
 * come from the device's LocationManager and stop on disconnect().
 */
public final class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context mContext;
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Builder mBuilder;
    private final List<LocationListener> mLocationListeners = new ArrayList<LocationListener>();

    private GoogleApiClient(Builder builder) {
        mBuilder = builder;
    }

    public void connect() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mBuilder.mContext);
        if (status == ConnectionResult.SUCCESS) {
            for (ConnectionCallbacks callbacks : mBuilder.mCallbacks) {
                callbacks.onConnected(null);
            }
        } else {
            for (OnConnectionFailedListener listener : mBuilder.mFailedListeners) {
                listener.onConnectionFailed(new ConnectionResult(status));
            }
        }
    }

    public void disconnect() {
        for (LocationListener listener : mLocationListeners) {
            locationManager().removeUpdates(listener);
        }
        mLocationListeners.clear();
    }

    /** GPS fixes from the device's LocationManager, about every intervalMillis, until disconnect(). */
    public void requestGpsUpdates(long intervalMillis, LocationListener listener) {
        mLocationListeners.add(listener);
        locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, intervalMillis, 0, listener, Looper.getMainLooper());
    }

    private LocationManager locationManager() {
        return (LocationManager) mBuilder.mContext.getSystemService(Context.LOCATION_SERVICE);
    }
}
