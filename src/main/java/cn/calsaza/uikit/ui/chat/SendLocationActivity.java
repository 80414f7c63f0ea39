/*
 * Base screen for picking a place and sending it in chat. A subclass supplies locate, which hands
 * its fix to onLocated. onLocated stores the fix as "lat,lng" and asks the places service for
 * nearby places. Typing in the search box queries the same service by keyword around that stored
 * fix and fills a second list. Both lists use the same adapter type, and a tap in either sets
 * mSelectLocation. Send turns that place into a location message with a static map image URL.
 * Replies arrive as Google Places-style JSON and are parsed by PlacesCallback.
 */
package cn.calsaza.uikit.ui.chat;

import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Picking a place to send in chat, for the Baidu and AMap map types: places near the fix of the
 * screen's own provider and a text search (the app's places service), and the picked place sent.
 */
public abstract class SendLocationActivity extends HNBaseActivity {
    /**
     * One client serves both the nearby and the keyword requests.
     */
    private final HNClientFactory mClientFactory = new HNClientFactory();
    private TextView mCancelTV;
    private TextView mTitleTV;
    private TextView mSendTV;
    private EditText mSearchET;
    private View mSearchLocationLayout;
    private SendLocationAdapter mLocationAdapter;
    private SendLocationAdapter mLocationSearchAdapter;
    /**
     * Set by a tap in either list. send returns at once while it is null.
     */
    private Location mSelectLocation;
    /**
     * Set only in onLocated, as latitude and longitude joined by a comma. search passes whatever
     * it holds at the moment the user types.
     */
    private String mLatLng;

