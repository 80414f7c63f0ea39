/*
 * Stand-in for the AMap location SDK (it works only through its own service and network and never
 * calls back here): the client reports the platform LocationManager's fix, with address parts from the
 * platform Geocoder. Only the members the app calls.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
