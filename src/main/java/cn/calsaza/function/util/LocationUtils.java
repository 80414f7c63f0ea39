/*
 * Stores the latest location fix as seven string entries in its own preferences file. All seven
 * are written in one apply, so they change together. Nothing here reads them back.
 */
package cn.calsaza.function.util;

import android.content.Context;

/**
 * The device's current location fix, kept in the app's preferences.
 */
public class LocationUtils {
    public static final String PREFS = "hn_current_location";

    public static void updateCurrentLocation(Context context, String latitude, String longitude, String address,
                                             String name, String province, String city, String area) {
        // A null argument removes that key, because putString with null acts as remove.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString("latitude", latitude)
            .putString("longitude", longitude)
            .putString("address", address)
            .putString("name", name)
            .putString("province", province)
            .putString("city", city)
            .putString("area", area)
            .apply();
    }
}
