/*
 * Stand-in for Google Play services location (needs the Play services app, and its maps are AndroidX-only
 * from 17.0.0): the fused provider reports the platform LocationManager's fix and updates. Only the
 * members the app calls.
 */
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import standin.PlatformLocation;

public class FusedLocationProviderApi {
    /** The newest cached fix of the platform's providers, or null when the device has none. */
    public Location getLastLocation(GoogleApiClient client) {
        return PlatformLocation.lastFix(client.getContext());
    }

    /**
     * Every platform provider's updates reach the listener on the main looper (any priority), until
     * the client disconnects.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(android.content.Context.LOCATION_SERVICE);
        for (String provider : manager.getAllProviders()) {
            android.location.LocationListener updates = listener::onLocationChanged;
            manager.requestLocationUpdates(provider, 0, 0, updates, Looper.getMainLooper());
            client.whenDisconnected(() -> manager.removeUpdates(updates));
        }
    }
}
