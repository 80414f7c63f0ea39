/*
 * Stand-in for the AMap location SDK (it works only through its own service and network and never
 * calls back here): the client reports the platform LocationManager's fix, with address parts from the
 * platform Geocoder. Only the members the app calls.
 */
package com.amap.api.location;

import android.location.Location;

/** A fix (error code 0) or a failure's code and message. */
public class AMapLocation extends Location {
    /** No fix: neither GPS nor Wi-Fi or cell information gave one. */
    public static final int ERROR_CODE_FAILURE_NOWIFIANDAP = 13;

    int errorCode;
    String errorInfo = "success";
    String address;
    String aoiName;
    String province;
    String city;
    String district;

    AMapLocation(Location fix) {
        super(fix);
    }

    AMapLocation(String provider) {
        super(provider);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getAddress() {
        return address;
    }

    public String getAoiName() {
        return aoiName;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
