package cn.calsaza.nativeui.map;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.calsaza.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class LocationMapActivityTest {
    private interface Opener {
        void open(Activity activity, String lat, String lng, String name, String address);
    }

    @Test
    public void eachMapScreenShowsThePlaceCentredOnTheMap() {
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        Opener[] openers = {BaiduMapActivity::open, GaoDeMapActivity::open, GoogleMapActivity::open};
        Class<?>[] screens = {BaiduMapActivity.class, GaoDeMapActivity.class, GoogleMapActivity.class};
        for (int i = 0; i < screens.length; i++) {
            openers[i].open(chat, "31.2397", "121.4998", "Lujiazui", "Pudong, Shanghai");
            Intent next = shadowOf(chat).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            Activity map = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup().get();
            idleMainLooper();
            assertEquals("Lujiazui", ((TextView) map.findViewById(R.id.tv_name)).getText().toString());
            assertEquals("Pudong, Shanghai", ((TextView) map.findViewById(R.id.tv_address)).getText().toString());
            AtomicReference<CameraPosition> camera = new AtomicReference<>();
            ((MapView) map.findViewById(R.id.mapView)).getMapAsync(googleMap -> camera.set(googleMap.getCameraPosition()));
            idleMainLooper();
            assertEquals(31.2397, camera.get().target.latitude, 1e-9);
            assertEquals(121.4998, camera.get().target.longitude, 1e-9);
        }
    }
}
