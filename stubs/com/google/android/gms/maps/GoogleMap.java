/*
 * Stand-in for the Google Play services maps (see README): a renderer, which is not rebuilt
 * here. Nothing is drawn. Only the members that the app calls.
 */
package com.google.android.gms.maps;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The map of one map area. A tap on the area is a map click and a long press a map long click,
 * at the place that the projection gives for the touched point.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    private final View mArea;
    private CameraUpdate mCamera = new CameraUpdate(new LatLng(0, 0), 0);
    private final Point mTouched = new Point();

    GoogleMap(View area) {
        mArea = area;
        mArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mTouched.set((int) event.getX(), (int) event.getY());
                return false;
            }
        });
    }

    /** Nothing is drawn, so every type looks the same. */
    public void setMapType(int type) {
    }

    /** Nothing is drawn, so the device's place is not shown. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMapClickListener(final OnMapClickListener listener) {
        mArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMapClick(getProjection().fromScreenLocation(mTouched));
            }
        });
    }

    public void setOnMapLongClickListener(final OnMapLongClickListener listener) {
        mArea.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onMapLongClick(getProjection().fromScreenLocation(mTouched));
                return true;
            }
        });
    }

    /** No marker is drawn, so none is dragged. */
    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
    }

    public Projection getProjection() {
        return new Projection(mArea.getWidth(), mArea.getHeight(), mCamera);
    }

    public void animateCamera(CameraUpdate update) {
        mCamera = update;
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options);
    }
}
