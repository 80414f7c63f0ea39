/*
 * Stand-in for the Baidu location SDK (not served): the client reports the platform LocationManager's
 * fix, with address parts and a point of interest from the platform Geocoder. Only the members the app
 * calls.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.PlatformLocation;

/** Each start reports one result to every listener on the main looper. */
public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        new Handler(Looper.getMainLooper()).post(() -> {
            BDLocation location = locate();
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
        });
    }

    private BDLocation locate() {
        BDLocation location = new BDLocation();
        Location fix = PlatformLocation.lastFix(context);
        if (fix == null) {
            return location;
        }
        location.locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        location.latitude = fix.getLatitude();
        location.longitude = fix.getLongitude();
        Address address = PlatformLocation.address(context, fix.getLatitude(), fix.getLongitude());
        if (address != null) {
            location.addrStr = address.getAddressLine(0);
            location.province = address.getAdminArea();
            location.city = address.getLocality();
            location.district = address.getSubLocality();
            if (address.getFeatureName() != null) {
                location.poiList = Collections.singletonList(new Poi(address.getFeatureName()));
            }
        }
        return location;
    }
}
