/*
 * Stand-in for the Baidu location SDK (not served): the client reports the platform LocationManager's
 * fix, with address parts and a point of interest from the platform Geocoder. Only the members the app
 * calls.
 */
package com.baidu.location;

/** The stand-in always gives the address and the point of interest, so the options need no work. */
public class LocationClientOption {
    public void setIsNeedAddress(boolean isNeedAddress) {
    }

    public void setIsNeedLocationPoiList(boolean isNeedLocationPoiList) {
    }
}
