/*
 * Stand-in for the Google Play services maps (see README): a renderer, which is not rebuilt
 * here. Nothing is drawn. Only the members that the app calls.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

/**
 * A plain linear mapping between the map area and latitude/longitude: the camera's target is the
 * centre of the area, and one degree is 256 * 2^zoom / 360 pixels either way.
 */
public final class Projection {
    private final int mWidth;
    private final int mHeight;
    private final CameraUpdate mCamera;

    Projection(int width, int height, CameraUpdate camera) {
        mWidth = width;
        mHeight = height;
        mCamera = camera;
    }

    private double pixelsPerDegree() {
        return 256 * Math.pow(2, mCamera.mZoom) / 360;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point(
                (int) Math.round(mWidth / 2.0 + (location.longitude - mCamera.mTarget.longitude) * pixelsPerDegree()),
                (int) Math.round(mHeight / 2.0 - (location.latitude - mCamera.mTarget.latitude) * pixelsPerDegree()));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(
                mCamera.mTarget.latitude - (point.y - mHeight / 2.0) / pixelsPerDegree(),
                mCamera.mTarget.longitude + (point.x - mWidth / 2.0) / pixelsPerDegree());
    }
}
