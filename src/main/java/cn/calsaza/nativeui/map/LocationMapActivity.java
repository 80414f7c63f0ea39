/*
 * The subclasses only supply their own class to open, which packs latitude, longitude, name and
 * address as strings into the intent for this base class to read back. onCreate shows name and
 * address, pads the root by the status bar height, and centres a Google MapView at zoom 16 once
 * the map is ready. The activity forwards onCreate and onSaveInstanceState to the MapView.
 */
package cn.calsaza.nativeui.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.calsaza.R;
import cn.calsaza.nativeui.HNBaseActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

/**
 * Shows a place: its name and address over a map centred on it. The Baidu, AMap and Google screens
 * differ only in the map type that chose them.
 */
public abstract class LocationMapActivity extends HNBaseActivity {
    private static final String EXTRA_LATITUDE = "latitude";
    private static final String EXTRA_LONGITUDE = "longitude";
    private static final String EXTRA_NAME = "name";
    private static final String EXTRA_ADDRESS = "address";
    private static final float ZOOM = 16f;

    private MapView mMapView;

    static void open(Activity activity, Class<? extends LocationMapActivity> screen, String lat, String lng,
                     String name, String address) {
        Intent starter = new Intent(activity, screen);
        starter.putExtra(EXTRA_LATITUDE, lat);
        starter.putExtra(EXTRA_LONGITUDE, lng);
        starter.putExtra(EXTRA_NAME, name);
        starter.putExtra(EXTRA_ADDRESS, address);
        activity.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_map);
        findViewById(R.id.layout_root).setPadding(0, getStatusBarHeight(), 0, 0);
        Intent intent = getIntent();
        TextView nameTV = findViewById(R.id.tv_name);
        nameTV.setText(intent.getStringExtra(EXTRA_NAME));
        TextView addressTV = findViewById(R.id.tv_address);
        addressTV.setText(intent.getStringExtra(EXTRA_ADDRESS));

        mMapView = findViewById(R.id.mapView);
        mMapView.onCreate(savedInstanceState);
        // Both coordinate strings must parse as doubles: a null or non-numeric extra throws inside
        // onCreate.
        LatLng place = new LatLng(Double.parseDouble(intent.getStringExtra(EXTRA_LATITUDE)),
            Double.parseDouble(intent.getStringExtra(EXTRA_LONGITUDE)));
        // place is captured by the callback, so the camera jumps, unanimated, once the map is
        // ready.
        mMapView.getMapAsync(map -> map.moveCamera(CameraUpdateFactory.newLatLngZoom(place, ZOOM)));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }
}
