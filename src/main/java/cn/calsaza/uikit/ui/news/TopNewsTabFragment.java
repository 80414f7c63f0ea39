/*
 * Builds a news tab from a search box, an image banner, a top-news list, recommended specific
 * items, recommended media and a paged news feed. Each of these is filled from its own
 * asynchronous request keyed by the app's city id. onCreateView must run initView before
 * refreshText and initData, since both read the views it binds. The first feed page goes to one
 * NewsInfoLayout. Each later page is requested when the scroll view reports the bottom, passes
 * through a random-ad request, and is added to a second layout whose page counter and load-more
 * flag steer the next request. Taps on items, and a non-empty search, open their URL through
 * LoadActivity.
 */
package cn.calsaza.uikit.ui.news;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import cn.calsaza.function.util.AccountUtils;
import cn.calsaza.function.util.Logger;
import cn.calsaza.function.util.MultiLanguageUtils;
import cn.calsaza.function.util.SiteCityUtils;
import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.common.handler.HNWeakHandler;
import cn.calsaza.nativeui.realm.HNUserInfo;
import cn.calsaza.nativeui.server.client.HNClientFactory;
import cn.calsaza.nativeui.server.client.NewsHomeClientFactory;
import cn.calsaza.nativeui.server.resp.FuncResp;
import cn.calsaza.nativeui.server.resp.ImageAdResp;
import cn.calsaza.nativeui.server.resp.MultiLanguageTextResp;
import cn.calsaza.nativeui.server.resp.NewsInfoResp;
import cn.calsaza.nativeui.server.resp.NewsMediaResp;
import cn.calsaza.nativeui.server.resp.PageInfoResp;
import cn.calsaza.nativeui.server.resp.PageNewsInfoResp;
import cn.calsaza.nativeui.server.resp.PageNewsSpecificResp;
import cn.calsaza.nativeui.server.resp.TextSiteConfigResp;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.BaseTabFragment;
import cn.calsaza.uikit.model.Banner;
import cn.calsaza.uikit.model.NewsInfo;
import cn.calsaza.uikit.ui.LoadActivity;
import cn.calsaza.uikit.ui.widget.HomeNestedScrollView;
import cn.calsaza.uikit.ui.widget.NewsHomeTopLayout;
import cn.calsaza.uikit.ui.widget.NewsInfoLayout;
import cn.calsaza.uikit.ui.widget.NewsMultiSpecificLayout;
import cn.calsaza.uikit.ui.widget.RecommendMediasLayout;
import cn.calsaza.uikit.ui.widget.TopNewsAutoBannerLayout;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Network callbacks write straight into the bound layouts, so every refresh method relies on
 * initView having run first.
 */
public class TopNewsTabFragment extends BaseTabFragment {
    private final String TAG = TopNewsTabFragment.class.getSimpleName();
    private Context mContext;
    private EditText mSearchET;
    private ImageView mSearchIV;
    private HomeNestedScrollView mNestedScrollView;
    private TopNewsAutoBannerLayout mBannerLayout;
    private NewsHomeTopLayout mTopNewsLayout;
    private NewsMultiSpecificLayout mRecommendSpecificLayout;
    private RecommendMediasLayout mRecommendMediasLayout;
    private NewsInfoLayout mRecommendNewsInfoLayout;
    private NewsInfoLayout mPageNewsInfoLayout;

    /**
     * Set once in initData from the stored city id and reused by every later request, including
     * those started by scrolling.
     */
    private int mCurrentCityId;
    /**
     * Holds the signed-in user's id, or the string "0" when AccountUtils returns no user; sent
     * with media and follow requests.
     */
    private String mCurrentUserId;
    /**
     * Null until the function-list request in initData succeeds; while null, the search button
     * does nothing.
     */
    private String mBaseNewsUrl;

    /**
     * Created on the main looper in initData and set back to null in onDestroy, so each lifecycle
     * method checks it before use.
     */
    private TopNewsWeakHandler handler = null;
    private NewsHomeClientFactory newsClientFactory = new NewsHomeClientFactory();

    private HNClientFactory clientFactory = new HNClientFactory();

