package cn.calsaza.nativeui.server.client;

import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.server.resp.HNUserInfoResp;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's general server routes.
 */
public class HNClientFactory extends BaseClientFactory {
    public void getUserInfo(String userId, HNCallback<HNUserInfoResp, HNError> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        get("api/user/info", params, HNUserInfoResp.class, callback);
    }

    public void logout(String userId, HNCallback<Void, HNError> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        post("api/user/logout", params, Void.class, callback);
    }
}
