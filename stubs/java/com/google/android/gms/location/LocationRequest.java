/*
 * Stand-in for Google Play services location (needs the Play services app, and its maps are AndroidX-only
 * from 17.0.0): the fused provider reports the platform LocationManager's fix and updates. Only the
 * members the app calls.
 */
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public int getPriority() {
        return priority;
    }
}
