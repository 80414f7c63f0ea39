/*
 * Gets one location fix through the AMap client and passes its latitude and longitude to
 * SendLocationActivity's onLocated.
 */
package cn.calsaza.uikit.ui.chat;

import android.app.Activity;
import android.content.Intent;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;

/**
 * Sending a location when the app's map type is "amap": located through AMap.
 */
public class AMapSendLocationActivity extends SendLocationActivity {
    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, AMapSendLocationActivity.class));
    }

    @Override
    protected void locate() {
        AMapLocationClient client = new AMapLocationClient(this);
        client.setLocationListener(location -> {
            // Error code 0 marks a successful fix; a failed fix is dropped and onLocated is not
            // called.
            if (location.getErrorCode() == 0) {
                onLocated(location.getLatitude(), location.getLongitude());
            }
        });
        AMapLocationClientOption option = new AMapLocationClientOption();
        // Asks for a single fix, so the listener gets one result.
        option.setOnceLocation(true);
        client.setLocationOption(option);
        client.startLocation();
    }
}
