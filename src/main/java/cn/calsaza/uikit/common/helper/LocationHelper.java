/*
 * Obtains one device location fix through the Baidu, Google or AMap service chosen by a string,
 * and turns it into province, city, district, address, point name and coordinates. Each provider
 * path reports that data to the location callback, saves it through LocationUtils, and then passes
 * the region to verifyLocationCity. When verification is on, the server's answer decides which
 * site city stays in SiteCityUtils storage, and the site-city callback receives what storage then
 * holds. The callbacks and the verification flag live in fields that every startLocate call
 * overwrites, so asynchronous results from an earlier call go to whichever callbacks were stored
 * last.
 */
package cn.calsaza.uikit.common.helper;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.calsaza.function.util.LocationUtils;
import cn.calsaza.function.util.Logger;
import cn.calsaza.function.util.SiteCityUtils;
import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.common.error.NoThrowError;
import cn.calsaza.nativeui.post.location.service.LocationService;
import cn.calsaza.nativeui.server.client.HNClientFactory;
import cn.calsaza.uikit.model.LocationInfo;
import cn.calsaza.uikit.model.SiteCity;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.Poi;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;

public class LocationHelper {

    private final String TAG = LocationHelper.class.getSimpleName();
    /**
     * Holds the application context rather than the caller's, so the provider listeners, which run
     * after startLocate returns, keep no reference to an Activity.
     */
    private Context context;

    /**
     * Either callback may be null; every use checks for null, so a caller can ignore either
     * result.
     */
    private HNCallback<LocationInfo, HNError> locationCallback = null;
    private HNCallback<SiteCity, HNError> siteCityCallback = null;
    /**
     * Read only when a fix arrives, so the value from the most recent startLocate call applies.
     */
    private boolean isNeedVerifyLocationCity;


    public LocationHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Starts an asynchronous lookup whose results arrive later through the callbacks. The type
     * must equal "baidu", "google" or "amap" exactly (case-sensitive); any other value, null
     * included, starts nothing and calls neither callback.
     */
    public void startLocate(boolean isNeedVerifyLocationCity, String locationServerType,
                            HNCallback<LocationInfo, HNError> locationCallback,
                            HNCallback<SiteCity, HNError> siteCityCallback) {

        this.locationCallback = locationCallback;
        this.siteCityCallback = siteCityCallback;
        this.isNeedVerifyLocationCity = isNeedVerifyLocationCity;

        if ("baidu".equals(locationServerType)) {
            initBaidu();
        } else if ("google".equals(locationServerType)) {
            initGoogle();
        } else if ("amap".equals(locationServerType)) {
            initGaoDe();
        }
    }

