/*
 * Not a library: what the location stand-ins (com.google.android.gms.location, com.amap.api.location,
 * com.baidu.location) share. Each reports the platform LocationManager's fix, with address parts from
 * the platform Geocoder, instead of its own service and network.
 */
package standin;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public final class PlatformLocation {
    private PlatformLocation() {
    }

    /** The newest last known fix of any provider, or null when there is none. */
    public static Location lastFix(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location fix = manager.getLastKnownLocation(provider);
            if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                newest = fix;
            }
        }
        return newest;
    }

    /** The Geocoder's first address for the point, or null when it has none. */
    public static Address address(Context context, double latitude, double longitude) {
        try {
            List<Address> list = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            return list == null || list.isEmpty() ? null : list.get(0);
        } catch (IOException e) {
            return null;
        }
    }
}