    /** Locates once through the screen's provider and hands a fix to onLocated. */
    protected abstract void locate();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_location);
        // Top padding equal to the status bar height keeps the content below the status bar.
        findViewById(R.id.layout_root).setPadding(0, getStatusBarHeight(), 0, 0);
        mCancelTV = findViewById(R.id.tv_cancel);
        mCancelTV.setOnClickListener(view -> finish());
        mTitleTV = findViewById(R.id.tv_title);
        mSendTV = findViewById(R.id.tv_send);
        mSendTV.setOnClickListener(view -> send());
        mSearchLocationLayout = findViewById(R.id.layout_search_location);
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
                // Emptying the box hides the search results. Every other edit sends a new search,
                // one request per change.
                if (TextUtils.isEmpty(s)) {
                    mSearchLocationLayout.setVisibility(View.GONE);
                } else {
                    mSearchLocationLayout.setVisibility(View.VISIBLE);
                    search(s.toString());
                }
            }
        });
        // Both lists are built the same way: the nearby list is filled from onLocated and the
        // search list from search.
        mLocationAdapter = initList(R.id.recycler_location);
        mLocationSearchAdapter = initList(R.id.recycler_location_search);
        // locate runs last, after both adapters exist, because its fix leads to onLocated, which
        // fills mLocationAdapter.
        refreshText();
        locate();
    }

    private SendLocationAdapter initList(int recyclerId) {
        RecyclerView recycler = findViewById(recyclerId);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        Paint paint = new Paint();
        paint.setColor(ResourceUtils.getColor(this, R.color.color_eeeeee));
        paint.setStrokeWidth(DensityUtil.dip2px(this, 0.5f));
        recycler.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).paint(paint).build());
        SendLocationAdapter adapter = new SendLocationAdapter(this);
        // Both lists write the same field, so the place tapped last in either list is the one
        // sent.
        adapter.setOnClickItemListener(location -> mSelectLocation = location);
        recycler.setAdapter(adapter);
        return adapter;
    }

    /** The site's texts when the multi-language config has them; the layout's otherwise. */
    private void refreshText() {
        // If there is no stored JSON or no site config in it, the config is null and the layout's
        // own texts stay.
        MultiLanguageTextResp texts = new Gson().fromJson(MultiLanguageUtils.getMultiLanguageJson(this),
            MultiLanguageTextResp.class);
        TextSiteConfigResp config = texts == null ? null : texts.getSiteConfig();
        if (config == null) {
            return;
        }
        mTitleTV.setText(config.getTextSendLocation());
        mCancelTV.setText(config.getTextCancel());
        mSendTV.setText(config.getTextSend());
        mSearchET.setHint(config.getTextSearchLocation());
    }

    /** Lists the places within 2 km of the fix. */
    protected void onLocated(double latitude, double longitude) {
        // For example, a fix of 31.2, 121.5 becomes the string 31.2,121.5, the form both places
        // requests take.
        mLatLng = latitude + "," + longitude;
        mClientFactory.getGoogleLocationList(mLatLng, "2000", HNInitial.getSingleton().getGoogleServerKey(),
            new PlacesCallback(mLocationAdapter, "vicinity"));
    }

    private void search(String keyword) {
        // Searches within a radius of 10000, five times the 2000 used for nearby places, around
        // the stored fix. The search list gets each result's formatted_address as its address.
        mClientFactory.getGoogleSearchLocationList(keyword, mLatLng, "10000",
            HNInitial.getSingleton().getGoogleServerKey(), new PlacesCallback(mLocationSearchAdapter, "formatted_address"));
    }

    private void send() {
        if (mSelectLocation == null) {
            return;
        }
        // The static map key is read from the app's manifest meta-data under
        // com.google.android.geo.API_KEY.
        String mapKey = "";
        try {
            mapKey = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("com.google.android.geo.API_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The URL asks for a 300x100 roadmap image at zoom 16 with a marker on the place, for
        // example markers=31.2,121.5.
        String mapUrl = HNInitial.getSingleton().getSetting(R.string.google_api_base_url)
            + "maps/api/staticmap?zoom=16&size=300x100&maptype=roadmap&markers="
            + mSelectLocation.getLatitude() + "," + mSelectLocation.getLongitude() + "&key=" + mapKey;
        // sendLocation takes longitude before latitude, both as strings. The screen closes once
        // the message is handed off.
        KumanMsgKit.sendLocation(String.valueOf(mSelectLocation.getLongitude()),
            String.valueOf(mSelectLocation.getLatitude()), mapUrl,
            mSelectLocation.getLocationName(), mSelectLocation.getAddress());
        finish();
    }

    /** Shows a places reply's results (name, the address under addressKey, coordinates). */
    private static class PlacesCallback implements HNCallback<JsonObject, HNError> {
        /**
         * Each callback is bound to one list and to the JSON field read as the address: vicinity
         * for nearby results, formatted_address for search results.
         */
        private final SendLocationAdapter adapter;
        private final String addressKey;

        PlacesCallback(SendLocationAdapter adapter, String addressKey) {
            this.adapter = adapter;
            this.addressKey = addressKey;
        }

        @Override
        public void onSuccess(JsonObject response) {
            List<Location> locations = new ArrayList<>();
            // Any status other than OK, such as zero results, refreshes the list with an empty
            // list, which clears the previous rows.
            if ("OK".equals(response.get("status").getAsString())) {
                for (JsonElement result : response.getAsJsonArray("results")) {
                    JsonObject place = result.getAsJsonObject();
                    // Each result's coordinates come from the lat and lng of its geometry.location
                    // object.
                    JsonObject at = place.getAsJsonObject("geometry").getAsJsonObject("location");
                    Location location = new Location();
                    location.setLocationName(place.get("name").getAsString());
                    location.setAddress(place.get(addressKey).getAsString());
                    location.setLatitude(at.get("lat").getAsDouble());
                    location.setLongitude(at.get("lng").getAsDouble());
                    locations.add(location);
                }
            }
            // refresh also clears the adapter's marked row.
            adapter.refresh(locations);
        }

        @Override
        public void onFail(HNError error) {
        }
    }
}
