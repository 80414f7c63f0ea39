package cn.calsaza.nativeui.server.client;

import android.util.Base64;

import cn.calsaza.HNInitial;
import cn.calsaza.R;
import cn.calsaza.business.model.AppConfigModel;
import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.server.resp.FuncResp;
import cn.calsaza.nativeui.server.resp.ChatInfoResp;
import cn.calsaza.nativeui.server.resp.HNUserInfoResp;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The app's general server routes.
 */
public class HNClientFactory extends BaseClientFactory {
    public void getUserInfo(String userId, HNCallback<HNUserInfoResp, HNError> callback) {
        get("api/user/info", params("userId", userId), HNUserInfoResp.class, callback);
    }

    public void logout(String userId, HNCallback<Void, HNError> callback) {
        post("api/user/logout", params("userId", userId), Void.class, callback);
    }

    /** The reply {state, info: {name, cityid, domain}}; state 100 means the site serves the city. */
    public void verifyLocationCity(String province, String city, String area, HNCallback<JsonObject, HNError> callback) {
        get("api/location/verifyCity", params("province", province, "city", city, "area", area),
                JsonObject.class, callback);
    }

    /** Google Places nearby search around "lat,lng" within the radius in metres. */
    public void getGoogleLocationList(String latLng, String radius, String key, HNCallback<JsonObject, HNError> callback) {
        getRaw(googleApiBaseUrl() + "maps/api/place/nearbysearch/json",
                params("location", latLng, "radius", radius, "key", key), callback);
    }

    /** Google Places text search for the keyword, biased to "lat,lng" and the radius. */
    public void getGoogleSearchLocationList(String keyword, String latLng, String radius, String key,
                                            HNCallback<JsonObject, HNError> callback) {
        getRaw(googleApiBaseUrl() + "maps/api/place/textsearch/json",
                params("query", keyword, "location", latLng, "radius", radius, "key", key), callback);
    }

    private static String googleApiBaseUrl() {
        return HNInitial.getSingleton().getSetting(R.string.google_api_base_url);
    }

    public void getAppConfigInfo(HNCallback<AppConfigModel, HNError> callback) {
        get("api/app/config", null, AppConfigModel.class, callback);
    }

    /** Every module of the site, with its code and page url. */
    public void getAllFuncInfoList(HNCallback<List<FuncResp>, HNError> callback) {
        get("api/app/funcs", null, new TypeToken<List<FuncResp>>() {
        }.getType(), callback);
    }

    public void getChatInfo(int sendUserId, int receiveUserId, HNCallback<ChatInfoResp, HNError> callback) {
        get("api/chat/info", params("sendUserId", String.valueOf(sendUserId),
                "receiveUserId", String.valueOf(receiveUserId)), ChatInfoResp.class, callback);
    }

    /** Stores the user's voice intro (the recording's bytes, sent as base64). */
    public void uploadDatingRecord(int userId, byte[] record, HNCallback<Void, HNError> callback) {
        post("api/user/datingRecord", params("userId", String.valueOf(userId),
                "record", Base64.encodeToString(record, Base64.NO_WRAP)), Void.class, callback);
    }
}
