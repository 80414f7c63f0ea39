package cn.calsaza.nativeui.map;

import android.app.Activity;

/**
 * A received location, shown when the app's map type is "google".
 */
public class GoogleMapActivity extends LocationMapActivity {
    public static void open(Activity activity, String lat, String lng, String name, String address) {
        open(activity, GoogleMapActivity.class, lat, lng, name, address);
    }
}
