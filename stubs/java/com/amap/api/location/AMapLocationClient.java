/*
 * Stand-in for the AMap location SDK (it works only through its own service and network and never
 * calls back here): the client reports the platform LocationManager's fix, with address parts from the
 * platform Geocoder. Only the members the app calls.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import standin.PlatformLocation;

/** Each start reports one result on the main looper (the stand-in has no continuous mode). */
public class AMapLocationClient {
    private final Context context;
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onLocationChanged(locate());
            }
        });
    }

    private AMapLocation locate() {
        Location fix = PlatformLocation.lastFix(context);
        if (fix == null) {
            AMapLocation failure = new AMapLocation("lbs");
            failure.errorCode = AMapLocation.ERROR_CODE_FAILURE_NOWIFIANDAP;
            failure.errorInfo = "no location fix";
            return failure;
        }
        AMapLocation location = new AMapLocation(fix);
        Address address = PlatformLocation.address(context, fix.getLatitude(), fix.getLongitude());
        if (address != null) {
            location.address = address.getAddressLine(0);
            location.aoiName = address.getFeatureName();
            location.province = address.getAdminArea();
            location.city = address.getLocality();
            location.district = address.getSubLocality();
        }
        return location;
    }
}
