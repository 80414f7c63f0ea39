/*
 * Reads and changes the news home's data through the base class's get and post, with one server
 * route per method, and passes each reply or error to the caller's callback. Paged lists build
 * their query with pageParams, and routes that need more keys add them to that map before the
 * call. Lists come back typed through anonymous TypeToken subclasses and single objects through
 * their class. Most calls carry the city id as a decimal string.
 */
package cn.calsaza.nativeui.server.client;

import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.server.resp.ImageAdResp;
import cn.calsaza.nativeui.server.resp.NewsCategoryResp;
import cn.calsaza.nativeui.server.resp.NewsInfoResp;
import cn.calsaza.nativeui.server.resp.NewsMediaCategoryResp;
import cn.calsaza.nativeui.server.resp.NewsMediaResp;
import cn.calsaza.nativeui.server.resp.PageNewsInfoResp;
import cn.calsaza.nativeui.server.resp.PageNewsSpecificResp;

import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/**
 * The news home's server routes. A city id of 0 asks for every city.
 */
public class NewsHomeClientFactory extends BaseClientFactory {

    public void getMediaCategoryList(int cityId, HNCallback<List<NewsMediaCategoryResp>, HNError> callback) {
        get("api/news/media/categories", params("cityId", String.valueOf(cityId)),
                new TypeToken<List<NewsMediaCategoryResp>>() {}.getType(), callback);
    }

    /**
     * The userId goes along so that each returned account's followType can describe its relation
     * to that user.
     */
    public void getClassifiedMediaList(String userId, String categoryId, int cityId, HNCallback<List<NewsMediaResp>, HNError> callback) {
        get("api/news/media/list", params("userId", userId, "categoryId", categoryId, "cityId", String.valueOf(cityId)),
                new TypeToken<List<NewsMediaResp>>() {}.getType(), callback);
    }

    /** Follows the media, or unfollows it when the user follows it already. */
    public void concernMedia(String userId, String mediaId, HNCallback<String, HNError> callback) {
        // The route toggles, so calling it twice for the same user and media leaves the follow
        // state as it was. The reply is read as a plain String.
        post("api/news/media/concern", params("userId", userId, "mediaId", mediaId), String.class, callback);
    }

    /**
     * One page of video news, keyed only by page and city.
     */
    public void getVideoNewsList(int page, int cityId, HNCallback<PageNewsInfoResp, HNError> callback) {
        get("api/news/video", pageParams(page, cityId), PageNewsInfoResp.class, callback);
    }

    /**
     * The query starts from the shared paging keys and then gets the user added.
     */
    public void getShortVideoNewsList(int page, String userId, int cityId, HNCallback<PageNewsInfoResp, HNError> callback) {
        Map<String, String> params = pageParams(page, cityId);
        // After this put, the query holds page, cityId and userId.
        params.put("userId", userId);
        get("api/news/shortvideo", params, PageNewsInfoResp.class, callback);
    }

    public void upShortVideo(String userId, String videoId, HNCallback<String, HNError> callback) {
        // Sends the user's up on the short video as a POST, and the reply is read as a plain
        // String.
        post("api/news/shortvideo/up", params("userId", userId, "videoId", videoId), String.class, callback);
    }

    /**
     * One page of atlas (image group) news, keyed like the other paged feeds.
     */
    public void getAtlasNewsList(int page, int cityId, HNCallback<PageNewsInfoResp, HNError> callback) {
        get("api/news/atlas", pageParams(page, cityId), PageNewsInfoResp.class, callback);
    }

    /**
     * Shares api/news/banner with getTopNewsBanner. Only the tab value, "specific" here, picks the
     * banner set.
     */
    public void getSpecificNewsBanner(int cityId, HNCallback<List<ImageAdResp>, HNError> callback) {
        get("api/news/banner", params("tab", "specific", "cityId", String.valueOf(cityId)),
                new TypeToken<List<ImageAdResp>>() {}.getType(), callback);
    }

    /**
     * Pages of specifics. Each specific carries the first page of its own articles.
     */
    public void getSpecificList(int page, int cityId, HNCallback<PageNewsSpecificResp, HNError> callback) {
        get("api/news/specific", pageParams(page, cityId), PageNewsSpecificResp.class, callback);
    }

    /**
     * The parameters come in the order categoryId, cityId, page, unlike the other paged methods,
     * which take page first. Callers must keep that order, because cityId and page are both ints
     * and a swap would still compile.
     */
    public void getOtherCategoryNewsList(String categoryId, int cityId, int page, HNCallback<PageNewsInfoResp, HNError> callback) {
        Map<String, String> params = pageParams(page, cityId);
        // The category key is added on top of page and cityId.
        params.put("categoryId", categoryId);
        get("api/news/category", params, PageNewsInfoResp.class, callback);
    }

    /**
     * The categories returned here are the extra tabs that follow the fixed ones.
     */
    public void getNewsMoreCategoryList(int cityId, HNCallback<List<NewsCategoryResp>, HNError> callback) {
        get("api/news/categories", params("cityId", String.valueOf(cityId)),
                new TypeToken<List<NewsCategoryResp>>() {}.getType(), callback);
    }

    /**
     * Same route as the specific banner, with tab "top".
     */
    public void getTopNewsBanner(int cityId, HNCallback<List<ImageAdResp>, HNError> callback) {
        get("api/news/banner", params("tab", "top", "cityId", String.valueOf(cityId)),
                new TypeToken<List<ImageAdResp>>() {}.getType(), callback);
    }

    /**
     * Not paged: the city's whole top list comes in one reply.
     */
    public void getHomeNewsTopList(int cityId, HNCallback<List<NewsInfoResp>, HNError> callback) {
        get("api/news/top", params("cityId", String.valueOf(cityId)),
                new TypeToken<List<NewsInfoResp>>() {}.getType(), callback);
    }

    /**
     * No page key is sent, yet the reply has the paged shape with a pageInfo.
     */
    public void getRecommendNewsSpecificList(int cityId, HNCallback<PageNewsSpecificResp, HNError> callback) {
        get("api/news/specific/recommend", params("cityId", String.valueOf(cityId)), PageNewsSpecificResp.class, callback);
    }

    /**
     * The userId lets each recommended account's followType describe that user's relation to it.
     */
    public void getRecommendMedias(String userId, int cityId, HNCallback<List<NewsMediaResp>, HNError> callback) {
        get("api/news/media/recommend", params("userId", userId, "cityId", String.valueOf(cityId)),
                new TypeToken<List<NewsMediaResp>>() {}.getType(), callback);
    }

    /** One ad of the city, null when it has none. */
    public void getNewsRandomAds(int cityId, HNCallback<NewsInfoResp, HNError> callback) {
        get("api/news/ad/random", params("cityId", String.valueOf(cityId)), NewsInfoResp.class, callback);
    }

    /**
     * The recommended feed, paged like the other feeds.
     */
    public void getRecommendNewsList(int page, int cityId, HNCallback<PageNewsInfoResp, HNError> callback) {
        get("api/news/recommend", pageParams(page, cityId), PageNewsInfoResp.class, callback);
    }

    /**
     * Builds the two keys that every paged route here shares. For example, page 2 in city 0 gives
     * page=2 and cityId=0, and city 0 asks for every city.
     */
    private static Map<String, String> pageParams(int page, int cityId) {
        return params("page", String.valueOf(page), "cityId", String.valueOf(cityId));
    }
}
