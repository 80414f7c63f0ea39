/*
 * Stand-in for Google Play services maps (needs the Play services app; AndroidX-only from 17.0.0): the
 * map is a plain view that keeps its camera. Only the members the app calls.
 */
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class GoogleMap {
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);

    GoogleMap() {
    }

    /** The my-location layer is never enabled here, so there is no location to give. */
    public Location getMyLocation() {
        return null;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }
}
