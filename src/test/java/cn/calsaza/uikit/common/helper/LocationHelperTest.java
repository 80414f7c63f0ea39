/*
 * Tests LocationHelper.startLocate for each provider type against a shadowed LocationManager, the
 * TestGeocoder shadow and the stub server. Its two callbacks put successes and HNErrors alike into
 * located and cities, so tests read results by index and cast them. locate clears both lists and
 * waits until a city result arrives. setFix installs one GPS fix and one geocoded address with a
 * chosen city, and the static geocoder answer is reset before and after each test.
 */
package cn.calsaza.uikit.common.helper;

import android.app.Application;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.calsaza.TestGeocoder;
import cn.calsaza.TestServer;
import cn.calsaza.function.util.LocationUtils;
import cn.calsaza.function.util.SiteCityUtils;
import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.uikit.model.LocationInfo;
import cn.calsaza.uikit.model.SiteCity;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestGeocoder.class)
public class LocationHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * Each list collects results of either type in arrival order.
     */
    private final List<Object> located = new ArrayList<>();
    private final List<Object> cities = new ArrayList<>();

    private final HNCallback<LocationInfo, HNError> locationCallback = new HNCallback<LocationInfo, HNError>() {
        @Override
        public void onSuccess(LocationInfo info) {
            located.add(info);
        }

        @Override
        public void onFail(HNError error) {
            located.add(error);
        }
    };
    private final HNCallback<SiteCity, HNError> cityCallback = new HNCallback<SiteCity, HNError>() {
        @Override
        public void onSuccess(SiteCity city) {
            cities.add(city);
        }

        @Override
        public void onFail(HNError error) {
            cities.add(error);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestGeocoder.addresses = new ArrayList<>();
    }

    @After
    public void tearDown() {
        TestGeocoder.addresses = new ArrayList<>();
        server.stop();
    }

    private void setFix(String city) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2397);
        fix.setLongitude(121.4998);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "1 Century Ave");
        address.setAddressLine(1, "Century Tower");
        address.setFeatureName("Century Tower");
        address.setAdminArea("Shanghai Municipality");
        // Only the locality changes between calls; the tests match it against the server's site
        // cities.
        address.setLocality(city);
        address.setSubLocality("Pudong");
        TestGeocoder.addresses = Collections.singletonList(address);
    }

    private void locate(String type) {
        located.clear();
        cities.clear();
        new LocationHelper(app).startLocate(true, type, locationCallback, cityCallback);
        // The wait is on the city callback only; callers then read both lists.
        TestServer.await(() -> !cities.isEmpty());
    }

    @Test
    public void eachProviderReportsStoresAndVerifiesTheFix() {
        setFix("Shanghai");
        for (String type : new String[]{"baidu", "google", "amap"}) {
            // The stored city name is cleared each round, so the city comes from the fix instead
            // of being kept.
            SiteCityUtils.updateAppCityName(app, "");
            locate(type);
            LocationInfo info = (LocationInfo) located.get(0);
            // Every provider must produce the same fields; the type is the assertion message, so a
            // failure names the provider.
            assertEquals(type, "Shanghai Municipality|Shanghai|Pudong|1 Century Ave|Century Tower|121.4998|31.2397",
                info.getProvince() + "|" + info.getCity() + "|" + info.getArea() + "|" + info.getAddress() + "|"
                    + info.getName() + "|" + info.getLongitude() + "|" + info.getLatitude());
            SharedPreferences fix = app.getSharedPreferences(LocationUtils.PREFS, 0);
            // The fix is stored as strings under latitude, longitude, name and city.
            assertEquals("31.2397,121.4998,Century Tower,Shanghai",
                fix.getString("latitude", "") + "," + fix.getString("longitude", "") + ","
                    + fix.getString("name", "") + "," + fix.getString("city", ""));
            SiteCity city = (SiteCity) cities.get(0);
            assertEquals(type, "21,sh,Shanghai", city.getCityId() + "," + city.getDomain() + "," + city.getName());
        }
    }

    @Test
    public void aStoredCityIsKeptAndAnUnsupportedOneClearsIt() {
        // A stored city wins over the fix: Beijing, id 10, stays although the fix says Shanghai.
        SiteCityUtils.updateAppCityName(app, "Beijing");
        SiteCityUtils.updateAppCityId(app, "10");
        SiteCityUtils.updateAppCityDomain(app, "bj");
        setFix("Shanghai");
        locate("google");
        SiteCity city = (SiteCity) cities.get(0);
        assertEquals("10,bj,Beijing", city.getCityId() + "," + city.getDomain() + "," + city.getName());

        // A locality the server does not list yields id 0 with an empty domain and name, and
        // clears the stored name.
        setFix("Atlantis");
        locate("google");
        city = (SiteCity) cities.get(0);
        assertEquals("0,,", city.getCityId() + "," + city.getDomain() + "," + city.getName());
        assertEquals("", SiteCityUtils.getAppCityName(app));
    }

    @Test
    public void withNoFixGoogleFailsAndAMapReportsItsErrorCode() {
        // No fix was set: google fails with location is null, while amap fails with code 13, and
        // neither reaches the city callback.
        new LocationHelper(app).startLocate(true, "google", locationCallback, cityCallback);
        TestServer.await(() -> !located.isEmpty());
        assertEquals("location is null", ((HNError) located.get(0)).msg());

        located.clear();
        new LocationHelper(app).startLocate(true, "amap", locationCallback, cityCallback);
        TestServer.await(() -> !located.isEmpty());
        assertEquals(13, ((HNError) located.get(0)).code());
        assertTrue(cities.isEmpty());
    }

    @Test
    public void googleFailsWhenTheAddressLookupFailsOrFindsNone() {
        setFix("Shanghai");
        // The geocoder answering null and answering an empty list must both end in an HNError.
        for (List<Address> answer : Arrays.asList(null, new ArrayList<Address>())) {
            TestGeocoder.addresses = answer;
            located.clear();
            new LocationHelper(app).startLocate(true, "google", locationCallback, cityCallback);
            TestServer.await(() -> !located.isEmpty());
            assertTrue(located.get(0) instanceof HNError);
        }
        assertTrue(cities.isEmpty());
    }

    @Test
    public void anUnknownProviderTypeStartsNothing() {
        setFix("Shanghai");
        new LocationHelper(app).startLocate(true, "bing", locationCallback, cityCallback);
        // An unknown type gives no callback to wait for, so the test idles 300 ms and then checks
        // that nothing arrived or was stored.
        TestServer.idleFor(300);
        assertTrue(located.isEmpty() && cities.isEmpty());
        assertTrue(app.getSharedPreferences(LocationUtils.PREFS, 0).getAll().isEmpty());
    }
}
