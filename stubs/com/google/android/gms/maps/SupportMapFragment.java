/*
 * Stand-in for the Google Play services maps (see README): a renderer, which is not rebuilt
 * here. Nothing is drawn. Only the members that the app calls.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** A fragment whose view is a plain map area. */
public class SupportMapFragment extends Fragment {
    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View area = new View(inflater.getContext());
        mMap = new GoogleMap(area);
        return area;
    }

    /** The map of this fragment's area; null before the view is made. */
    public GoogleMap getMap() {
        return mMap;
    }
}
