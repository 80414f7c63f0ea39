/*
 * Stand-in for Google Play services location (needs the Play services app, and its maps are AndroidX-only
 * from 17.0.0): the fused provider reports the platform LocationManager's fix and updates. Only the
 * members the app calls.
 */
package com.google.android.gms.common.api;

/** An API a client is built with (only LocationServices.API here). */
public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
