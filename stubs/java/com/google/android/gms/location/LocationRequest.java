/*
 * Stand-in for Google Play services location (needs the Play services app, and its maps are AndroidX-only
 * from 17.0.0): the fused provider reports the platform LocationManager's fix and updates. Only the
 * members the app calls.
 */
package com.google.android.gms.location;

/** The stand-in's updates come from every platform provider, whatever the priority. */
public class LocationRequest {
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
