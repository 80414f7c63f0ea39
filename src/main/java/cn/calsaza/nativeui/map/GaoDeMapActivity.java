package cn.calsaza.nativeui.map;

import android.app.Activity;

/**
 * A received location, shown when the app's map type is "amap".
 */
public class GaoDeMapActivity extends LocationMapActivity {
    public static void open(Activity activity, String lat, String lng, String name, String address) {
        open(activity, GaoDeMapActivity.class, lat, lng, name, address);
    }
}