    private void initGaoDe() {
        // A new client is built on every call, and setOnceLocation below limits it to a single
        // fix.
        AMapLocationClient aMapLocationClient = new AMapLocationClient(context);
        aMapLocationClient.setLocationListener(aMapLocation -> {
            if (aMapLocation == null) {
                if (locationCallback != null) {
                    locationCallback.onFail(new NoThrowError(-1, "location is null"));
                }
                return;
            }
            // Error code 0 is success; any other code and its info text go unchanged into the
            // NoThrowError passed to onFail.
            if (aMapLocation.getErrorCode() == 0) {//定位成功
                // An exception thrown in this block is only printed and is not reported to either
                // callback.
                try {
                    String latitude = String.valueOf(aMapLocation.getLatitude());
                    String longitude = String.valueOf(aMapLocation.getLongitude());
                    String address = aMapLocation.getAddress();
                    String name = aMapLocation.getAoiName();    //点名称
                    String province = aMapLocation.getProvince();
                    String city = aMapLocation.getCity();
                    String area = aMapLocation.getDistrict();

                    if (locationCallback != null) {
                        locationCallback.onSuccess(new LocationInfo(province, city, area, address, name, longitude, latitude));
                    }

                    // Saving comes after onSuccess and before verification, the same order the
                    // other two providers use.
                    LocationUtils.updateCurrentLocation(context, latitude, longitude, address, name, province, city, area);

                    verifyLocationCity(province, city, area);

                    Logger.i(TAG + ", gaode name:" + name + "  address=" + address);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                //定位失败
                if (locationCallback != null) {
                    locationCallback.onFail(new NoThrowError(aMapLocation.getErrorCode(), aMapLocation.getErrorInfo()));
                }
                Logger.e(TAG + ", gaode location Error  ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }

        });
        AMapLocationClientOption aMapLocationClientOption = new AMapLocationClientOption();
        // The options request high-accuracy mode, address resolution (which fills the province,
        // city and address read above), one fix only, and a 20000 ms network timeout.
        aMapLocationClientOption.setLocationMode(AMapLocationClientOption
                .AMapLocationMode.Hight_Accuracy);
        aMapLocationClientOption.setNeedAddress(true);
        aMapLocationClientOption.setOnceLocation(true);
        aMapLocationClientOption.setHttpTimeOut(20000);
        aMapLocationClient.setLocationOption(aMapLocationClientOption);
        aMapLocationClient.startLocation();
    }


    private void initBaidu() {
        LocationService locationService = new LocationService(context);
        // Applies the LocationService's own default option set.
        locationService.setLocationOption(locationService.getDefaultLocationClientOption());

        locationService.registerListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {

                if (location == null) {
                    if (locationCallback != null) {
                        locationCallback.onFail(new NoThrowError(-1, "location is null"));
                    }
                    return;
                }

                // Unlike the AMap path, this path checks no error type: any non-null location
                // counts as success, even if its address fields are null.
                String latitude = String.valueOf(location.getLatitude());
                String longitude = String.valueOf(location.getLongitude());
                String address = location.getAddrStr();

                // The point name is the first POI's name, or the empty string when the POI list is
                // null or empty.
                String name = "";
                List<Poi> poiList = location.getPoiList();
                if (poiList != null && !poiList.isEmpty()) {
                    name = poiList.get(0).getName();
                }

                String province = location.getProvince();
                String city = location.getCity();
                String area = location.getDistrict();

                if (locationCallback != null) {
                    locationCallback.onSuccess(new LocationInfo(province, city, area, address, name, longitude, latitude));
                }

                Logger.i(TAG + ", latitude=" + latitude + "   longitude=" + longitude);

                LocationUtils.updateCurrentLocation(context, latitude, longitude, address, name, province, city, area);

                //城市验证
                verifyLocationCity(province, city, area);
            }
        });

        locationService.start();
    }


    private void initGoogle() {
        GoogleApiClient.ConnectionCallbacks connectionCallback = new GoogleApiClient.ConnectionCallbacks() {

            @Override
            public void onConnected(Bundle bundle) {

                // getLastLocation returns the most recent cached position and does not request a
                // new one; a null result means none is available and is reported as failure code
                // -1.
                try {
                    // mGoogleApiClient连接后获取最后一次位置信息
                    android.location.Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                    if (lastLocation != null) {
                        double latitude = lastLocation.getLatitude();
                        double longitude = lastLocation.getLongitude();

                        getGoogleAddressAndSave(latitude, longitude);

                    } else {
                        if (locationCallback != null) {
                            locationCallback.onFail(new NoThrowError(-1, "location is null"));
                        }
                    }

                } catch (Exception e) {
                    // Any exception here, for example from getLastLocation, is reported with the
                    // same code and message as a missing location.
                    if (locationCallback != null) {
                        locationCallback.onFail(new NoThrowError(-1, "location is null"));
                    }
                    e.printStackTrace();
                }
            }

            // A suspended connection is ignored and no callback runs.
            @Override
            public void onConnectionSuspended(int i) {

            }
        };

        // The field must be assigned before connect(), because onConnected reads mGoogleApiClient
        // from this instance.
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                // 添加一个连接回调接口
                .addConnectionCallbacks(connectionCallback)
                // 绑定onConnectionFailed解决链接失败的方法
                .addOnConnectionFailedListener(connectionResult -> {
                    // A failed connection is only logged; neither callback is called.
                    Log.e("google", "google connect failed");
                })
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }


    /**
     * Reverse-geocodes one result for the fix. An empty or null list, like a failed lookup, reaches
     * the caller as a failure.
     * Address line 0 becomes the address and line 1 the name; Geocoder gives null for a line the
     * address lacks.
     */
    final void getGoogleAddressAndSave(final double latitude, final double longitude) {

        // Geocoder uses the device's default locale, so the names come back in that language.
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());

        try {
            // Requests at most one result; getFromLocation blocks on network I/O and can throw
            // IOException, which the catch below turns into onFail.
            List<Address> addressList = geocoder.getFromLocation(
                    latitude, longitude, 1);
            if (addressList == null || addressList.isEmpty()) {
                if (locationCallback != null) {
                    locationCallback.onFail(new NoThrowError(-1, "address is null"));
                }
                return;
            }

            // The coordinates are stored and reported as their String.valueOf forms, for example
            // 31.2304 becomes "31.2304".
            String currentLatitude = String.valueOf(latitude);
            String currentLongitude = String.valueOf(longitude);

            String address = addressList.get(0).getAddressLine(0);
            String name = addressList.get(0).getAddressLine(1);
            // Admin area, locality and sub-locality map to province, city and area, and any of
            // them can be null.
            String province = addressList.get(0).getAdminArea();
            String city = addressList.get(0).getLocality();
            String area = addressList.get(0).getSubLocality();//区级

            if (locationCallback != null) {
                locationCallback.onSuccess(new LocationInfo(province, city, area, address, name, currentLongitude, currentLatitude));
            }

            LocationUtils.updateCurrentLocation(context, currentLatitude, currentLongitude, address, name, province, city, area);

            //城市验证
            verifyLocationCity(province, city, area);

        } catch (Exception e) {
            if (locationCallback != null) {
                // String.valueOf turns a null exception message into the text "null", so the error
                // always carries a message.
                locationCallback.onFail(new NoThrowError(-1, String.valueOf(e.getMessage())));
            }
            e.printStackTrace();
        }
    }


