package cn.calsaza.nativeui.map;

import android.app.Activity;

/**
 * A received location, shown when the app's map type is "baidu".
 */
public class BaiduMapActivity extends LocationMapActivity {
    public static void open(Activity activity, String lat, String lng, String name, String address) {
        open(activity, BaiduMapActivity.class, lat, lng, name, address);
    }
}
