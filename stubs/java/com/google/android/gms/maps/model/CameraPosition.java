/*
 * Stand-in for Google Play services maps (needs the Play services app; AndroidX-only from 17.0.0): the
 * map is a plain view that keeps its camera. Only the members the app calls.
 */
package com.google.android.gms.maps.model;

/** Where the camera points and its zoom. */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