    /**
     * Set by initGoogle and read in onConnected; each initGoogle call replaces it with a new
     * client.
     */
    GoogleApiClient mGoogleApiClient;


    //城市验证
    private void verifyLocationCity(String province, String city, String area) {

        //是否需要城市验证  首先判断是不是开启了城市验证的开关
        if (!isNeedVerifyLocationCity) {
            // When verification is off, the site-city callback is never called for this fix.
            return;
        }

        HNClientFactory factory = new HNClientFactory();
        // Sends the located province, city and area to the server; a failure passes the server's
        // HNError straight to the site-city callback.
        factory.verifyLocationCity(province, city, area, new HNCallback<JsonObject, HNError>() {
            @Override
            public void onFail(HNError hnError) {
                Logger.i(TAG + ", verifyLocationCity failed, errCode:" + hnError.code() + "  errMsg:" + hnError.msg());
                if (siteCityCallback != null) {
                    siteCityCallback.onFail(hnError);
                }
            }

            @Override
            public void onSuccess(JsonObject result) {
                int state = result.get("state").getAsInt();
                // State 100 means the region is a supported site city; any other state means it is
                // not.
                if (state == 100) {//验证成功

                    JsonObject info = result.getAsJsonObject("info");
                    String cityName = info.get("name").getAsString();
                    String cityId = info.get("cityid").getAsString();
                    String cityDomain = info.get("domain").getAsString();

                    // A city already in storage wins. Example: if the stored name is empty and the
                    // server returns a city, that city's name, id and domain are stored; if a name
                    // is already stored, storage stays unchanged and the callback below reports
                    // the earlier city, not the located one.
                    if (TextUtils.isEmpty(SiteCityUtils.getAppCityName(context))) {
                        Logger.i(TAG + ", verifyLocationCity cityName=" + cityName);
                        SiteCityUtils.updateAppCityName(context, cityName);
                        SiteCityUtils.updateAppCityId(context, cityId);
                        SiteCityUtils.updateAppCityDomain(context, cityDomain);
                    }

                } else {
                    //不支持该城市
                    Logger.i(TAG + ", verifyLocationCity cityName=null");
                    // An unsupported region clears all three stored values, including a city
                    // stored earlier.
                    SiteCityUtils.updateAppCityName(context, "");
                    SiteCityUtils.updateAppCityId(context, "");
                    SiteCityUtils.updateAppCityDomain(context, "");
                }

                // The SiteCity is read back from storage, so it reflects the branch taken above
                // rather than the raw server answer; the constructor takes id, domain, name in
                // that order.
                if (siteCityCallback != null) {
                    siteCityCallback.onSuccess(new SiteCity(
                            SiteCityUtils.getAppCityId(context),
                            SiteCityUtils.getAppCityDomain(context),
                            SiteCityUtils.getAppCityName(context)));
                }

                Logger.i(TAG + ", verifyLocationCity currentCityId=" + SiteCityUtils.getAppCityId(context) +
                        "  cityName=" + SiteCityUtils.getAppCityName(context));

            }
        });
    }
}
