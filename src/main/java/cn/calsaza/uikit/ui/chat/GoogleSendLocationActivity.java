/*
 * Lets the user pick a place near their position on a Google map and send it as a chat location
 * message. onCreate builds the views and asks for the map. onMapReady and onStart connect a
 * GoogleApiClient. On connection, the last known fix, or a requested update, goes to
 * getGoogleAddressAndSave. That method stores the coordinates and runs searchLocation, which fills
 * the nearby list. Typing in the search box shows an overlay list filled by searchPoi around the
 * same coordinates. A tap in either list sets mSelectLocation, which the send button turns into a
 * static-map URL and a KumanMsgKit message.
 */
package cn.calsaza.uikit.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calsaza.HNInitial;
import cn.calsaza.function.util.DensityUtil;
import cn.calsaza.function.util.MultiLanguageUtils;
import cn.calsaza.function.util.ResourceUtils;
import cn.calsaza.nativeui.HNBaseActivity;
import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.common.kumanIM.KumanMsgKit;
import cn.calsaza.nativeui.common.widget.HorizontalDividerItemDecoration;
import cn.calsaza.nativeui.post.location.Location;
import cn.calsaza.nativeui.server.client.HNClientFactory;
import cn.calsaza.nativeui.server.resp.MultiLanguageTextResp;
import cn.calsaza.nativeui.server.resp.TextSiteConfigResp;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.ui.chat.adapter.SendLocationAdapter;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GoogleSendLocationActivity extends HNBaseActivity implements OnMapReadyCallback {
    /**
     * Key under which the MapView's own state is nested inside the activity's saved state;
     * onSaveInstanceState writes it and initView reads it back for MapView.onCreate.
     */
    private static final String BUNDLE_GOOGLE_MAPVIEW = "bundle google mapview";
    private final String TAG = GoogleSendLocationActivity.class.getSimpleName();
    /**
     * Used by searchPoi only; searchLocation builds its own HNClientFactory for each request.
     */
    private HNClientFactory hnClientFactory = new HNClientFactory();

    private TextView mCancelTV;
    private TextView mTitleTV;

    private TextView mSendTV;
    private EditText mSearchET;
    private MapView mMapView;
    private GoogleMap mGoogleMap;
    private ImageView mCurrentLocIV;
    private RecyclerView mLocationRecycler;
    private RecyclerView mLocationSearchRecycler;
    private Context mContext;
    private GoogleApiClient mGoogleApiClient;
    private SendLocationAdapter mLocationAdapter;
    private SendLocationAdapter mLocationSearchAdapter;
    /**
     * Set by a tap on an item in either list, so the last tap in either list wins; null until
     * then, and the send button does nothing while it is null.
     */
    private Location mSelectLocation;
    /**
     * Both are 0.0 until the first fix reaches getGoogleAddressAndSave; before that, a search is
     * centred on "0.0,0.0" and the current-location button moves the camera there.
     */
    private double mCurrentLatitude;
    private double mCurrentLongitude;
    private FrameLayout mSearchLocationLayout;
    private String mCity;

    /**
     * Does nothing for a null or destroyed activity; the activity is started with no extras.
     */
    public static void open(Activity activity) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        Intent starter = new Intent(activity, GoogleSendLocationActivity.class);
        activity.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_location_google);
        // The application context is the one handed to the adapters, the Geocoder and the
        // GoogleApiClient builder.
        mContext = this.getApplicationContext();
        // initView must come first, because refreshText writes into the views that initView looks
        // up.
        initView(savedInstanceState);
        refreshText();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Reuses a nested bundle if one is already present and creates one otherwise, then lets
        // the MapView write its state into it.
        Bundle googleBundle = outState.getBundle(BUNDLE_GOOGLE_MAPVIEW);
        if (googleBundle == null) {
            googleBundle = new Bundle();
            outState.putBundle(BUNDLE_GOOGLE_MAPVIEW, googleBundle);
        }

        if (mMapView != null) {
            mMapView.onSaveInstanceState(googleBundle);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // MapView needs each activity lifecycle call forwarded to it; the same pattern is repeated
        // in onResume, onPause, onStart, onStop and onLowMemory.
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (mMapView != null) {
            mMapView.onStart();
        }
        // The one GoogleApiClient is connected on every start (built on the first). onMapReady
        // connects it as well, which does nothing while it is connecting or connected.
        initGoogle();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mMapView != null) {
            mMapView.onStop();
        }
        // Disconnecting also ends the location updates asked through the client; onStart
        // connects it again.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }


    private void initView(Bundle savedInstanceState) {

        LinearLayout rootLayout = findViewById(R.id.layout_root);
        // Top padding equal to the status bar height keeps the content below the status bar.
        rootLayout.setPadding(0, super.getStatusBarHeight(), 0, 0);
        mCancelTV = findViewById(R.id.tv_cancel);
        mCancelTV.setOnClickListener(view -> finish());
        mTitleTV = findViewById(R.id.tv_title);

        mSendTV = findViewById(R.id.tv_send);
        mSendTV.setOnClickListener(view -> {
            if (mSelectLocation == null) {
                return;
            }

            // The key comes from the manifest meta-data entry "com.google.android.geo.API_KEY"; if
            // the package lookup throws, the error is only printed and the URL gets this initial
            // value.
            String googleApiKey = "";
            try {
                ApplicationInfo appInfo = getPackageManager()
                        .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                googleApiKey = appInfo.metaData.getString("com.google.android.geo.API_KEY");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Static-map URL centred on a marker at the selected point, at zoom 16 with a 300x100
            // roadmap; for latitude 22.5 and longitude 114.1 the marker part reads
            // "markers=22.5,114.1".
            String mapUrl = HNInitial.getSingleton().getSetting(R.string.google_api_base_url) + "maps/api/staticmap?" +
                    "zoom=16&size=300x100&maptype=roadmap&markers=" +
                    mSelectLocation.getLatitude() + "," +
                    mSelectLocation.getLongitude() +
                    "&key=" + googleApiKey;

            // Longitude is passed before latitude, both as decimal strings, followed by the map
            // URL, the place name and the address.
            KumanMsgKit.sendLocation(String.valueOf(mSelectLocation.getLongitude()),
                    String.valueOf(mSelectLocation.getLatitude()),
                    mapUrl,
                    mSelectLocation.getLocationName() ,
                    mSelectLocation.getAddress());

            finish();
        });

        mSearchET = findViewById(R.id.et_search);
        mSearchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the text hides the search overlay but keeps its last results; every
                // non-empty change sends a new search request, so each keystroke makes one call.
                if (TextUtils.isEmpty(s.toString())) {
                    mSearchLocationLayout.setVisibility(View.GONE);
                } else {
                    mSearchLocationLayout.setVisibility(View.VISIBLE);
                    searchPoi(s.toString());
                }
            }
        });

        mMapView = findViewById(R.id.mapView);
        // On a first start this stays null; after recreation it is the bundle that
        // onSaveInstanceState nested under BUNDLE_GOOGLE_MAPVIEW.
        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(BUNDLE_GOOGLE_MAPVIEW);
        }

        mMapView.onCreate(mapViewBundle);
        // The map is delivered later to onMapReady; until then mGoogleMap is null, and
        // locCurrentLocation returns early.
        mMapView.getMapAsync(this);

        mCurrentLocIV = findViewById(R.id.iv_current_loc);
        mCurrentLocIV.setOnClickListener(view -> {
            locCurrentLocation();
        });
        mLocationRecycler = findViewById(R.id.recycler_location);
        mLocationRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // A 0.5dp divider in the shared light-grey colour; the same decoration object is added to
        // both recyclers.
        Paint paint = new Paint();
        paint.setColor(ResourceUtils.getColor(mContext, R.color.color_eeeeee));
        paint.setStrokeWidth(DensityUtil.dip2px(mContext, 0.5f));
        HorizontalDividerItemDecoration itemDecoration = new HorizontalDividerItemDecoration
                .Builder(mContext)
                .paint(paint)
                .build();
        mLocationRecycler.addItemDecoration(itemDecoration);
        mLocationAdapter = new SendLocationAdapter(mContext);
        mLocationRecycler.setAdapter(mLocationAdapter);
        // A tap only records the selection, and sending waits for the send button.
        mLocationAdapter.setOnClickItemListener(location -> mSelectLocation = location);

        mLocationSearchRecycler = findViewById(R.id.recycler_location_search);
        mLocationSearchRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mLocationSearchRecycler.addItemDecoration(itemDecoration);
        mLocationSearchAdapter = new SendLocationAdapter(mContext);
        mLocationSearchRecycler.setAdapter(mLocationSearchAdapter);
        mLocationSearchAdapter.setOnClickItemListener(location -> mSelectLocation =location);
        mSearchLocationLayout = findViewById(R.id.layout_search_location);
    }

    public void refreshText() {
        // Texts come from the stored multi-language JSON; if it parses to null or has no site
        // config, the layout's own texts stay.
        String json = MultiLanguageUtils.getMultiLanguageJson(this.getApplicationContext());
        Gson gson = new Gson();
        final MultiLanguageTextResp multiLanguageTextResp = gson.fromJson(json, MultiLanguageTextResp.class);
        TextSiteConfigResp config = multiLanguageTextResp == null ? null : multiLanguageTextResp.getSiteConfig();
        if ( config == null){
            return;
        }

        mTitleTV.setText(config.getTextSendLocation());
        mCancelTV.setText(config.getTextCancel());
        mSendTV.setText(config.getTextSend());
        mSearchET.setHint(config.getTextSearchLocation());
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Storing the map enables the current-location button; initGoogle then connects the
        // client, which onStart may already have done.
        mGoogleMap = googleMap;
        mGoogleMap.getMyLocation();
        initGoogle();
    }
    private void locCurrentLocation() {

        if (mGoogleMap == null) {
            return;
        }

        // Jumps without animation to the last stored fix at zoom 18.
        mGoogleMap.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                        new LatLng(mCurrentLatitude,
                                mCurrentLongitude),
                        18.0f));
    }

    /**
     * The callbacks are built on every call but are attached only when the client is first
     * created, so later calls just call connect on the existing client.
     */
    private void initGoogle() {
        GoogleApiClient.ConnectionCallbacks connectionCallbacks =
                new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        // getLastLocation can return null when there is no cached fix. Then
                        // balanced-power updates are requested instead, and every update, not just
                        // the first, reruns geocoding and the nearby search.
                        android.location.Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

                        if (location == null) {
                            LocationRequest locationRequest = new LocationRequest();
                            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                            LocationServices.FusedLocationApi.requestLocationUpdates(
                                    mGoogleApiClient,
                                    locationRequest,
                                    new LocationListener() {
                                        @Override
                                        public void onLocationChanged(android.location.Location location) {

                                            getGoogleAddressAndSave(location.getLatitude(), location.getLongitude());
                                        }
                                    }
                            );
                        } else {
                            getGoogleAddressAndSave(location.getLatitude(), location.getLongitude());
                        }

                    }

                    @Override
                    public void onConnectionSuspended(int i) {

                    }
                };

        GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener =
                new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        // A failed connection is only logged; the coordinates stay at their last
                        // values and no search starts.
                        Log.e("google", "google connect failed");
                    }
                };

        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                    .addConnectionCallbacks(connectionCallbacks)
                    .addOnConnectionFailedListener(onConnectionFailedListener)
                    .addApi(LocationServices.API).build();
        }
        mGoogleApiClient.connect();

    }
    /**
     * Geocoding runs on the calling thread and asks for at most one address. If getFromLocation
     * throws, nothing is stored and no search starts, because the assignments follow the call
     * inside the try.
     */
    private void getGoogleAddressAndSave(double latitude, double longitude) {
        Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            mCurrentLatitude = latitude;
            mCurrentLongitude = longitude;
            // With no address for the fix there is no city, and the nearby list still loads.
            mCity = addresses == null || addresses.isEmpty() ? null : addresses.get(0).getLocality();
            searchLocation();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Asks for places around the stored coordinates, sent as "lat,lng" with radius "2000". Results
     * replace mLocationList.
     */
    private void searchLocation() {
        new HNClientFactory()
                .getGoogleLocationList(mCurrentLatitude + "," +  mCurrentLongitude, "2000",
                HNInitial.getSingleton().getGoogleServerKey(),
                new HNCallback<JsonObject, HNError>() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        String status = response.get("status").getAsString();

                        // No results empty the list; any other status but "OK" leaves it as it is.
                        if (!"OK".equals(status) && !"ZERO_RESULTS".equals(status)) {
                            return;
                        }
                        JsonArray results = response.getAsJsonArray("results");

                        // The list is cleared only after the status check passes, so a failed
                        // status keeps the previous places on screen.
                        mLocationList.clear();
                        for (int i = 0; i < results.size(); i++) {
                            JsonObject object = results.get(i).getAsJsonObject();
                            // Each result must have "vicinity", "name" and "geometry". A missing field throws
                            // inside the callback.
                            String address = object.get("vicinity").getAsString();
                            String title = object.get("name").getAsString();

                            Location location = new Location();
                            location.setLocationName(title);
                            location.setAddress(address);
                            // The coordinates come from geometry.location as "lat" and "lng"
                            // numbers.
                            JsonObject point = object.getAsJsonObject("geometry").getAsJsonObject("location");
                            location.setLatitude(point.get("lat").getAsDouble());
                            location.setLongitude(point.get("lng").getAsDouble());
                            mLocationList.add(location);
                        }
                        // The adapter always receives the same list instance, refilled in place.
                        mLocationAdapter.refresh(mLocationList);
                    }

                    @Override
                    public void onFail(HNError error) {

                    }
                });
    }

    /**
     * Text search around the stored coordinates with radius "10000". Each result's "name" and
     * "formatted_address" replace mLocationSearchList (no results empty it).
     */
    private void searchPoi(String key) {
        hnClientFactory.getGoogleSearchLocationList(key
                , mCurrentLatitude + "," + mCurrentLongitude
                ,"10000", HNInitial.getSingleton().getGoogleServerKey(),
                new HNCallback<JsonObject, HNError>() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        String status = response.get("status").getAsString();
                        // Same status rule as searchLocation: any status other than "OK" or
                        // "ZERO_RESULTS" keeps the previous search results.
                        if ( !"OK".equals(status) && !"ZERO_RESULTS".equals(status)){
                            return;
                        }

                        JsonArray results = response.getAsJsonArray("results");
                        mLocationSearchList.clear();
                        for (JsonElement result : results) {
                            JsonObject object = result.getAsJsonObject();
                            // Unlike the nearby search, the address here comes from
                            // "formatted_address"; a result without it, or without "name" or
                            // "geometry", throws inside the callback.
                            String address = object.get("formatted_address").getAsString();
                            String title = object.get("name").getAsString();
                            Location location = new Location();
                            location.setLocationName(title);
                            location.setAddress(address);
                            JsonObject point = object.getAsJsonObject("geometry").getAsJsonObject("location");
                            location.setLatitude(point.get("lat").getAsDouble());
                            location.setLongitude(point.get("lng").getAsDouble());

                            mLocationSearchList.add(location);
                        }
                        // The search list goes through refreshSearch rather than refresh, which
                        // the nearby list uses.
                        mLocationSearchAdapter.refreshSearch(mLocationSearchList);
                    }

                    @Override
                    public void onFail(HNError error) {

                    }
                });
    }
    /**
     * Both lists are only cleared and refilled, never reassigned, by the two search callbacks.
     */
    private final List<Location> mLocationSearchList = new ArrayList<>();
    private final List<Location> mLocationList = new ArrayList<>();//地址列表

}
