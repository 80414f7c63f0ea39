/*
 * Asks the server for the home page's module list and its rows of classified items and recommended
 * businesses. Each method is one GET through the base class with no query. An anonymous TypeToken
 * subclass keeps the list's element type, which a plain List.class would lose.
 */
package cn.calsaza.nativeui.server.client;

import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.server.resp.MoreModuleResp;
import cn.calsaza.uikit.model.BusinessInfo;
import cn.calsaza.uikit.model.CityResold;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The home page's routes: the module list and the home modules' rows.
 */
public class HouseHomeClientFactory extends BaseClientFactory {
    public void getMoreModuleList(HNCallback<List<MoreModuleResp>, HNError> callback) {
        get("api/home/modules", null, new TypeToken<List<MoreModuleResp>>() {
        }.getType(), callback);
    }

    public void getClassifiedInfoList(HNCallback<List<CityResold>, HNError> callback) {
        get("api/home/classified-info", null, new TypeToken<List<CityResold>>() {
        }.getType(), callback);
    }

    public void getRecommendBusinessList(HNCallback<List<BusinessInfo>, HNError> callback) {
        get("api/home/businesses", null, new TypeToken<List<BusinessInfo>>() {
        }.getType(), callback);
    }
}
