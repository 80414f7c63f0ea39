/*
 * Stand-in for the Baidu location SDK (not served): the client reports the platform LocationManager's
 * fix, with address parts and a point of interest from the platform Geocoder. Only the members the app
 * calls.
 */
package com.baidu.location;

public class LocationClientOption {
    boolean isNeedAddress;
    boolean isNeedLocationPoiList;

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setIsNeedLocationPoiList(boolean isNeedLocationPoiList) {
        this.isNeedLocationPoiList = isNeedLocationPoiList;
    }
}
