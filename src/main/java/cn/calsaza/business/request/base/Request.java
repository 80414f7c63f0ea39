/*
 * Wraps HttpUtility so callers can issue GET or POST calls with a route, string parameters and a
 * RequestCallBack; both methods log each response string and forward it unchanged to onSuccess.
 */
package cn.calsaza.business.request.base;

import cn.calsaza.function.util.Logger;

import com.mistyrain.http.HttpUtility;
import com.mistyrain.http.callback.StringCallback;
import com.mistyrain.http.config.HttpMethod;

import java.util.Map;

public class Request {
    /**
     * get请求
     *
     * @param route    服务器地址
     * @param params   参数
     * @param callback 回调方法
     */
    public static void get(String route, Map<String, String> params, final RequestCallBack callback) {
        try {
            // Only onResponse is overridden, so the callback hears only of responses delivered
            // there.
            HttpUtility.getInstance().execute(HttpMethod.GET, route, params, new StringCallback() {
                @Override
                public void onResponse(String result) {
                    Logger.i("request : " + result);
                    callback.onSuccess(result);
                }
            });
        } catch (Exception e) {
            // An exception thrown by execute itself is printed and swallowed, so the callback is
            // never called for it.
            e.printStackTrace();
        }
    }

    /**
     * post请求
     *
     * @param route    服务器地址
     * @param params   参数
     * @param callback 回调方法
     */
    public static void post(String route, Map<String, String> params, final RequestCallBack callback) {
        try {
            // Same flow as get, differing only in the HTTP method passed.
            HttpUtility.getInstance().execute(HttpMethod.POST, route, params, new StringCallback() {
                @Override
                public void onResponse(String result) {
                    Logger.i("request : " + result);
                    callback.onSuccess(result);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
