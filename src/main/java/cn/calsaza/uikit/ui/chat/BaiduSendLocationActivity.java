/*
 * Gets a location through the Baidu LocationService with its default options and passes the
 * latitude and longitude to SendLocationActivity's onLocated.
 */
package cn.calsaza.uikit.ui.chat;

import android.app.Activity;
import android.content.Intent;

import cn.calsaza.nativeui.post.location.service.LocationService;

import com.baidu.location.BDLocation;

/**
 * Sending a location when the app's map type is "baidu": located through Baidu.
 */
public class BaiduSendLocationActivity extends SendLocationActivity {
    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, BaiduSendLocationActivity.class));
    }

    @Override
    protected void locate() {
        LocationService locationService = new LocationService(this);
        locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        locationService.registerListener(location -> {
            // Only GPS and network fixes count; any other location type is ignored and onLocated
            // is not called for it.
            if (location.getLocType() == BDLocation.TypeGpsLocation
                || location.getLocType() == BDLocation.TypeNetWorkLocation) {
                onLocated(location.getLatitude(), location.getLongitude());
            }
        });
        // Locating begins only here, after the options and the listener are set.
        locationService.start();
    }
}
