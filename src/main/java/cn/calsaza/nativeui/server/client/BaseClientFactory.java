/*
 * Sends requests to the server's routes and unwraps their replies. Subclasses build a parameter
 * map with params, then call get or post with a route relative to the API base URL. Both go
 * through call, which parses the envelope and turns a nonzero code, a malformed reply or a network
 * error into onFail. getRaw fetches any full URL and hands back the reply as a plain JSON object.
 */
package cn.calsaza.nativeui.server.client;

import cn.calsaza.business.API;
import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.common.error.NoThrowError;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mistyrain.http.HttpUtility;
import com.mistyrain.http.callback.StringCallback;
import com.mistyrain.http.config.HttpMethod;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * What the client factories share: a route of the API base URL is called and its reply
 * {"code":0,"msg":"...","data":...} is handed to the callback on the main thread, data as type T.
 */
abstract class BaseClientFactory {
    /**
     * One Gson instance shared by all factories turns the data element into the caller's type.
     */
    private static final Gson GSON = new Gson();

    /** Name, value, name, value... */
    protected static Map<String, String> params(String... namesAndValues) {
        Map<String, String> params = new HashMap<>();
        // Pairs are read two at a time. A later duplicate name replaces the earlier value, and an
        // odd count throws on the missing last value.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return params;
    }

    protected <T> void get(String route, Map<String, String> params, Type type, HNCallback<T, HNError> callback) {
        // The route is appended as is, so "api/chat/token" follows the base URL directly.
        call(HttpMethod.GET, API.getInstance().getBaseUrl() + route, params, type, callback);
    }

    protected <T> void post(String route, Map<String, String> params, Type type, HNCallback<T, HNError> callback) {
        call(HttpMethod.POST, API.getInstance().getBaseUrl() + route, params, type, callback);
    }

    /** A reply that is the whole JSON object, with no envelope (the Google web API). */
    protected void getRaw(String url, Map<String, String> params, HNCallback<JsonObject, HNError> callback) {
        HttpUtility.getInstance().execute(HttpMethod.GET, url, params, new StringCallback() {
            @Override
            public void onResponse(String result) {
                JsonObject body;
                try {
                    body = new JsonParser().parse(result).getAsJsonObject();
                } catch (RuntimeException e) {
                    callback.onFail(new NoThrowError(-1, "bad reply: " + result));
                    return;
                }
                callback.onSuccess(body);
            }

            @Override
            public void onError(Exception e) {
                // A null message becomes the text "null" through String.valueOf.
                callback.onFail(new NoThrowError(-1, String.valueOf(e.getMessage())));
            }
        });
    }

    private <T> void call(HttpMethod method, String url, Map<String, String> params, Type type, HNCallback<T, HNError> callback) {
        HttpUtility.getInstance().execute(method, url, params, new StringCallback() {
            @Override
            public void onResponse(String result) {
                T data;
                try {
                    JsonObject body = new JsonParser().parse(result).getAsJsonObject();
                    // A missing or non-numeric code throws here and ends in the catch as a bad
                    // reply.
                    int code = body.get("code").getAsInt();
                    if (code != 0) {
                        callback.onFail(new HNError(code, body.has("msg") ? body.get("msg").getAsString() : ""));
                        return;
                    }
                    JsonElement element = body.get("data");
                    // A missing or JSON-null data field hands null to onSuccess.
                    data = element == null || element.isJsonNull() ? null : GSON.<T>fromJson(element, type);
                } catch (RuntimeException e) {
                    callback.onFail(new NoThrowError(-1, "bad reply: " + result));
                    return;
                }
                // onSuccess is called outside the try, so an exception thrown by the callback
                // itself does not turn into onFail.
                callback.onSuccess(data);
            }

            @Override
            public void onError(Exception e) {
                // A null message becomes the text "null" through String.valueOf.
                callback.onFail(new NoThrowError(-1, String.valueOf(e.getMessage())));
            }
        });
    }
}
