/*
 * Stand-in for the AMap location SDK (it works only through its own service and network and never
 * calls back here): the client reports the platform LocationManager's fix, with address parts from the
 * platform Geocoder. Only the members the app calls.
 */
package com.amap.api.location;

/** The stand-in always locates once, with the address, so the options need no work. */
public class AMapLocationClientOption {
    public enum AMapLocationMode {
        Hight_Accuracy
    }

    public void setLocationMode(AMapLocationMode mode) {
    }

    public void setNeedAddress(boolean needAddress) {
    }

    public void setOnceLocation(boolean onceLocation) {
    }

    public void setHttpTimeOut(long millis) {
    }
}
