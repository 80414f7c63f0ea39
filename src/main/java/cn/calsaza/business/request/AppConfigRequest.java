/*
 * Fetches app configuration with a GET to the route from API, passing the response string to the
 * callback.
 */
package cn.calsaza.business.request;

import cn.calsaza.business.API;
import cn.calsaza.business.request.base.BaseRequest;
import cn.calsaza.business.request.base.Request;
import cn.calsaza.business.request.base.RequestCallBack;

import java.util.HashMap;
import java.util.Map;

public class AppConfigRequest extends BaseRequest<Map<String, Object>> {
    @Override
    public void request(Map<String, Object> hashMap, RequestCallBack callBack) {
        // The incoming map goes unread; the request carries an empty parameter map.
        Map<String, String> params = new HashMap<>();
        Request.get(API.getInstance().getAppConfig(), params, callBack);
    }
}