    /**
     * Attaches an empty arguments Bundle; no code here reads anything back from it.
     */
    public static TopNewsTabFragment newInstance() {
        Bundle args = new Bundle();
        TopNewsTabFragment fragment = new TopNewsTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs after the fragment is attached, so getContext() returns the host context
        // here; it is used for inflating and for the city lookup.
        mContext = getContext();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.fragment_top_news_tab, container, false);
        // initView comes first because refreshText and initData both read the views it binds.
        initView(rootView);
        refreshText();
        initData();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending handler messages are dropped while the tab is not visible; the handler can be
        // null once onDestroy has run.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        // Stops banner sliding while paused; onResume restarts it.
        pauseRoll();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeRoll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBannerLayout != null) {
            // Clears the banner's own handler as pauseRoll does, so no slide step runs after
            // destruction.
            mBannerLayout.getBannerHandler().removeCallbacksAndMessages(null);
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            // Setting the field to null lets initData create a fresh handler if the view is built
            // again.
            handler = null;
        }
    }

    /**
     * Restarts automatic banner sliding; it does nothing until initView has bound the banner.
     */
    public void resumeRoll() {
        if (mBannerLayout != null) {
            mBannerLayout.autoSlideShow();
        }
    }

    /**
     * Stops sliding by removing every pending message from the banner's handler.
     */
    public void pauseRoll() {
        if (mBannerLayout != null) {
            mBannerLayout.getBannerHandler().removeCallbacksAndMessages(null);
        }
    }

    private void initView(View rootView) {
        mSearchET = rootView.findViewById(R.id.et_search);
        mSearchIV = rootView.findViewById(R.id.iv_search);
        mSearchIV.setOnClickListener(v -> {
            String keywords = mSearchET.getText().toString();
            // Nothing is opened for an empty search box, nor while mBaseNewsUrl is unknown: it is
            // filled only by the getAllFuncInfoList callback in initData.
            if (TextUtils.isEmpty(keywords) || mBaseNewsUrl == null) {
                return;
            }
            // Uri.encode percent-encodes the keywords, so "a b" is sent as keywords=a%20b.
            openDetailPage(mBaseNewsUrl + "/searchlist.html?keywords=" + Uri.encode(keywords));
        });

        mNestedScrollView = rootView.findViewById(R.id.nested_scrollview);
        // The scroll view's own listener below drives paging through onBottom.
        mNestedScrollView.setNestedScrollingEnabled(false);
        mNestedScrollView.setScrollChangedListener(new HomeNestedScrollView.OnPageScrollChangeListener() {
            @Override
            public void onBottom() {
                // A counter of 2 means the first page has loaded and more exist, because
                // doLoadFirstPageSuccess moved it from 1 to 2. Reaching the bottom then shows
                // recommended media and requests them, on every bottom event while the counter is
                // still 2.
                if (mPageNewsInfoLayout.getCurrentPage() == 2) {
                    mRecommendMediasLayout.setVisibility(View.VISIBLE);
                    refreshRecommendMedia(mCurrentUserId, mCurrentCityId);
                }
                // The in-loading flag blocks a second request while one is pending.
                // doLoadMoreSuccess or doLoadNewsFail clears it, and the load-more flag comes from
                // the server's page info.
                if (!mPageNewsInfoLayout.isInLoading() && mPageNewsInfoLayout.isLoadMore()) {
                    mPageNewsInfoLayout.setVisibility(View.VISIBLE);
                    mPageNewsInfoLayout.setInLoading(true);
                    mPageNewsInfoLayout.showLoading();
                    // The counter already names the next page to fetch, because each success
                    // handler adds one after a page that has a successor.
                    loadPageNews(mPageNewsInfoLayout.getCurrentPage(), mCurrentCityId);
                }
            }
            @Override
            public void onTop() {}
            @Override
            public void onScrollChange(int scrollX, int scrollY, int oldX, int oldY) {}
        });

        mBannerLayout = rootView.findViewById(R.id.layout_banner);

        mTopNewsLayout = rootView.findViewById(R.id.layout_news_top);
        mTopNewsLayout.setOnClickNewsListener(url -> openDetailPage(url));

        mRecommendSpecificLayout = rootView.findViewById(R.id.layout_news_specific);
        mRecommendSpecificLayout.setListener((position, id, url) ->
                openDetailPage(url));

        mRecommendMediasLayout = rootView.findViewById(R.id.layout_concern_media);
        // Kept hidden until onBottom sees the feed's page counter at 2.
        mRecommendMediasLayout.setVisibility(View.GONE);
        mRecommendMediasLayout.setMediaListener(new RecommendMediasLayout.OnClickMediaListener() {
            @Override
            public void onClickMedia(String url) {
                openDetailPage(url);
            }

            @Override
            public void onConcern(int position, String mediaId) {
                refreshConcernMediaStatus(position, mCurrentUserId, mediaId);
            }

            @Override
            public void onViewMore() {
                // The tab has no action of its own for this tap. It forwards it to the listener
                // given to setOnViewMoreMediaListener, or drops it when none is set.
                if (mediaListener != null) {
                    mediaListener.onViewMore();
                }
            }
        });

        mRecommendNewsInfoLayout = rootView.findViewById(R.id.layout_recommend_news);
        mRecommendNewsInfoLayout.setListener(this::openDetailPage);
        mPageNewsInfoLayout = rootView.findViewById(R.id.layout_recommend_page_news);
        mPageNewsInfoLayout.setListener(url -> openDetailPage(url));
    }

    private void initData() {
        if (handler == null) {
            handler = new TopNewsWeakHandler(Looper.getMainLooper(), this);
        }
        // Integer.parseInt throws NumberFormatException if the stored city id is not a plain
        // decimal integer, for example null or empty.
        mCurrentCityId = Integer.parseInt(SiteCityUtils.getAppCityId(mContext));
        HNUserInfo userInfo = AccountUtils.getHNUserInfo();
        mCurrentUserId = userInfo == null ? "0" : userInfo.getUserId();

        // Each of these requests updates only its own layout, so none depends on another's result.
        refreshBanner(mCurrentCityId);
        refreshTopNews(mCurrentCityId);
        refreshRecommendSpecific(mCurrentCityId);
        // The first page number is read from the recommend layout. loadPageNews routes page 1 to
        // that layout and any other page to the paged layout.
        loadPageNews(mRecommendNewsInfoLayout.getCurrentPage(), mCurrentCityId);

        // A failure is ignored and leaves mBaseNewsUrl null, which keeps search disabled.
        clientFactory.getAllFuncInfoList(new HNCallback<List<FuncResp>, HNError>() {
            @Override
            public void onFail(HNError errorObj) {
            }
            @Override
            public void onSuccess(List<FuncResp> respList) {
                // The search URL is built on the function entry chosen by the key "article".
                mBaseNewsUrl = getSatisfiedFuncUrl(respList, "article");
            }
        });
    }

    private void refreshText() {
        if (getActivity() == null) {
            return;
        }
        // Gson returns null for a null JSON string, which the next check turns into an early
        // return.
        String multiLanguageJson = MultiLanguageUtils.getMultiLanguageJson(getActivity().getApplicationContext());
        MultiLanguageTextResp multiLanguageTextResp = new Gson().fromJson(multiLanguageJson, MultiLanguageTextResp.class);

        TextSiteConfigResp textSiteConfigResp = multiLanguageTextResp == null ? null : multiLanguageTextResp.getSiteConfig();
        // Without a site config, the search hint and every layout keep the text they already show.
        if (textSiteConfigResp == null) {
            return;
        }

        mSearchET.setHint(textSiteConfigResp.getTextSearchHint());
        mTopNewsLayout.refreshText(textSiteConfigResp);
        mRecommendSpecificLayout.refreshText(textSiteConfigResp);
        mRecommendMediasLayout.refreshText(textSiteConfigResp);
        mRecommendNewsInfoLayout.refreshText(textSiteConfigResp);
        mPageNewsInfoLayout.refreshText(textSiteConfigResp);
    }

    private void openDetailPage(String url) {
        // Items with a null or empty URL open nothing when tapped.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        LoadActivity.openFromFragment(this, url);
    }

    private void refreshBanner(int cityId) {
        newsClientFactory.getTopNewsBanner(cityId, new HNCallback<List<ImageAdResp>, HNError>() {
            @Override
            public void onFail(HNError errorObj) {
                // A failure is only logged; the banner keeps whatever it showed before.
                Logger.i(TAG + ",top refreshBanner error=" + errorObj.msg());
            }
            @Override
            public void onSuccess(List<ImageAdResp> respList) {
                // A null or empty list hides the whole banner rather than showing an empty slider.
                if (respList == null || respList.isEmpty()) {
                    mBannerLayout.setVisibility(View.GONE);
                    return;
                }

                Logger.i(TAG + ",top refreshBanner size=" + respList.size());
                List<Banner> bannerList = new ArrayList<>();
                // Each ad becomes one Banner of image URL and link, in server order.
                for (ImageAdResp adResp : respList) {
                    bannerList.add(new Banner(adResp.getImgUrl(), adResp.getLink()));
                }
                mBannerLayout.refreshBannerWithFresh(bannerList, true);
            }
        });
    }

    private void refreshTopNews(int cityId) {
        newsClientFactory.getHomeNewsTopList(cityId, new HNCallback<List<NewsInfoResp>, HNError>() {
            @Override
            public void onFail(HNError errorObj) {
                if (mTopNewsLayout == null) {
                    return;
                }

                // On failure, null is passed so the layout itself handles the no-data case.
                mTopNewsLayout.refreshTopNews(null);
            }

            @Override
            public void onSuccess(List<NewsInfoResp> respList) {
                if (mTopNewsLayout == null) {
                    return;
                }

                List<NewsInfo> newsInfoList = new ArrayList<>();
                for (NewsInfoResp newsInfoResp : respList) {

                    NewsInfo newsInfo = new NewsInfo();
                    // Every item from this list is flagged as a top item, unlike feed items, which
                    // are built with setTop(false).
                    newsInfo.setTop(true);
                    newsInfo.setTitle(newsInfoResp.getTitle());
                    newsInfo.setDescription(newsInfoResp.getDescription());
                    newsInfo.setSource(newsInfoResp.getSource());
                    newsInfo.setType(newsInfoResp.getType());
                    newsInfo.setPublishDate(newsInfoResp.getPublishDate());
                    newsInfo.setImageUrl(newsInfoResp.getSingleImageUrl());
                    newsInfo.setGroupImages(newsInfoResp.getGroupImgUrls());
                    newsInfo.setViewNum(newsInfoResp.getViewNum());
                    newsInfo.setLargeImage(newsInfoResp.isShowLargeImage());
                    newsInfo.setUrl(newsInfoResp.getUrl());
                    newsInfo.setVideoDuration(newsInfoResp.getVideoDuration());
                    newsInfo.setVideoUrl(newsInfoResp.getVideoUrl());

                    newsInfoList.add(newsInfo);
                }
                mTopNewsLayout.refreshTopNews(newsInfoList);
            }
        });
    }

    private void refreshRecommendSpecific(int cityId) {
        newsClientFactory.getRecommendNewsSpecificList(cityId, new HNCallback<PageNewsSpecificResp, HNError>() {
            @Override
            public void onFail(HNError errorObj) {
                if (mRecommendSpecificLayout == null) {
                    return;
                }

                mRecommendSpecificLayout.refreshSpecific(null);
            }

            @Override
            public void onSuccess(PageNewsSpecificResp pageNewsSpecificResp) {
                if (mRecommendSpecificLayout == null) {
                    return;
                }

                // A null response, a null list and an empty list all collapse to
                // refreshSpecific(null), just as a failure does.
                if (pageNewsSpecificResp == null
                        || pageNewsSpecificResp.getSpecificRespList() == null
                        || pageNewsSpecificResp.getSpecificRespList().isEmpty()) {
                    mRecommendSpecificLayout.refreshSpecific(null);
                    return;
                }

                mRecommendSpecificLayout.refreshSpecific(pageNewsSpecificResp);
            }
        });
    }

    private void refreshRecommendMedia(String userId, int cityId) {
        newsClientFactory.getRecommendMedias(userId, cityId, new HNCallback<List<NewsMediaResp>, HNError>() {
            @Override
            public void onFail(HNError errorObj) {
                if (mRecommendMediasLayout == null) {
                    return;
                }

                mRecommendMediasLayout.refreshMedias(null);
            }

            @Override
            public void onSuccess(List<NewsMediaResp> respList) {
                if (mRecommendMediasLayout == null) {
                    return;
                }

                mRecommendMediasLayout.refreshMedias(respList);
            }
        });
    }

    private void refreshConcernMediaStatus(final int position, String userId, final String mediaId) {
        newsClientFactory.concernMedia(userId, mediaId, new HNCallback<String, HNError>() {
            @Override
            public void onFail(HNError errorObj) {
                if (mRecommendMediasLayout == null) {
                    return;
                }

                // A failed follow request refreshes the media layout with null rather than
                // changing a single item.
                mRecommendMediasLayout.refreshMedias(null);
            }

            @Override
            public void onSuccess(String s) {
                if (mRecommendMediasLayout == null) {
                    return;
                }

                // On success, only the item at the tapped position is updated, using the media id
                // reported with the tap.
                mRecommendMediasLayout.refreshMediaConcernStatus(position, mediaId);
            }
        });
    }

    /**
     * Fetches one ad to place ahead of a later feed page. Every branch ends in doLoadMoreSuccess,
     * so the page is shown whether the ad arrives, is null or fails.
     */
    private void refreshRandomAds(int cityId, final PageNewsInfoResp pageNewsInfoResp) {
        newsClientFactory.getNewsRandomAds(cityId, new HNCallback<NewsInfoResp, HNError>() {
            @Override
            public void onSuccess(NewsInfoResp newsInfoResp) {
                if (newsInfoResp == null) {
                    doLoadMoreSuccess(null, pageNewsInfoResp);
                    return;
                }

                // The ad item carries only images and a title, with setAd(true) marking it apart
                // from news items.
                NewsInfo newsInfo = new NewsInfo();
                newsInfo.setTop(false);
                newsInfo.setAd(true);
                newsInfo.setImageUrl(newsInfoResp.getSingleImageUrl());
                newsInfo.setGroupImages(newsInfoResp.getGroupImgUrls());
                newsInfo.setTitle(newsInfoResp.getTitle());

                doLoadMoreSuccess(newsInfo, pageNewsInfoResp);
            }
            @Override
            public void onFail(HNError errorObj) {
                // The page is still shown, without an ad, as when there is none.
                doLoadMoreSuccess(null, pageNewsInfoResp);
            }
        });
    }

    private void loadPageNews(final int page, int cityId) {
        // The target layout is chosen before the request, so a failure resets the same layout that
        // asked.
        final NewsInfoLayout newsInfoLayout = page == 1 ? mRecommendNewsInfoLayout : mPageNewsInfoLayout;

        newsClientFactory.getRecommendNewsList(page, cityId, new HNCallback<PageNewsInfoResp, HNError>() {
            @Override
            public void onFail(HNError errorObj) {
                doLoadNewsFail(newsInfoLayout);
            }

            @Override
            public void onSuccess(PageNewsInfoResp pageNewsInfoResp) {
                // Page 1 skips the ad request and fills the recommend layout directly.
                if (page == 1) {
                    doLoadFirstPageSuccess(pageNewsInfoResp);
                    return;
                }

                refreshRandomAds(cityId, pageNewsInfoResp);
            }
        });
    }

    /**
     * Clears the layout's loading flags but leaves its page counter and load-more flag alone. The
     * next bottom event therefore requests the same page again.
     */
    private void doLoadNewsFail(NewsInfoLayout layout) {
        if (layout == null) {
            return;
        }

        layout.completeLoadMore();
        layout.setInLoading(false);

        // Uses the same split as the success handlers: true for page 1, false for later pages,
        // each with a null list.
        if (layout.getCurrentPage() == 1) {
            layout.load(true, null);
            return;
        }

        layout.load(false, null);
    }

    private void doLoadMoreSuccess(NewsInfo newsInfoAd, PageNewsInfoResp pageNewsInfoResp) {
        // Loading state is cleared before the null check, so an empty response still ends the
        // spinner and unblocks the next bottom event.
        mPageNewsInfoLayout.completeLoadMore();
        mPageNewsInfoLayout.setInLoading(false);

        if (pageNewsInfoResp == null) {
            return;
        }

        PageInfoResp pageInfo = pageNewsInfoResp.getPageInfo();
        // Example: the server reports page 2 of 3, so the counter becomes 2, 2 < 3 sets load-more,
        // and the counter moves to 3. For page 3 of 3, 3 < 3 is false, the counter stays 3 and no
        // further page is requested. Missing page info keeps the counter and stops loading.
        mPageNewsInfoLayout.setCurrentPage(pageInfo == null ? mPageNewsInfoLayout.getCurrentPage() : pageInfo.getCurrentPage());
        mPageNewsInfoLayout.setLoadMore(pageInfo != null && mPageNewsInfoLayout.getCurrentPage() < pageInfo.getTotalPage());
        if (mPageNewsInfoLayout.isLoadMore()) {
            mPageNewsInfoLayout.setCurrentPage(mPageNewsInfoLayout.getCurrentPage() + 1);
        }

        List<NewsInfo> newsInfoList = new ArrayList<>();
        if (newsInfoAd != null) {
            // The ad, when there is one, goes in front of the page's news items.
            newsInfoList.add(newsInfoAd);
        }
        for (NewsInfoResp newsInfoResp : pageNewsInfoResp.getInfoList()) {

            NewsInfo newsInfo = new NewsInfo();
            newsInfo.setTop(false);
            newsInfo.setTitle(newsInfoResp.getTitle());
            newsInfo.setDescription(newsInfoResp.getDescription());
            newsInfo.setSource(newsInfoResp.getSource());
            newsInfo.setType(newsInfoResp.getType());
            newsInfo.setPublishDate(newsInfoResp.getPublishDate());
            newsInfo.setImageUrl(newsInfoResp.getSingleImageUrl());
            newsInfo.setGroupImages(newsInfoResp.getGroupImgUrls());
            newsInfo.setViewNum(newsInfoResp.getViewNum());
            newsInfo.setLargeImage(newsInfoResp.isShowLargeImage());
            newsInfo.setUrl(newsInfoResp.getUrl());
            newsInfo.setVideoDuration(newsInfoResp.getVideoDuration());
            newsInfo.setVideoUrl(newsInfoResp.getVideoUrl());

            newsInfoList.add(newsInfo);
        }
        // Later pages are always handed to the paged layout with false.
        mPageNewsInfoLayout.load(false, newsInfoList);
    }

    private void doLoadFirstPageSuccess(PageNewsInfoResp pageNewsInfoResp) {
        // Only the recommend layout's loading state is cleared here; the paged layout is not
        // touched until the page info below.
        mRecommendNewsInfoLayout.completeLoadMore();
        mRecommendNewsInfoLayout.setInLoading(false);

        if (pageNewsInfoResp == null) {
            return;
        }

        PageInfoResp pageInfo = pageNewsInfoResp.getPageInfo();
        // The first page's info sets the paged layout's counter, not the recommend layout's. Page
        // 1 of 4 gives counter 2 with load-more on, so the first bottom event fetches page 2 into
        // mPageNewsInfoLayout. Page 1 of 1 leaves the counter at 1 with load-more off, so no more
        // pages load.
        mPageNewsInfoLayout.setCurrentPage(pageInfo == null ? mPageNewsInfoLayout.getCurrentPage() : pageInfo.getCurrentPage());
        mPageNewsInfoLayout.setLoadMore(pageInfo != null && mPageNewsInfoLayout.getCurrentPage() < pageInfo.getTotalPage());
        if (mPageNewsInfoLayout.isLoadMore()) {
            mPageNewsInfoLayout.setCurrentPage(mPageNewsInfoLayout.getCurrentPage() + 1);
        }

        List<NewsInfo> newsInfoList = new ArrayList<>();
        for (NewsInfoResp newsInfoResp : pageNewsInfoResp.getInfoList()) {

            NewsInfo newsInfo = new NewsInfo();
            newsInfo.setTop(false);
            newsInfo.setTitle(newsInfoResp.getTitle());
            newsInfo.setDescription(newsInfoResp.getDescription());
            newsInfo.setSource(newsInfoResp.getSource());
            newsInfo.setType(newsInfoResp.getType());
            newsInfo.setPublishDate(newsInfoResp.getPublishDate());
            newsInfo.setImageUrl(newsInfoResp.getSingleImageUrl());
            newsInfo.setGroupImages(newsInfoResp.getGroupImgUrls());
            newsInfo.setViewNum(newsInfoResp.getViewNum());
            newsInfo.setLargeImage(newsInfoResp.isShowLargeImage());
            newsInfo.setUrl(newsInfoResp.getUrl());
            newsInfo.setVideoDuration(newsInfoResp.getVideoDuration());
            newsInfo.setVideoUrl(newsInfoResp.getVideoUrl());

            newsInfoList.add(newsInfo);
        }
        // The first page fills the recommend layout with true, unlike later pages.
        mRecommendNewsInfoLayout.load(true, newsInfoList);
    }


    /**
     * Its handleMessage does nothing with the owner or the message. The fragment creates it in
     * initData and clears its queue in onPause and onDestroy.
     */
    static class TopNewsWeakHandler extends HNWeakHandler<TopNewsTabFragment> {
        public TopNewsWeakHandler(Looper looper, TopNewsTabFragment owner) {
            super(looper, owner);
        }

        @Override
        protected void handleMessage(TopNewsTabFragment owner, Message msg) {}
    }

    /**
     * 点击推荐自媒体的"查看更多"时回调
     */
    interface OnViewMoreMediaListener {
        void onViewMore();
    }

    /**
     * Null until setOnViewMoreMediaListener is called; while null, view-more taps are dropped.
     */
    private OnViewMoreMediaListener mediaListener;

    /**
     * Can be called at any time, since the listener is read only when the tap arrives; passing
     * null turns forwarding off.
     */
    public void setOnViewMoreMediaListener(OnViewMoreMediaListener listener) {
        mediaListener = listener;
    }

}
